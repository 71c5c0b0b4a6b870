/*
 * Fifth step of a GRN entry: lists the item JSON objects obtained from GRNStepWiseEntryActivity
 * and collects file attachments. callCameraActivity and callDocs, the EventListener callbacks
 * handed to the attachment layout, each start an activity with its own request code.
 * onActivityResult then turns the returned path or content Uri into a File added to the layout,
 * and forward hands those files on. The fragment registers with EventBus in onStart and
 * unregisters in onDestroy, receiving sticky FifthEvent posts on the main thread.
 */
package com.melrarix.concorderp.fragments.grn_entry;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.GRNStepWiseEntryActivity;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterGrnItemSearch;
import com.melrarix.concorderp.custom_views.MultipleAttachmentsLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.fragments.add_payment_requisition.events.FifthEvent;
import com.melrarix.concorderp.utility_classes.ConvertUriToFilePath;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FifthStep extends BaseCommonFragment implements MultipleAttachmentsLayout.DeleteImageEvent, MultipleAttachmentsLayout.EventListener {
    private ArrayList<JSONObject> arrayList;
    private RecyclerView recyclerView;
    private RecyclerViewAdapterGrnItemSearch recyclerViewAdapterGrnItemSearch;
    ProgressBar progressBar;
    MultipleAttachmentsLayout attachmentsLayout;
private String responseString;
    private String remark = "";

    @Override
    protected int getLayoutId() {
        return R.layout.grn_fifth_step;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        // The host must be a GRNStepWiseEntryActivity; its list feeds the adapter here and is
        // submitted again whenever the page becomes visible.
        arrayList = ((GRNStepWiseEntryActivity) getActivity()).getArrayList();
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressbar);
        recyclerViewAdapterGrnItemSearch = new RecyclerViewAdapterGrnItemSearch(mContext, arrayList);
        recyclerView.setAdapter(recyclerViewAdapterGrnItemSearch);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        attachmentsLayout = view.findViewById(R.id.mutiple_attachments);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mContext);
        attachmentsLayout.setLayoutManager(linearLayoutManager1);
        attachmentsLayout.setView_type(1);
        attachmentsLayout.setMultiple(true);
        attachmentsLayout.allowToDelete(true);
        // The attachments button opens the layout's own options dialog.
        view.findViewById(R.id.attachments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentsLayout.showOptionsDialog();
            }
        });
        attachmentsLayout.setEventListener(this,this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onContentReady has bound the views, so the null check skips
        // the refresh until they exist; after that, the adapter redraws from the activity's list
        // each time the page is shown.
        if (isVisibleToUser && recyclerView!=null){
            if (recyclerViewAdapterGrnItemSearch!=null){
                recyclerViewAdapterGrnItemSearch.updateList(arrayList);
            }
        }
    }

    public void uploadData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground while unregistering waits for onDestroy,
        // so this guard avoids a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FifthEvent event) {

    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode,int resultCode,@Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                // Document pick from callDocs: the content Uri is resolved to a filesystem path
                // before it is wrapped in a File.
                case 200:
                    final Uri selectedFileUri = data.getData();
                    final String fileFromUri = ConvertUriToFilePath.getPathFromURI(mContext, selectedFileUri);
                    final File file = new File(fileFromUri);
                    attachmentsLayout.addDoc(file);
                    break;
                case 100:
                    // Camera result from callCameraActivity; a result without a "file_path" extra
                    // adds nothing.
                    if (data.getStringExtra("file_path") != null) {
                        attachmentsLayout.addDoc(new File(data.getStringExtra("file_path")));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public ArrayList<File> forward() {
        // Needs onContentReady to have run, since attachmentsLayout is assigned there.
        return attachmentsLayout.getDocs();
    }

    @Override
    public void callCameraActivity() {
        Intent intent = new Intent(mContext, CaptureImageActivity.class);
        // Code 100 sends the captured image's path to the file_path branch of onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    public void callDocs() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, 200);
    }

    @Override
    public void onImageDeleted(int index) {

    }

}
