/*
 * Second step of a daily progress entry. It multiplies the count, length, breadth, depth and
 * density counters into a quantity shown in actualQuantity, and the add/less radio choice sets
 * that quantity's sign. Each counter edit comes back through onQuantityChanges to recalculate,
 * while toggling the radio only flips the sign of the text already shown. Files from a camera
 * screen or a system document picker reach the attachment list through onActivityResult. The host
 * must be AddDprActivity: task, date and unit are read from it when the page becomes visible, and
 * goForward writes the entered values back to it.
 */
package com.melrarix.concorderp.fragments.add_dpr;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import at.blogc.android.views.ExpandableTextView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddDprActivity;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CounterViewWithoutSpinner;
import com.melrarix.concorderp.custom_views.MultipleAttachmentsLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.ConvertUriToFilePath;

import java.io.File;

/**
 * The fragment listens for its own counter changes and for the attachment layout's camera and
 * document requests, so those events all return through the methods below.
 */
public class SecondStepAddDpr extends BaseCommonFragment implements View.OnFocusChangeListener, CounterViewWithoutSpinner.EventListener, MultipleAttachmentsLayout.DeleteImageEvent, MultipleAttachmentsLayout.EventListener {

    CounterViewWithoutSpinner length, nos, breadth, depth, density;
    ExpandableTextView details;
    TextView unitName, actualQuantity,dateView;
    ImageButton attachmentButton;
    ImageView imageView;
    RadioGroup addLessGroup;

    private ConcordEdittext description;

    private MultipleAttachmentsLayout mutiple_attachments;
    private Context mcontext;


    /**
     * Left empty because no field here mirrors the attachment list, so a deletion needs no
     * follow-up in this fragment.
     */
    @Override
    public void onImageDeleted(int index) {

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Make sure the request was successful
        if (requestCode == 100 && resultCode == AppCompatActivity.RESULT_OK && data.getStringExtra("file_path")!=null) {
             mutiple_attachments.addDoc(new File(data.getStringExtra(("file_path"))));


        }
        // Request 200 is the picker from callDocs; the returned content URI is turned into a file
        // path, which is stored on the host activity and also added as an attachment.
        if(requestCode == 200 && resultCode == AppCompatActivity.RESULT_OK){
            Uri attachmentUri = data.getData();
            String path = ConvertUriToFilePath.getPathFromURI(mContext,attachmentUri);
            ((AddDprActivity) getActivity()).setFilepath(path);
            File file = new File(path);
            mutiple_attachments.addDoc(file);

        }

    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {

        attachmentButton = view.findViewById(R.id.attachment);
        imageView = view.findViewById(R.id.image_view);
        details = view.findViewById(R.id.details);
        addLessGroup = view.findViewById(R.id.add_less_rdg);
        unitName = view.findViewById(R.id.unit_name);

        mutiple_attachments = (MultipleAttachmentsLayout) view.findViewById(R.id.mutiple_attachments);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mutiple_attachments.setLayoutManager(linearLayoutManager);
        mutiple_attachments.setView_type(1);
        mutiple_attachments.setMultiple(true);
        mutiple_attachments.allowToDelete(true);
        mutiple_attachments.setEventListener(this, this);
        mutiple_attachments.setBackgroundColor(getResources().getColor(R.color.black));


        nos = view.findViewById(R.id.nos);
        length = view.findViewById(R.id.length);
        breadth = view.findViewById(R.id.breadth);
        depth = view.findViewById(R.id.depth);
        density = view.findViewById(R.id.density);
        description = view.findViewById(R.id.description);

        view.findViewById(R.id.attachments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mutiple_attachments.showOptionsDialog();

            }
        });

        actualQuantity = view.findViewById(R.id.actual_quantity);
        dateView = view.findViewById(R.id.datee);

