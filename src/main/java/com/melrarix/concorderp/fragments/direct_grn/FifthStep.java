/*
 * Shows the review totals of the GRN held by the host DirectGrnEntry activity and lets the user
 * save and share a screenshot of that screen. Values come from the activity's grnInfo JSON, its
 * item list and its final total, and are written into the text views each time the page becomes
 * visible. A touch release on the screenshot area captures the whole window as a timestamped JPEG
 * on external storage. A dialog then either shares that file through a content Uri or returns to
 * the dashboard and finishes the activity.
 */
package com.melrarix.concorderp.fragments.direct_grn;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.kofigyan.stateprogressbar.StateProgressBar;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.DirectGrnEntry;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.SelectPartyName;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FifthStep extends BaseCommonFragment {

    RelativeLayout successLayout;
    LinearLayout buttonsLayout;
    TextView reqNo;
    /**
     * Taken from the host activity in onContentReady; setData only reads its packing, VAT and
     * freight keys.
     */
    JSONObject grnInfo;
    String userId, token, mainUrl;
    private TextView  totalItems, pfcharges, vat_gst_pf, vat_gst_freight, freight, total;
    private HashMap<String, String> params;
    CustomLayoutForTouch screenshotLayout;
    StateProgressBar stateProgressBar;

    @Override
    protected void onContentReady(View view, Bundle savedInstance) {
        Bundle bundle = getArguments();
        // The host must be a DirectGrnEntry or this cast throws, and getArguments must be non-null
        // or the next line throws.
        grnInfo = ((DirectGrnEntry) getActivity()).getGrninfo();
        userId = bundle.getString("user_id");
        token = bundle.getString("token");
        mainUrl = bundle.getString("main_url");

        totalItems = view.findViewById(R.id.total_items);
        pfcharges = view.findViewById(R.id.pfcharges);
        successLayout = (RelativeLayout) view.findViewById(R.id.success_relativeLayout);
        reqNo = view.findViewById(R.id.req_no);
        vat_gst_pf = (TextView) view.findViewById(R.id.vat_gst_pf);
        screenshotLayout = (CustomLayoutForTouch) view.findViewById(R.id.save_screenshot);
        vat_gst_freight = (TextView) view.findViewById(R.id.vat_gst_freight);
        freight = (TextView) view.findViewById(R.id.freight);
        total = (TextView) view.findViewById(R.id.total);
        // The progress bar and button bar belong to the activity's layout, not this fragment's, so
        // they stay null when the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            stateProgressBar = getActivity().findViewById(R.id.state_progress);
            buttonsLayout = (LinearLayout) getActivity().findViewById(R.id.buttons);
        }
        screenshotLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Capturing only on ACTION_UP gives one screenshot per tap; returning false leaves
                // the event unconsumed, so the layout's own touch handling still runs.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    takeScreenshot();
                }
                return false;
            }
        });

    }

    private void takeScreenshot() {
        Date now = new Date();
        // The pattern yields names of the form year-month-day_hour-minute-second.jpg, so captures
        // made in different seconds get different files.
        CharSequence stamp = android.text.format.DateFormat.format("yyyy-MM-dd_HH-mm-ss", now);
        // This static field on SelectPartyName is cleared as soon as a capture is attempted,
        // before any file work that may fail.
        SelectPartyName.jsonArray2 = null;
        // Any failure from storage access, bitmap creation or writing is caught below and only
        // printed, so no dialog is shown and no error reaches the user.
        try {

            // image naming and path to include sd card
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + stamp + ".jpg";

            // create bitmap screen capture
            if (getActivity() != null && !getActivity().isFinishing()) {

                // The root of the decor view covers the whole window, so the capture includes the
                // activity's views as well as this fragment's.
                View v1 = getActivity().getWindow().getDecorView().getRootView();
                v1.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
                // The drawing cache is switched off again once the bitmap has been created from
                // it.
                v1.setDrawingCacheEnabled(false);
                File imageFile = new File(mPath);

                FileOutputStream outputStream = new FileOutputStream(imageFile);
                // 100 is the highest JPEG quality, trading file size for sharpness.
                int quality = 100;
                // The finally block closes the stream even when compress or flush throws; the
                // outer catch then handles the exception.
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                // The share dialog opens only after the file has been written and closed.
                showAlertDialog(imageFile);
            }
        } catch (Throwable e) {
            // Several errors may come out with file handling
            e.printStackTrace();
        }
    }


    /**
     * Builds a cancelable dialog from alert_share_recipt with two actions: the ok view sends the
     * saved image, and the exit view leaves the GRN flow for the dashboard.
     */
    public void showAlertDialog(final File imageFile) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View dialogView = inflater.inflate(R.layout.alert_share_recipt, null, false);
        android.widget.TextView okButton = (android.widget.TextView) dialogView.findViewById(R.id.okbutton);
        android.widget.TextView exit = (android.widget.TextView) dialogView.findViewById(R.id.exit);
        alertDialog.setView(dialogView);
        final AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(true);
        // The transparent window background lets the inflated layout's own shape and corners show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A file Uri may not leave the app; the FileProvider hands out a content Uri.
                final Uri path = FileProvider.getUriForFile(mContext, "com.melrarix.concorderp.fileprovider", imageFile);
                Intent whatsappIntent = new Intent();
                // A chooser opens even when the package is missing, so WhatsApp Business is picked
                // here when WhatsApp itself is not installed.
                whatsappIntent.setPackage(((DirectGrnEntry) getActivity()).isPackageInstalled("com.whatsapp") ? "com.whatsapp" : "com.whatsapp.w4b");

                whatsappIntent.setAction(Intent.ACTION_SEND);
                // The receipt number shown in reqNo travels as the message text, and the image
                // travels as the stream.
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, reqNo.getText().toString());
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, path);
                whatsappIntent.setType("image/*");
                // Without this flag the receiving app could not open the content Uri it is handed.
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(Intent.createChooser(whatsappIntent, "Share recipt"));
                } catch (Exception ex) {
                    // fall back to WhatsApp Business
                    whatsappIntent.setPackage("com.whatsapp.w4b");
                    startActivity(Intent.createChooser(whatsappIntent, "Share recipt"));
                }

            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before leaving keeps the dialog from outliving its window, and
                // finishing the activity stops Back from returning to the completed entry.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Intent intent = new Intent(mContext, NewDashboardActivity.class);
                    dialog.dismiss();
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // The hint can arrive before onContentReady has bound the views, so a null totalItems
        // skips filling until a later visible call.
        if (isVisible && totalItems != null) {
            setData();
        }
    }


    /**
     * Fills the review labels as currency string + amount + "(" + percentage + "%)", for example
     * amount 120 and percentage 5 give the rs_ string followed by 120(5%).
     */
    private void setData() {
        try {
            // This line has its own try, so a missing packing key does not stop the item count and
            // total below.
            pfcharges.setText(mContext.getResources().getString(R.string.rs_) + grnInfo.getString("packing_charge_amt") + "(" + grnInfo.getString("packing_percantage") + "%)");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The count is the number of entries in the activity's item details, not a sum of
        // quantities.
        totalItems.setText(String.valueOf(((DirectGrnEntry) getActivity()).getItem_details().size()));
        try {
            // In this block, a missing key skips every line after it, so the freight labels keep
            // their old text when a VAT key is absent.
            vat_gst_pf.setText(mContext.getResources().getString(R.string.rs_) + grnInfo.getString("vat_packing_amt") + "(" + grnInfo.getString("vat_packing_percantage") + "%)");
            vat_gst_freight.setText(mContext.getResources().getString(R.string.rs_) + grnInfo.getString("vat_freight_amount") + "(" + grnInfo.getString("vat_freight_percentage") + "%)");
            freight.setText(mContext.getResources().getString(R.string.rs_) + grnInfo.getString("freight_amount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The total is computed by the activity, not here from the labels above.
        total.setText(mContext.getResources().getString(R.string.rs_) + String.valueOf(((DirectGrnEntry) getActivity()).getFinal_total()));

        System.out.println(((DirectGrnEntry) getActivity()).getItem_details());
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fourth_step_review;
    }
}
