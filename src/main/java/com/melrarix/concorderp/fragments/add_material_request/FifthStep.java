/*
 * Builds the last, read-only review screen of a stepwise material request, filling its header,
 * item list and attached images from the host MaterialRequestStepwiseEntry activity each time the
 * page becomes visible. onContentReady binds the views and creates the adapters once, and
 * setUserVisibleHint then pushes the activity's current values into them. Lifting a finger on the
 * screenshot area captures the whole window to a JPEG on external storage. A dialog then offers to
 * share that image with the request number, or to leave for the dashboard and close the host
 * activity.
 */
package com.melrarix.concorderp.fragments.add_material_request;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMaterialRequestActivity;
import com.melrarix.concorderp.activities.MaterialRequestStepwiseEntry;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.SelectPartyName;
import com.melrarix.concorderp.adapters.Images_Adapter;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterEmailSmsMr;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterItemnameDetails;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterPartynameDetails;
import com.melrarix.concorderp.adapters.SelectPartynameListviewAdapter;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.json.JSONArray;

/**
 * Reads all of its data from the host activity, so it must be hosted by
 * MaterialRequestStepwiseEntry or the casts below throw ClassCastException.
 */
public class FifthStep extends BaseCommonFragment {
    private View view;

    /**
     * Rebuilt from the activity's item details on every visible pass; the item list itself is
     * driven by the adapter made alongside it.
     */
    private JSONArray jsonArray1;
    private Context mcontext;

    private Images_Adapter images_adapter;
    private RecyclerView recyclerViewDocs;
    private RecyclerviewAdapterPartynameDetails recyclerviewAdapterPartynameDetails;

    /**
     * Both lists use the same adapter class and differ only in the integer passed to its
     * constructor.
     */
    private RecyclerviewAdapterEmailSmsMr recyclerviewAdapterEmail;
    private RecyclerviewAdapterEmailSmsMr recyclerviewAdapterSms;
    private RecyclerView recyclerViewEmail;
    private RecyclerView recyclerViewSMS;


    private String mode;
    private SelectPartynameListviewAdapter selectPartyName;

    TextView selectedDate;
    TextView division;
    TextView siteName;
    TextView reqNo;
    private boolean isVisible;
    TextView filename;
    CustomLayoutForTouch saveScreenshotLayout;
    RecyclerView recyclerViewItems;

