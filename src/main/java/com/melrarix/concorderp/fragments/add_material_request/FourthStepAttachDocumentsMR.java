/*
 * Lets the user attach files and pick email and SMS recipients for a material request.
 * onContentReady builds the attachment strip and both recipient lists, then sends two POST
 * requests: one for the allowed file extensions and one for the employee list. Touching the attach
 * icon offers the camera (request 100) or a content picker (request 400). onActivityResult checks
 * the extension, copies resized images to the cache, and appends each path to images. Delete
 * events and selection callbacks change images and the two id sets, which getAttachments and
 * getEmail_sms hand to the caller.
 */
package com.melrarix.concorderp.fragments.add_material_request;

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
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;

public class FourthStepAttachDocumentsMR extends BaseCommonFragment implements View.OnTouchListener, EmailAdapter.EmailSelected, SmsAdapter.SmsSelected{
    private View view;
    private ImageView attach_document;
    private boolean isVisible;
    private boolean isStarted;
    private Context mcontext;
    Images_Adapter imagesAdapter;
    private ImageView file_icon;
    RecyclerView recyclerView;
    TextView filenameView;
    private String main_url, user_id, token;
    private RecyclerView smsRecyclerview,email_recyclerview;
    /**
     * Set by the employee list reply and null until then, so the selection callbacks ignore clicks
     * before the list arrives.
     */
    private JSONArray email_sms_array;
    SmsAdapter smsAdapter;
    EmailAdapter emailAdapter;
    /**
     * Attachment paths in the order they were added. The position carried by a delete event is an
     * index into this list.
     */
    public ArrayList<String> images;
    private HashMap<String, String> params;
    /**
     * Employee ids ticked in each list; a HashSet keeps a repeated tick from being stored twice.
     */
    HashSet<String> selectedEmailIds,selectedSmsIds;
    JSONObject selectionJson;
    /**
     * Raw extension string from the server, or the fallback list set by
     * checkFileExtensionFromServer; it is split only when a file is checked.
     */
    String allowedExtensions;
    /**
     * Resolves to "FourthStepAttachDocumentsMR" and tags both requests this fragment queues.
     */
    String requestTag = getClass().getSimpleName();
    private TextView filename;

    @Override
    protected int getLayoutId() {
        return R.layout.fourth_step_attachdocuments_pr;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        images = new ArrayList<>();
        selectionJson = new JSONObject();
        selectedEmailIds = new HashSet<>();
        selectedSmsIds = new HashSet<>();
        file_icon = view.findViewById(R.id.file_icon);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Created without a list; rows only appear once updateList is called after a file is
        // attached.
        imagesAdapter = new Images_Adapter(mcontext, null);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(imagesAdapter);

        attach_document = view.findViewById(R.id.attach_document);
        attach_document.setOnTouchListener(this);

        // With the empty-string defaults a missing key gives a relative URL such as
        // "/app/api.php?s=extension_check".
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mContext);
        emailAdapter = new EmailAdapter(this);
         smsAdapter = new SmsAdapter(this);

        smsRecyclerview = (RecyclerView) view.findViewById(R.id.sms_recyclerview);
        email_recyclerview = (RecyclerView) view.findViewById(R.id.email_recyclerview);
        smsRecyclerview.setAdapter(smsAdapter);
        email_recyclerview.setAdapter(emailAdapter);

        smsRecyclerview.setLayoutManager(linearLayoutManager);
        email_recyclerview.setLayoutManager(linearLayoutManager1);

