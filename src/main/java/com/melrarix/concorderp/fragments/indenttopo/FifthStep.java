/*
 * Closes the DirectGrnEntry flow with a review page and a shareable receipt image. setData fills
 * the charge and total labels from the activity's grnInfo, item list and final total, but only
 * once the page is visible and onContentReady has bound the views. Lifting a finger on the
 * screenshot area captures the activity window to a JPEG in external storage, and showAlertDialog
 * then offers two choices. One sends that image with the request number text to WhatsApp. The
 * other leaves for the dashboard and finishes the activity.
 */
package com.melrarix.concorderp.fragments.indenttopo;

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
    private TextView totalItems;
    private TextView pfcharges, vat_gst_pf, vat_gst_freight, freight, total;
    LinearLayout buttonsLayout;
    RelativeLayout successLayout;
    TextView reqNoView;
    StateProgressBar progressBar;

    String userId, token;
    String mainUrl;

    CustomLayoutForTouch screenshotLayout;

    JSONObject grnInfo;
    private HashMap<String,String> params;

    @Override
    protected int getLayoutId() {
        return R.layout.fourth_step_review;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstance) {
        Bundle bundle = getArguments();
        grnInfo = ((DirectGrnEntry)getActivity()).getGrninfo();
        userId = bundle.getString("user_id");
        token = bundle.getString("token");
        mainUrl = bundle.getString("main_url");
        totalItems = (TextView) view.findViewById(R.id.total_items);
        pfcharges = (TextView) view.findViewById(R.id.pfcharges);
        successLayout = (RelativeLayout) view.findViewById(R.id.success_relativeLayout);
        reqNoView = (TextView) view.findViewById(R.id.req_no);
        vat_gst_pf = (TextView) view.findViewById(R.id.vat_gst_pf);
        screenshotLayout = (CustomLayoutForTouch) view.findViewById(R.id.save_screenshot);
        vat_gst_freight = (TextView) view.findViewById(R.id.vat_gst_freight);
        freight = (TextView) view.findViewById(R.id.freight);
        total = (TextView) view.findViewById(R.id.total);
        // These two views belong to the activity layout, not to this fragment's view. The lookup
        // is skipped while the activity is finishing.
        if(getActivity() != null && !getActivity().isFinishing()) {
            progressBar = (StateProgressBar) getActivity().findViewById(R.id.state_progress);
            buttonsLayout = (LinearLayout) getActivity().findViewById(R.id.buttons);
        }

        screenshotLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The capture runs only on ACTION_UP. Returning false leaves the event unconsumed
                // for the view's own handling.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                    takeScreenshot();
                return false;
            }
        });
    }

    private void takeScreenshot() {
        Date now = new Date();
        // The pattern has one-second resolution, so two captures in the same second write to the
        // same file name.
        CharSequence stamp = android.text.format.DateFormat.format("yyyy-MM-dd_HH-mm-ss", now);

        // Clears SelectPartyName's static jsonArray2 on each capture attempt, even when the
        // capture later fails.
        SelectPartyName.jsonArray2 = null;

        try {
            // The file sits at the root of external storage and is named from the formatted time.
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + stamp + ".jpg";
            if(getActivity() != null && !getActivity().isFinishing()) {
                // The root view's drawing cache supplies the pixels of the whole window. The cache
                // is switched off again once the Bitmap has been created from it.
                View v1 = getActivity().getWindow().getDecorView().getRootView();
                v1.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
                v1.setDrawingCacheEnabled(false);

                File imageFile = new File(mPath);

                FileOutputStream outputStream = new FileOutputStream(imageFile);
                // 100 is the highest JPEG quality that Bitmap.compress accepts.
                int quality = 100;
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                    outputStream.flush();
                } finally {
                    // The finally block closes the stream even when compress or flush throws.
                    outputStream.close();
                }
                // The dialog opens only after the file has been written. Any failure above skips
                // it.
                showAlertDialog(imageFile);
            }
        } catch (Throwable e) {
            // Several errors may come out of file handling
            e.printStackTrace();
        }
    }

    public void showAlertDialog(final File imageFile) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.alert_share_recipt, null, false);
        android.widget.TextView okbutton = (android.widget.TextView) view.findViewById(R.id.okbutton);
        android.widget.TextView exit = (android.widget.TextView) view.findViewById(R.id.exit);
        builder.setView(view);
        // The dialog is built from a custom layout, and the transparent window background lets
        // that layout's own shape show.
        final android.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A file Uri may not leave the app; the FileProvider hands out a content Uri.
                Uri imageUri = FileProvider.getUriForFile(mContext, "com.melrarix.concorderp.fileprovider", imageFile);
                Intent whatsappIntent = new Intent();
                // A chooser opens even when the package is missing, so WhatsApp Business is picked
                // here when WhatsApp itself is not installed.
                whatsappIntent.setPackage(((DirectGrnEntry) getActivity()).isPackageInstalled("com.whatsapp") ? "com.whatsapp" : "com.whatsapp.w4b");
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, reqNoView.getText().toString());
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                whatsappIntent.setType("image/*");
                // Lets the receiving app read the image Uri.
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // If starting the chooser throws, the same Intent is retried with the WhatsApp
                // Business package.
                try {
                    startActivity(Intent.createChooser(whatsappIntent, "Share recipt"));
                } catch (Exception e) {
                    whatsappIntent.setPackage("com.whatsapp.w4b");
                    startActivity(Intent.createChooser(whatsappIntent, "Share recipt"));
                }
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dashboard opens and this activity finishes, so Back does not return to the
                // completed entry.
                if(getActivity() != null && !getActivity().isFinishing()) {
                    Intent intent = new Intent(mContext, NewDashboardActivity.class);
                    alertDialog.dismiss();
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        alertDialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // totalItems is null until onContentReady runs, so a visibility hint that arrives before
        // the views exist skips setData.
        if(isVisibleToUser && totalItems != null) {
            setData();
        }
    }

    private void setData() {
        try {
            // Each label is the currency prefix, then the amount, then the percentage in brackets.
            // For example, an amount "50" with a percentage "2" gives prefix+"50(2%)". A missing
            // key leaves that label unchanged.
            pfcharges.setText(mContext.getResources().getString(R.string.rs_)+grnInfo.getString("packing_charge_amt")+"("+grnInfo.getString("packing_percantage")+"%)");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Being outside both try blocks, the item count is still set when a packing key is
        // missing.
        totalItems.setText(String.valueOf(((DirectGrnEntry)getActivity()).getItem_details().size()));
        try {
            // These share one try block, so the first missing key stops the labels after it from
            // being filled.
            vat_gst_pf.setText(mContext.getResources().getString(R.string.rs_)+grnInfo.getString("vat_packing_amt")+"("+grnInfo.getString("vat_packing_percantage")+"%)");
            vat_gst_freight.setText(mContext.getResources().getString(R.string.rs_)+grnInfo.getString("vat_freight_amount")+"("+grnInfo.getString("vat_freight_percentage")+"%)");
            freight.setText(mContext.getResources().getString(R.string.rs_)+grnInfo.getString("freight_amount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The total comes from the activity's computed final total, not from grnInfo.
        total.setText(mContext.getResources().getString(R.string.rs_)+String.valueOf(((DirectGrnEntry)getActivity()).getFinal_total()));
        System.out.println(((DirectGrnEntry)getActivity()).getItem_details());
    }
}