    /**
     * Keeps the attaching context, which the adapters, layout managers and dialog below are built
     * with.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mcontext = context;
    }


    //Only when the view is completely created we can use this method to access those methods
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The visibility hint can arrive before onContentReady has bound the views; a null
            // selectedDate means the views are not ready yet, so the refresh is skipped.
            if (selectedDate != null) {
                selectedDate.setText(((MaterialRequestStepwiseEntry) getActivity()).getMat_req_date());
                division.setText(((MaterialRequestStepwiseEntry) getActivity()).getDivision());
                siteName.setText(((MaterialRequestStepwiseEntry) getActivity()).getSite_name());
                setRecyclerview();
                if (images_adapter != null) {
                    images_adapter.updateList(((MaterialRequestStepwiseEntry) getActivity()).getImages());
                    // An empty image list shows the filename label and a non-empty one hides it; a
                    // null list leaves the label as it was.
                    if (((MaterialRequestStepwiseEntry) getActivity()).getImages() != null && ((MaterialRequestStepwiseEntry) getActivity()).getImages().size() == 0) {
                        filename.setVisibility(View.VISIBLE);
                    } else if (((MaterialRequestStepwiseEntry) getActivity()).getImages() != null && ((MaterialRequestStepwiseEntry) getActivity()).getImages().size() > 0) {
                        filename.setVisibility(View.GONE);
                    }
                }

            }
        }

    }

    @Override
    protected int getLayoutId() {

        return R.layout.fifth_step_materialr_review;

    }


    ImageView fileIcon;
    ImageView circleCheck;
    RelativeLayout successLayout;
    MaterialRippleLayout backIcon;
    LinearLayout buttons;
    StateProgressBar stateProgressBar;

    @Override
    protected void onContentReady(View contentView, Bundle state) {
        selectedDate = contentView.findViewById(R.id.selected_date);
        division = contentView.findViewById(R.id.division);
        siteName = contentView.findViewById(R.id.site_name);
        reqNo = contentView.findViewById(R.id.req_no);
        successLayout = contentView.findViewById(R.id.success_relativeLayout);

        filename = contentView.findViewById(R.id.filename);
        fileIcon = contentView.findViewById(R.id.file_icon);

        // Starts with a null list and is filled by updateList when the page is shown.
        images_adapter = new Images_Adapter(mcontext, null);

        // The progress bar and button row belong to the host activity's layout, not this
        // fragment's, so they are looked up only while that activity is alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            stateProgressBar = getActivity().findViewById(R.id.state_progress);
            buttons = getActivity().findViewById(R.id.buttons);
        }

        saveScreenshotLayout = contentView.findViewById(R.id.save_screenshot);
        saveScreenshotLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The capture runs on ACTION_UP, so it fires once per tap rather than on every
                // move event.
                int eventaction = event.getAction();
                switch (eventaction) {
                    case MotionEvent.ACTION_UP:
                        // finger lifted
                        takeScreenshot();
                        break;
                }
                // Returning false leaves the touch unconsumed, so the layout's own handling still
                // receives it.
                return false;
            }
        });
        circleCheck = contentView.findViewById(R.id.circle_check);
        // Turns off the adapter's close option because the images here are only reviewed.
        images_adapter.setClose_allowed(false);
        backIcon = contentView.findViewById(R.id.backicon);

        recyclerViewItems = contentView.findViewById(R.id.recyclerView);

        recyclerViewSMS = contentView.findViewById(R.id.recyclerViewSMS);
        recyclerViewEmail = contentView.findViewById(R.id.recyclerViewEmail);
        recyclerviewAdapterPartynameDetails = new RecyclerviewAdapterPartynameDetails(mcontext, AddMaterialRequestActivity.item_details);

        recyclerviewAdapterEmail = new RecyclerviewAdapterEmailSmsMr(1);
        recyclerviewAdapterSms = new RecyclerviewAdapterEmailSmsMr(0);

        LinearLayoutManager layoutManagerSMS = new LinearLayoutManager(mcontext, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager layoutManagerEmail = new LinearLayoutManager(mcontext, LinearLayoutManager.VERTICAL, false);

        recyclerViewEmail.setLayoutManager(layoutManagerEmail);
        recyclerViewSMS.setLayoutManager(layoutManagerSMS);

        recyclerViewEmail.setAdapter(recyclerviewAdapterEmail);
        recyclerViewSMS.setAdapter(recyclerviewAdapterSms);


        //set recyclereview  docs  in below
        recyclerViewDocs = contentView.findViewById(R.id.recyclerViewDocs);
        // Attached images scroll sideways in a single row.
        LinearLayoutManager layoutManagerDocs = new LinearLayoutManager(mcontext, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewDocs.setLayoutManager(layoutManagerDocs);
        recyclerViewDocs.setAdapter(images_adapter);

    }

    /**
     * Makes a new item adapter on each call, so the list shows whatever item details the activity
     * holds at that moment instead of a snapshot taken at creation.
     */
    private void setRecyclerview() {
        jsonArray1 = new JSONArray(((MaterialRequestStepwiseEntry) getActivity()).getItem_details());
        RecyclerviewAdapterItemnameDetails adapter = new RecyclerviewAdapterItemnameDetails(mcontext, ((MaterialRequestStepwiseEntry) getActivity()).getItem_details());
        recyclerViewItems.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mcontext, LinearLayoutManager.VERTICAL, false);
        recyclerViewItems.setLayoutManager(linearLayoutManager);

    }

    /**
     * Names the file from the current time in yyyy-MM-dd_HH-mm-ss form, so captures taken in
     * different seconds do not overwrite each other. The dialog opens only after the file is
     * written.
     */
    private void takeScreenshot() {


        Date now = new Date();
        CharSequence stamp = android.text.format.DateFormat.format("yyyy-MM-dd_HH-mm-ss", now);

        // Clears the static party array on SelectPartyName before the capture is attempted, so it
        // is cleared even when the capture fails.
        SelectPartyName.jsonArray2 = null;
        try {
            // create bitmap screen capture
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + stamp + ".jpg";
            if (getActivity() != null && !getActivity().isFinishing()) {
                View view = getActivity().getWindow().getDecorView().getRootView();
                // The drawing cache is on only long enough to copy it; createBitmap makes a
                // separate bitmap, so turning the cache off next does not affect the image that
                // gets saved.
                view.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                view.setDrawingCacheEnabled(false);
                File imageFile = new File(mPath);
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                // The stream is closed in finally, so a failed compress or flush still releases
                // the file handle.
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                showAlertDialog(imageFile);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a cancelable dialog with two actions for the saved capture. Share sends the image
     * together with the request number text. Exit leaves the whole flow for the dashboard.
     */
    public void showAlertDialog(File imageFile) {
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(mcontext);
        LayoutInflater inflater1 = LayoutInflater.from(mcontext);
        View shareView = inflater1.inflate(R.layout.alert_share_recipt, null, false);
        TextView share_button = shareView.findViewById(R.id.okbutton);
        TextView exit_button = shareView.findViewById(R.id.exit);


        alertbuilder.setView(shareView);

        final AlertDialog alert = alertbuilder.create();
        alert.setCancelable(true);

        // The transparent window background lets only the inflated layout's own shape show,
        // without the default dialog frame.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.fromFile(imageFile);
                Intent shareIntent = new Intent();
                // Targets one fixed package through a chooser, with the file URI as the stream and
                // the request number as the text.
                shareIntent.setPackage("com.whatsapp");
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, reqNo.getText().toString());
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(Intent.createChooser(shareIntent, "Share recipt"));
                } catch (Exception e) {
                    shareIntent.setPackage("com.whatsapp.w4b");
                    startActivity(Intent.createChooser(shareIntent, "Share recipt"));
                }
            }
        });

        exit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Intent intent = new Intent(mcontext, NewDashboardActivity.class);
                    // The dialog is dismissed before navigating, and finish() then removes the
                    // host activity so Back does not return to this completed request.
                    alert.dismiss();
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });


        alert.show();

    }
}