        // Switch the sign of the shown quantity when add/less is toggled
        addLessGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {


                    case R.id.add: {


                        // Drops the leading minus, so "-12.5" becomes "12.5"; empty text is
                        // skipped so charAt(0) cannot throw, and a plain "0" is left alone.
                        if (!TextUtils.isEmpty(actualQuantity.getText().toString()) && actualQuantity.getText().toString().charAt(0) == '-' && !actualQuantity.getText().toString().equalsIgnoreCase("0")) {

                                actualQuantity.setText(actualQuantity.getText().toString().substring(1));
                        }

                        break;
                    }
                    case R.id.less: {

                        // Adds a minus only when none is present, so "12.5" becomes "-12.5" and
                        // never "--12.5".
                        if (!TextUtils.isEmpty(actualQuantity.getText().toString()) && actualQuantity.getText().toString().charAt(0) != '-' && !actualQuantity.getText().toString().equalsIgnoreCase("0")) {

                            actualQuantity.setText("-" + actualQuantity.getText().toString());
                        }



                        break;
                    }
                }
            }


        });



        nos.setEventListeners(this);
        length.setEventListeners(this);
        breadth.setEventListeners(this);
        breadth.setEventListeners(this);
        depth.setEventListeners(this);
        density.setEventListeners(this);
        // Count and density start at 1 so they act as neutral factors until the user changes them.
        nos.setQty(1.0);
        density.setQty(1.0);

    }


    /**
     * Refreshes task, work date and unit from the host each time this page is shown; the null
     * checks cover calls that arrive before onContentReady has bound the views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (details != null) {
                details.setText(((AddDprActivity) getActivity()).getTask());
            }
            if(dateView!=null){
                dateView.setText(((AddDprActivity) getActivity()).getWorkdate());
            }
            if (unitName != null && getActivity() != null) {
                unitName.setText(((AddDprActivity) getActivity()).getTask_unit());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dpr_entry;
    }

    private void calculate() {

        // A factor of zero or below counts as 1 instead of zeroing the product. Example: nos 2,
        // length 3, breadth 0, depth 0.5, density 1 gives 2 × 3 × 1 × 0.5 × 1 = 3.0.
        double length2 = length.getQty() > 0 ? length.getQty() : 1;
        double nos2 = nos.getQty() > 0 ? nos.getQty() : 1;
        double breadth2 = breadth.getQty() > 0 ? breadth.getQty() : 1;
        double depth2 = depth.getQty() > 0 ? depth.getQty() : 1;
        double density2 = density.getQty() > 0 ? density.getQty() : 1;

        double total = nos2 * length2 * breadth2 * depth2 * density2;

        total = round(total,2);

        // With add checked the example shows "3.0" and with less "-3.0"; if neither button is
        // checked, the previous text stays.
        switch (addLessGroup.getCheckedRadioButtonId()) {

            case R.id.add:
                actualQuantity.setText(String.valueOf(total));
                break;


            case R.id.less:
                actualQuantity.setText(String.format("-%s", total));
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Toast.makeText(mcontext, String.valueOf(hasFocus), Toast.LENGTH_SHORT).show();
        // The cast requires that this listener is only set on EditText views; any other view would
        // throw ClassCastException.
        EditText editText = (EditText) v;
        // A lone "0" is cleared on focus so typing replaces it, and an empty field gets "0" back
        // when focus leaves.
        if (hasFocus && editText.getText().toString().equalsIgnoreCase("0")) {
            editText.setText("");
        } else if (!hasFocus && TextUtils.isEmpty(editText.getText().toString())) {
            editText.setText("0");
        }
    }

    /**
     * Copies the inputs to the host as strings. Counter values use Java's double formatting, so 1
     * is stored as "1.0", and the total is the shown text including any minus sign.
     */
    public void goForward() {

        ((AddDprActivity) getActivity()).setNos_1(String.valueOf(nos.getQty()));
        ((AddDprActivity) getActivity()).setLength(String.valueOf(length.getQty()));
        ((AddDprActivity) getActivity()).setBreadth(String.valueOf(breadth.getQty()));
        ((AddDprActivity) getActivity()).setDencity(String.valueOf(density.getQty()));

        ((AddDprActivity) getActivity()).setDepth(String.valueOf(depth.getQty()));
        ((AddDprActivity) getActivity()).setDaily_progress(String.valueOf(description.getText()));
        ((AddDprActivity)getActivity()).setTotal(String.valueOf(actualQuantity.getText()));
      ((AddDprActivity) getActivity()).setAttachments(mutiple_attachments.getDocs());
    }



    @Override
    public void onQuantityChanges(double quantity) {
        calculate();
    }

    @Override
    public void callCameraActivity() {
        Intent intent = new Intent(mContext, CaptureImageActivity.class);
        // Asks the capture screen for the front camera; its result arrives under request code 100.
        intent.putExtra("CAMERA_FACING",Camera.CameraInfo.CAMERA_FACING_FRONT);

        startActivityForResult(intent, 100);
    }

    @Override
    public void callDocs() {
        // Accepts any MIME type; the chosen content URI arrives under request code 200.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");

        startActivityForResult(intent, 200);

    }

}
