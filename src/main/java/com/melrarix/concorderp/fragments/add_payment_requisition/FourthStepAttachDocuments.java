/*
 * Runs the attach-documents step of a payment requisition: the user adds files from a camera
 * activity or the system content picker, each file's extension is checked against a list fetched
 * from the server, and the accepted paths are shown in a horizontal recycler. It also fetches one
 * employee list that feeds both the email and the SMS adapters, and records ticked entries in two
 * separate lists. onContentReady fires both server requests, and their replies fill
 * allowedExtensions and email_sms_array. The getters return the live lists of paths and selected
 * recipients.
 */
package com.melrarix.concorderp.fragments.add_payment_requisition;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.adapters.EmailAdapter;
import com.melrarix.concorderp.adapters.Images_Adapter;
import com.melrarix.concorderp.adapters.SmsAdapter;
import com.melrarix.concorderp.events.ImageDeleteEvent4;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.ConvertUriToFilePath;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the touch listener of the attach button and as the selection callback for both
 * recipient adapters; EventBus delivers image deletions to it between onStart and onStop.
 */
public class FourthStepAttachDocuments extends BaseCommonFragment implements View.OnTouchListener, EmailAdapter.EmailSelected, SmsAdapter.SmsSelected {

    /**
     * The simple class name, set as the Volley tag on both requests this fragment queues, so the
     * queue can cancel them together by that tag.
     */
    String tag = getClass().getSimpleName();
    private RecyclerView smsRecyclerview, email_recyclerview;
    private EmailAdapter emailAdapter;
    private SmsAdapter smsAdapter;
    Images_Adapter imagesAdapter;

    RecyclerView recyclerView;
    TextView filenameText;
    String allowedExtensions;
    /**
     * File paths of the attached documents in the order added; after each change this same list
     * object is handed to imagesAdapter.updateList.
     */
    ArrayList<String> images;
    /**
     * Entries of email_sms_array that the user has ticked, one list per channel, so the same entry
     * can be chosen for email and SMS independently.
     */
    ArrayList<JSONObject> emailIds, smsIds;
    private String api;
    private HashMap<String, String> params;
    private String token, user_id, main_url;
    private boolean isVisible, isStarted;
    private View view;
    /**
     * Null until the recipient request succeeds; the selection callbacks look positions up in this
     * array.
     */
    private JSONArray email_sms_array;
    private TabLayout tablayout;
    private ViewPager viewPager;
    private ImageView file_icon, attach_document;
    private TextView filename;
    /**
     * Assigned in onAttach, which the fragment lifecycle runs before the view exists, so the
     * adapters, dialogs and toasts built later can use it.
     */
    private Context mcontext;

    @Override
    protected int getLayoutId() {
        return R.layout.fourth_step_attachdocuments;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        // Without arguments, user_id, token and main_url stay null and are sent or concatenated as
        // they are.
        if (getArguments() != null) {
            user_id = getArguments().getString("user_id");
            token = getArguments().getString("token");
            main_url = getArguments().getString("main_url");
        }

        api = main_url + "/app/api.php?s=" + "spt_get_sms_emp_list";


        // Shared body of the recipient request; getAllowedFileExtensions builds its own map with
        // the same two keys.
        params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("token", token);

        images = new ArrayList<>();
        emailIds = new ArrayList<>();
        smsIds = new ArrayList<>();
        file_icon = view.findViewById(R.id.file_icon);
        // Starts with a null list; the first updateList after a file is accepted supplies the real
        // one.
        imagesAdapter = new Images_Adapter(mcontext, null);

        attach_document = view.findViewById(R.id.attach_document);
        attach_document.setOnTouchListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mcontext, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(imagesAdapter);
        filenameText = view.findViewById(R.id.filename);

        emailAdapter = new EmailAdapter(this);
        smsAdapter = new SmsAdapter(this);

        smsRecyclerview = view.findViewById(R.id.sms_recyclerview);
        email_recyclerview = view.findViewById(R.id.email_recyclerview);
        smsRecyclerview.setAdapter(smsAdapter);
        email_recyclerview.setAdapter(emailAdapter);
        smsRecyclerview.setLayoutManager(new LinearLayoutManager(mcontext));
        email_recyclerview.setLayoutManager(new LinearLayoutManager(mcontext));
        // Both requests are asynchronous, so their replies may arrive in either order and the user
        // may pick a file before the extension list arrives.
        getAllowedFileExtensions();

        getSmsemailList();

    }

