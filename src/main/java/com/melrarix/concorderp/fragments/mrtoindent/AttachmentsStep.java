/*
 * Lets the user attach one document, either a photo taken through CaptureImageActivity or a file
 * picked with the system content picker, and shows it in a one-column grid. Tapping the toggle
 * view opens an options dialog; the chosen source returns a path through onActivityResult, which
 * feeds addDocs. Deletions arrive as ImageDeleteEvent4 messages over EventBus and feed removeDocs.
 * Both paths change the attachments list, push it to the adapter and switch the empty-state view,
 * and callers read the result through getAttachments.
 */
package com.melrarix.concorderp.fragments.mrtoindent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.adapters.Images_Adapter;
import com.melrarix.concorderp.events.ImageDeleteEvent4;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.ConvertUriToFilePath;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttachmentsStep extends BaseCommonFragment {

    TextView hideShowDetailsView;
    private Images_Adapter images_adapter;
    private RecyclerView recyclerView;
    /**
     * The dialog click handler matches on these label texts, not on the index, so reordering the
     * array keeps the actions correct.
     */
    final  CharSequence[] dialogOptions = { "Camera", "Docs", "Cancel" };
    private AlertDialog.Builder builder2;
    private View noDocumentsAttached;
    /**
     * File paths of the attached documents; addDocs keeps it at no more than one entry.
     */
    ArrayList<String> attachments;

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        attachments = new ArrayList<>();
        hideShowDetailsView = view.findViewById(R.id.hide_show_details);
        hideShowDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsDialog();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        noDocumentsAttached = view.findViewById(R.id.no_documents_attached);
        // A span count of 1 lays the attachments out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        // Created with no list; the first updateList call supplies the data.
        images_adapter = new Images_Adapter(mContext, null);
        images_adapter.setClose_allowed(true);
        recyclerView.setAdapter(images_adapter);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The guard avoids registering twice when onStart runs while already subscribed, which
        // EventBus would reject with an exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart so delete events are not delivered while the fragment is stopped.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageDeleteEvent4 event) {
        removeDocs(event.getPosition());
    }

    private void removeDocs(int position) {
        if(attachments == null)
            attachments = new ArrayList<>();
        // Out-of-range positions leave the list untouched: with one attachment, position 0 removes
        // it and position 1 is ignored, but the adapter and the empty-state view are refreshed
        // either way.
        if(attachments.size() >= position+1)
            attachments.remove(position);
        images_adapter.updateList(attachments);
        if(attachments.size()==0)
            noDocumentsAttached.setVisibility(View.VISIBLE);
        else
            noDocumentsAttached.setVisibility(View.GONE);
    }

    public void showOptionsDialog() {

            // The builder is created once and reused, so later taps show a dialog with the same
            // items and listener.
            if (builder2 == null) {
                builder2 = new AlertDialog.Builder(mContext);
                builder2.setTitle("Documents");
                builder2.setItems(dialogOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (dialogOptions[item].equals("Camera"))
                            callCameraActivity();
                        else if (dialogOptions[item].equals("Docs"))
                            callDocs();
                        else if (dialogOptions[item].equals("Cancel"))
                            dialog.dismiss();
                    }
                });
            }
            builder2.show();
    }

    public void callCameraActivity() {
        Intent intent = new Intent(mContext, CaptureImageActivity.class);
        intent.putExtra("CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Request code 100 marks camera results in onActivityResult, which reads the path from the
        // file_path extra.
        startActivityForResult(intent, 100);
    }
    public void callDocs() {
        Intent intent_select_doc = new Intent(Intent.ACTION_GET_CONTENT);
        intent_select_doc.setType("*/*");
        startActivityForResult(intent_select_doc, 200);
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an Intent are ignored for both request codes.
        if (null != data && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100://from camera
                    if(data.getStringExtra("file_path")!=null){
                       addDocs(data.getStringExtra("file_path"));
                    }
                    break;
                case 200://from rest including docs
                    Uri snap_data = data.getData();
                    // The returned content Uri is turned into a file path; when that yields null
                    // nothing is added.
                    String file_path = ConvertUriToFilePath.getPathFromURI(mContext, snap_data);
                    if (file_path != null)
                        addDocs(file_path);
                    break;
            }
        }
    }

    private void addDocs(String file_path) {
        if(attachments == null)
            attachments = new ArrayList<>();
        // Replaces rather than appends: an existing attachment is removed first, so after the add
        // the list holds exactly one path.
        if(attachments.size()==1)
            attachments.remove(0);
        attachments.add(file_path);
        images_adapter.updateList(attachments);
        if(attachments.size()==0)
            noDocumentsAttached.setVisibility(View.VISIBLE);
        else
            noDocumentsAttached.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.attachment_layout;
    }

    /**
     * Returns the live list held by the fragment, which is null until onContentReady has run.
     */
    public ArrayList<String> getAttachments() {
        return attachments;
    }
}