        filenameView = view.findViewById(R.id.filename);
        // Both requests run at the same time and neither waits for the other. A file picked before
        // the extension reply arrives is checked against the fallback list. A later successful
        // reply still replaces that list.
        getAllowedFileExtensions();
        getSmsemailList();
    }

    private void getAllowedFileExtensions() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("user_id", user_id);

        final String URL = main_url + "/app/api.php?s=extension_check";
        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // If either key is missing, getString throws, the catch logs it, and
                    // allowedExtensions keeps its current value.
                    String res_code = json.getString("res_code");
                    String res_msg = json.getString("res_msg");


                    if(res_code.equals("1")){
                        if(json.has("extension")){
                            // Only the first array element is kept, and it is used as one string.
                            // checkFileExtensionFromServer then splits that string into separate
                            // extensions.
                            allowedExtensions = json.getJSONArray("extension").getString(0);

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored here, so the fallback list in
            // checkFileExtensionFromServer stays in force.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        concordNetworkRequests.setmParams(params);
        concordNetworkRequests.setTag(requestTag);

        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times in the fragment's life, so registration is guarded; onStop
        // undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageDeleteEvent4 deleteEvent4) {
        if (images != null && imagesAdapter != null) {
            // ArrayList.remove(int) removes by index, so the position must lie within images. The
            // adapter then gets the shortened list.
            images.remove(deleteEvent4.getPosition());
            imagesAdapter.updateList(images);

        }
    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        // Only the first touch opens the dialog. Every other action also returns true, so the
        // touch is consumed unless permission is missing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //check permissions
            int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(),
                    WRITE_EXTERNAL_STORAGE);

            if (permissionCheck!= PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mcontext, "This Operation Need Permission for " +
                        "Reading External storage\n Go to settings and give permission", Toast.LENGTH_LONG).show();
                return false;
            }

            // The choice is matched by its label text in onClick, so renaming a label means
            // changing the matching string too.
            final CharSequence[] options = { "Camera", "Others", "Cancel" };
            AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
            builder.setTitle("Documents");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Camera")) {
                        takepictures();
                    } else if (options[item].equals("Others")) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        // Any MIME type may be picked; the extension check in onActivityResult
                        // filters afterwards.
                        startActivityForResult(intent, 400);


                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }
        return true;
    }

    public void takepictures() {
        Intent intent = new Intent(mContext, CaptureImageActivity.class);
        intent.putExtra("CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Request code 100 selects the camera branch in onActivityResult, which reads the
        // "file_path" extra.
        startActivityForResult(intent, 100);
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without an Intent is dropped without a message.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                if (data.getStringExtra("file_path") != null) {

                    if (images == null) {
                        images = new ArrayList<>();
                    }
                    String filePath = data.getStringExtra("file_path");
                    // The extension is the text after the last dot. For "/x/a.JPG" it is "JPG",
                    // which fails the case-sensitive compare against "jpg". A path with no dot
                    // yields the whole path.
                    String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
                    boolean isTypeAllowed = checkFileExtensionFromServer(extension);
                    if(!isTypeAllowed){
                        Toast.makeText(mcontext, "This file type is not allowed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    images.add(filePath);
                    if (imagesAdapter != null) {
                        imagesAdapter.updateList(images);
                    }
                } else {
                    Toast.makeText(mcontext, "File not found", Toast.LENGTH_SHORT).show();
                }

            }
            if (requestCode == 400) {
                Uri uri = data.getData();

                // A URI the helper cannot map to a path gives null and reaches the "File not
                // found" toast.
                String filePath = ConvertUriToFilePath.getPathFromURI(mContext, uri);
                if (filePath != null) {
                    String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
                    boolean isTypeAllowed = checkFileExtensionFromServer(extension);
                    if(!isTypeAllowed){
                        Toast.makeText(mcontext, "This file type is not allowed", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The suffix test is case-sensitive, so only lowercase jpg, png and jpeg image
                    // names are resized. Other allowed files are attached by their picked path.
                    if (filePath != null && filePath.endsWith("jpg") | filePath
                            .endsWith("png") | filePath.endsWith("jpeg")) {

                        try {

                            File filePath1 = new File(filePath);

                            Bitmap bitmap = decodeAndResizeFile(filePath1);
                            // When decoding gives null, a toast is shown, but the code below still
                            // attaches the picked path.
                            if (bitmap != null) {
                                // The resized bitmap is written as JPEG at quality 100 to a copy
                                // under the same name in the cache directory, and the copy is
                                // attached. The picked file is left as it is.
                                File resized = new File(mcontext.getCacheDir(), System.currentTimeMillis() + "/" + filePath1.getName());
                                // Each copy gets its own folder named by the current milliseconds,
                                // so two picked files with the same name do not overwrite each
                                // other.
                                resized.getParentFile().mkdirs();
                                BufferedOutputStream bos
                                        = new BufferedOutputStream(new FileOutputStream(resized));
                                boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.close();
                                if (written) {
                                    filePath = resized.getPath();
                                }
                            } else {
                                //File not present in directory
                                Toast.makeText(mcontext, "File not found on ur System. " +
                                        "Please clear cache", Toast.LENGTH_SHORT)
                                        .show();

                            }
                        } catch (FileNotFoundException e) {
                            // If writing the copy fails, filePath still holds the picked path, so
                            // that path is attached below.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The resized copy is attached only when it was written in full; otherwise
                    // the picked file is attached.
                    if (images == null) {
                        images = new ArrayList<>();
                    }
                    images.add(filePath);
                    if (imagesAdapter != null) {
                        imagesAdapter.updateList(images);
                    }

                } else {
                    Toast.makeText(mcontext, "File not found", Toast.LENGTH_SHORT).show();
                }

            }


        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the guarded register in onStart, so no delete events reach the fragment while
        // it is stopped.
        EventBus.getDefault().unregister(this);
    }

    /*Checks file extension and give reply true if allowed or else false*/
    private boolean checkFileExtensionFromServer(String extension) {
        // A null extension never passes the check.
        if (extension == null) {
            return false;
        }
        if (allowedExtensions == null) {
            // Stored in the field, so the fallback persists until a successful server reply
            // overwrites it.
            allowedExtensions = "pdf,doc,docx,jpg,jpeg,png";
        }
        // The regex splits on runs of non-alphanumeric characters: "pdf, jpg|png" gives pdf, jpg
        // and png. A leading separator yields an empty first part, which the isEmpty test skips.
        // That test also stops an empty extension from matching.
        for (String allowed : allowedExtensions.split("[^A-Za-z0-9]+")) {
            if (!allowed.isEmpty() && allowed.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void emailSelected(int position, boolean isSelected) {
        // The position indexes email_sms_array, the same array that feeds both adapters. A row
        // without "employee_id" throws, is logged, and leaves the set unchanged.
        if(selectedEmailIds != null && email_sms_array != null) {
            if (isSelected) {
                try {
                    selectedEmailIds.add(email_sms_array.getJSONObject(position).getString("employee_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    selectedEmailIds.remove(email_sms_array.getJSONObject(position).getString("employee_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void smsSelected(int position, boolean isSelected) {
        // Works like emailSelected but fills selectedSmsIds. Ticking a person in one list does not
        // affect the other.
        if(selectedSmsIds != null && email_sms_array != null) {
            if (isSelected) {
                try {
                    selectedSmsIds.add(email_sms_array.getJSONObject(position).getString("employee_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    selectedSmsIds.remove(email_sms_array.getJSONObject(position).getString("employee_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void getSmsemailList() {
        // Each response path, success or error, cancels this dialog.
        showProgressDialog();
        String URL = main_url + "/app/api.php?s=spt_get_sms_emp_list";

        params = new HashMap<>();
        // A null user id is sent as an empty string; the token is sent as read.
        params.put("user_id", user_id == null ? "" : user_id);

        params.put("token", token);

        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    String res_code = json.getString("res_code");
                    String res_msg = json.getString("res_msg");


                    // res_code "0" shows the server message. "3" also broadcasts
                    // ACTION_SESSION_EXPIRED and opens EnterCpin. Any other code only closes the
                    // dialog.
                    if (res_code.equalsIgnoreCase("1")) {
                        email_sms_array = json.getJSONArray("data");
                        setEmailSms(email_sms_array);
                    } else if (res_code.equals("0") && getActivity() != null) {
                        Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();

                    } else if (res_code.equals("3") && getActivity() != null) {
                        Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        getActivity().sendBroadcast(intent);
                        Intent intent1 = new Intent(getActivity(), EnterCpin.class);

                        startActivity(intent1);

                    }

                } catch (JSONException e) {
                    // The parse error goes to sendJsonErrorToServer only while the activity is
                    // alive and not finishing.
                    cancelProgressDialog();
                    if(getActivity() != null && !getActivity().isFinishing()) {
                        sendJsonErrorToServer(e);
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the recipient lists simply stay empty.
                cancelProgressDialog();


            }
        });

        concordNetworkRequests.setmParams(params);
        concordNetworkRequests.setTag(requestTag);

        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);
    }

    private void setEmailSms(JSONArray email_sms_array) {
        // One array backs both lists, so a row position refers to the same employee in each. The
        // callbacks rely on this.
        emailAdapter.updateList(email_sms_array);
        smsAdapter.updateList(email_sms_array);
    }

    /**
     * Returns the same object on each call, with both keys overwritten. An empty set gives "". Ids
     * {"12","7"} give "12,7" or "7,12", since HashSet order is unspecified.
     */
    public JSONObject getEmail_sms(){
        try {
            selectionJson.put("emails_ids", selectedEmailIds.size()>0?TextUtils.join(",",selectedEmailIds):"");
            selectionJson.put("sms_ids", selectedSmsIds.size()>0?TextUtils.join(",",selectedSmsIds):"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return selectionJson;
    }

    public ArrayList<String> getAttachments(){
        // Returns the field itself, so later attaches and deletes show up in the list the caller
        // holds.
        return images;
    }

    public void goForward(){

    }
}