    /**
     * Posts user_id and token and, on success, loads the returned array into both recipient
     * adapters; a progress dialog covers the wait and is dismissed on success, error and parse
     * failure.
     */
    private void getSmsemailList() {
        showProgressDialog();
        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                cancelProgressDialog();
                try {
                    JSONObject response1 = new JSONObject(response);
                    String response_code = response1.getString("res_code");
                    String response_message = response1.getString("res_msg");


                    // Code "1" carries the data, "0" only a message, "3" an expired session; any
                    // other code is ignored after the dialog closes.
                    if (response_code.equalsIgnoreCase("1")) {
                        email_sms_array = response1.getJSONArray("data");

                        setEmailSms(email_sms_array);

                    } else if (response_code.equals("0") && getActivity() != null) {
                        Toast.makeText(getActivity(), response_message, Toast.LENGTH_SHORT).show();
                    } else if (response_code.equals("3") && getActivity() != null) {
                        Toast.makeText(getActivity(), response_message, Toast.LENGTH_SHORT).show();
                        // Broadcasts the session-expired action and then opens EnterCpin so the
                        // user can re-enter a PIN.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        getActivity().sendBroadcast(intent);
                        intent = new Intent(getActivity(), EnterCpin.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    cancelProgressDialog();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // Parse errors are sent to the server only while the activity is alive and
                        // not finishing.
                        sendJsonErrorToServer(e);
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only close the dialog, leaving both recipient lists empty and
                // showing no message.
                cancelProgressDialog();
            }
        });
        concordNetworkRequests.setmParams(params);
        concordNetworkRequests.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);

    }

    /**
     * Both adapters get the same array, so a position reported by either one indexes the same
     * entry of email_sms_array.
     */
    private void setEmailSms(JSONArray email_sms_array) {
        emailAdapter.updateList(email_sms_array);
        smsAdapter.updateList(email_sms_array);
    }

    /**
     * Runs with no progress dialog; a failed request, a non-"1" code or a reply without
     * "extension" leaves allowedExtensions untouched, so checkFileExtensionFromServer falls back
     * to its fixed list.
     */
    private void getAllowedFileExtensions() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("user_id", user_id);
        String extension_api = main_url + "/app/api.php?s=" + "extension_check";
        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST, extension_api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (res_code.equals("1")) {
                        if (jsonObject.has("extension")) {
                            // Only the first element of the "extension" array is kept, as a single
                            // string; checkFileExtensionFromServer splits it into separate
                            // extensions.
                            allowedExtensions = jsonObject.getJSONArray("extension").getString(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        concordNetworkRequests.setmParams(params);
        concordNetworkRequests.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }


    /**
     * Returns the field itself rather than a copy, so the caller sees later additions and
     * deletions, and any change the caller makes alters this fragment's list too.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    public ArrayList<JSONObject> getEmail_ids() {
        return emailIds;
    }

    public ArrayList<JSONObject> getSms_ids() {
        return smsIds;
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, hence the check; onStop undoes
        // this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the main thread; drops the entry identified by the event's position and pushes the
     * shortened list to the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageDeleteEvent4 imageDeleteEvent) {
        if (images != null && imagesAdapter != null) {
            images.remove(imageDeleteEvent.getPosition());
            imagesAdapter.updateList(images);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the initial press is handled, so one tap opens one dialog.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //ACTION_DOWN IS FOR TAP DOWN
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mcontext, "This Operation Need Permission for Reading External storage" +
                        "\n Go to settings and give permission", Toast.LENGTH_LONG).show();
                // Without the storage permission the touch is not consumed and no dialog opens.
                return false;
            } else {
                // Choices are matched by their label text, so renaming an item means changing the
                // matching string in onClick as well.
                final CharSequence[] items = {"Camera", "Others", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                builder.setTitle("Documents");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Camera")) {
                            takepictures();
                        } else if (items[item].equals("Others")) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            // Request code 400 marks a content-picker result in onActivityResult;
                            // 100 marks a camera result.
                            startActivityForResult(intent, 400);
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        }
        // Every other touch event is consumed while the permission is granted.
        return true;
    }

    /**
     * Starts CaptureImageActivity asking for the front camera; its result comes back under request
     * code 100 with the path in the "file_path" extra.
     */
    public void takepictures() {
        Intent intent = new Intent(mContext, CaptureImageActivity.class);
        intent.putExtra("CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        startActivityForResult(intent, 100);
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results skip straight to the visibility update at the end.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == 100) {
                    if (data.getStringExtra("file_path") != null) {
                        if (images == null) images = new ArrayList<>();
                        // The extension is the text after the last dot, for example "/x/scan.pdf"
                        // gives "pdf"; a path with no dot yields the whole path, which matches no
                        // entry.
                        if (!checkFileExtensionFromServer(data.getStringExtra("file_path").substring(data.getStringExtra("file_path").lastIndexOf(".") + 1))) {
                            Toast.makeText(mcontext, "This file type is not allowed", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        images.add(data.getStringExtra("file_path"));
                        if (imagesAdapter != null) {
                            imagesAdapter.updateList(images);
                        }
                    } else {
                        Toast.makeText(mcontext, "File not found", Toast.LENGTH_SHORT).show();
                    }
                }

                if (requestCode == 400) {
                    Uri uri = data.getData();
                    // Content URIs are mapped to a file path; a null result is reported as "File
                    // not found" and nothing is added.
                    String path = ConvertUriToFilePath.getPathFromURI(mContext, uri);
                    if (path != null) {

                        // A rejected type returns early, so the hint visibility below is not
                        // updated for this result.
                        if (!checkFileExtensionFromServer(path.substring(path.lastIndexOf(".") + 1))) {
                            Toast.makeText(mcontext, "This file type is not allowed", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Picked images are resized and written as a JPEG copy, under the same
                        // name, in the cache directory
                        if (path != null && path.endsWith("jpg") | path.endsWith("png") | path.endsWith("jpeg")) {
                            try {
                                File file = new File(path);
                                Bitmap bitmap = decodeAndResizeFile(file);

                                if (bitmap != null) {
                                    // A fresh directory named after the current time keeps copies
                                    // with the same file name apart.
                                    File resized = new File(mcontext.getCacheDir(), System.currentTimeMillis() + "/" + file.getName());
                                    resized.getParentFile().mkdirs();
                                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(resized));
                                    // The bitmap is always written as JPEG at quality 100 to the
                                    // copy, whatever the picked file's extension.
                                    boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                    bos.close();
                                    // If compression fails the original path is kept; an
                                    // IOException also leaves the original path in place.
                                    if (written) {
                                        path = resized.getPath();
                                    }
                                } else {
                                    // The original path is still added below even though decoding
                                    // failed.
                                    Toast.makeText(mcontext, "File not found on ur System. Please clear cache", Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }


                        if (images == null) images = new ArrayList<>();
                        images.add(path);
                        if (imagesAdapter != null) {
                            imagesAdapter.updateList(images);
                        }
                    } else {
                        Toast.makeText(mcontext, "File not found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // The filename hint shows whenever the list is empty or absent, for example after the last
        // file is deleted and another pick is cancelled.
        if (images != null && images.size() == 0) {
            filenameText.setVisibility(View.VISIBLE);
        } else if (images == null) {
            filenameText.setVisibility(View.VISIBLE);
        } else {
            filenameText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so no deletion events arrive while the fragment
        // is stopped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Passing a null extension is rejected. If the server reply has not arrived or carried no
     * "extension" field, this fixed list is stored and used from then on, until a later server
     * reply overwrites it. The extension must equal one entry of that comma-separated string.
     */
    private boolean checkFileExtensionFromServer(String extension) {
        if (extension == null) return false;
        if (allowedExtensions == null) {
            allowedExtensions = "pdf,doc,docx,jpg,jpeg,png";
        }
        // Splitting on runs of non-alphanumeric characters accepts any separator: "pdf, .doc"
        // gives "pdf" and "doc", and a leading separator gives an empty first piece, which the
        // isEmpty check skips.
        for (String allowed : allowedExtensions.split("[^A-Za-z0-9]+")) {
            // The comparison is case-sensitive, so "PDF" from "scan.PDF" does not match "pdf".
            if (!allowed.isEmpty() && allowed.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback from EmailAdapter.EmailSelected: the position indexes email_sms_array; a tick adds
     * that entry once and an untick removes it, and repeated calls with the same state change
     * nothing.
     */
    @Override
    public void emailSelected(int position, boolean selected) {
        try {
            // contains and remove compare JSONObjects by reference, since JSONObject does not
            // override equals; this works because getJSONObject returns the element stored in the
            // array each time.
            if (selected && emailIds != null && !emailIds.contains(email_sms_array.getJSONObject(position))) {
                emailIds.add(email_sms_array.getJSONObject(position));
            } else if (!selected && emailIds != null && emailIds.contains(email_sms_array.getJSONObject(position))) {
                emailIds.remove(email_sms_array.getJSONObject(position));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void smsSelected(int position, boolean selected) {
        try {
            if (selected && smsIds != null && !smsIds.contains(email_sms_array.getJSONObject(position))) {
                smsIds.add(email_sms_array.getJSONObject(position));
            } else if (!selected && smsIds != null && smsIds.contains(email_sms_array.getJSONObject(position))) {
                smsIds.remove(email_sms_array.getJSONObject(position));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
