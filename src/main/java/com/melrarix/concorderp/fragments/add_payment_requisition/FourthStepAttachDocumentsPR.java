/*
 * Runs the attachment step of a payment requisition. The user picks files from the camera screen
 * or from any content provider. Each accepted path is appended to the images list, which the
 * horizontal Images_Adapter shows and getAttachments hands out. On setup two POST requests run:
 * one fetches the allowed extension list, and one fetches the employee list that feeds both the
 * email and SMS adapters. Every chosen file is checked against the allowed extensions before it is
 * added, and jpg, jpeg and png picks from storage are first re-encoded into a cache copy. Checkbox
 * callbacks from the two adapters turn list positions into employee_id values held in two sets,
 * which getEmail_sms joins into the payload, while deletions arrive as ImageDeleteEvent4 over
 * EventBus, registered between onStart and onStop.
 */
package com.melrarix.concorderp.fragments.add_payment_requisition;

import android.Manifest;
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

import static android.app.Activity.RESULT_OK;

/**
 * Acts as the touch listener of the attach button and as the selection callback of both the email
 * and SMS adapters.
 */
public class FourthStepAttachDocumentsPR extends BaseCommonFragment implements View.OnTouchListener,EmailAdapter.EmailSelected,SmsAdapter.SmsSelected {
    private String main_url;
    private String user_id;
    private String token;
    private ImageView file_icon;
    private View view;
    String className=getClass().getSimpleName();
    private ImageView  attach_document;
    /**
     * Employee rows from the list request. Both adapters show this same array, so a checkbox
     * position in either adapter indexes it. It stays null until the response arrives.
     */
    private JSONArray email_sms_array;

    private HashMap<String, String> params;
    TextView filenameLabel;
    RecyclerView imagesRecyclerview;
    Images_Adapter imagesAdapter;
    /**
     * Attachment paths in the order they were added. getAttachments returns this same list, and
     * the adapter is always refreshed with it after a change.
     */
    public  ArrayList<String> images ;
    private RecyclerView smsRecyclerview;
    private RecyclerView email_recyclerview;
    SmsAdapter smsAdapter;
    EmailAdapter emailAdapter;
    /**
     * Employee ids ticked for email. Because it is a set, ticking the same row twice stores the id
     * once.
     */
    HashSet<String> selectedEmailIds;
    HashSet<String> selectedSmsIds;
    private Context mcontext;
    JSONObject emailSmsPayload;
    private TextView filename;
    /**
     * Allowed extensions as one delimited string, such as "pdf,doc". It is null until the server
     * answers, and checkFileExtensionFromServer fills it with a default if it is still null at the
     * first check.
     */
    String allowedExtensions;
    private boolean isStarted;
    private boolean isVisible;

    @Override
    protected int getLayoutId() {
        return R.layout.fourth_step_attachdocuments_pr;
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {

        // The collections are created before either request is queued, so the callbacks fired by
        // those requests find them non-null.
        images=new ArrayList<>();
        emailSmsPayload=new JSONObject();
        selectedEmailIds=new HashSet<>();
        selectedSmsIds=new HashSet<>();

        file_icon=(ImageView) rootView.findViewById(R.id.file_icon);
        imagesRecyclerview=(RecyclerView)rootView.findViewById(R.id.recyclerView);
        imagesAdapter=new Images_Adapter(mcontext,null);
        imagesRecyclerview.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false));
        imagesRecyclerview.setAdapter(imagesAdapter);
        attach_document=(ImageView)rootView.findViewById(R.id.attach_document);
        attach_document.setOnTouchListener(this);

        // Read before the two requests below, which use them for the URL and the POST parameters.
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        LinearLayoutManager smsLayoutManager = new LinearLayoutManager(mContext);
        LinearLayoutManager emailLayoutmanager=new LinearLayoutManager(mContext);

        // Both adapters report checkbox changes back to this fragment through emailSelected and
        // smsSelected.
        emailAdapter = new EmailAdapter(FourthStepAttachDocumentsPR.this);
        smsAdapter = new SmsAdapter(FourthStepAttachDocumentsPR.this);

        smsRecyclerview = (RecyclerView)rootView.findViewById(R.id.sms_recyclerview);
        email_recyclerview = (RecyclerView)rootView.findViewById(R.id.email_recyclerview);

        smsRecyclerview.setAdapter(smsAdapter);
        email_recyclerview.setAdapter(emailAdapter);

        smsRecyclerview.setLayoutManager(smsLayoutManager);
        email_recyclerview.setLayoutManager(emailLayoutmanager);
        filenameLabel=(TextView)rootView.findViewById(R.id.filename);

        //get allowed file extensions from the server

        getAllowedFileExtensions();
        //call  for getting email and sms list

        getSmsemailList();

    }

    private void getAllowedFileExtensions()
    {
        // Only a res_code of "1" with an "extension" array changes allowedExtensions, and only the
        // first element of that array is kept, as a whole delimited string. A parse error or a
        // network error leaves the field as it was, so checks fall back to the default list.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("user_id", user_id);

        String GET_EXTENSIONS_FROM_SERVER = main_url + "/app/api.php?s=extension_check";

        ConcordNetworkRequests postRequest = new ConcordNetworkRequests(Request.Method.POST, GET_EXTENSIONS_FROM_SERVER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String res_code = object.getString("res_code");
                            String res_msg = object.getString("res_msg");
                            if (res_code.equals("1")) {
                                if(object.has("extension")) {
                                    allowedExtensions=object.getJSONArray("extension").getString(0);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        postRequest.setmParams(params);
        // Both requests here carry the class name as their tag, so they can be picked out by tag
        // on the shared queue.
        postRequest.setTag(className);
        MyApplicationClass.getInstance().getRequestQueue().add(postRequest);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the toasts, the dialog builder and the cache directory used below.
        mcontext=context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers only when not yet registered, since EventBus throws if the same subscriber is
        // registered twice.
        if (EventBus.getDefault().isRegistered(this))
        { } else{
            EventBus.getDefault().register(this);
        }
    }

    //eventbus method
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageDeleteEvent4 event)
    {

        // Delivered on the main thread. The event's position must be a valid index into images.
        // Removing shifts later paths down by one, so removing 1 from [a, b, c] leaves [a, c], and
        // the adapter is then refreshed with the shortened list.
        if(images!=null && imagesAdapter !=null)
        {

            int position=event.getPosition();
           images.remove(position);
            imagesAdapter.updateList(images);

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on ACTION_DOWN, and returns true for every event once the permission is
        // granted, so the dialog opens once per press.
        if(event.getAction()==MotionEvent.ACTION_DOWN)
        {
            // Without the storage permission the user is told to grant it in settings, and nothing
            // opens. No permission request is made here.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                Toast.makeText(mcontext, "This Operation Need Permission for Reading External storage\n Go to settings and give permission", Toast.LENGTH_LONG).show();
                return false;
            }
            final CharSequence[] options = { "Camera", "Others", "Cancel" };
            AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
            builder.setTitle("Documents");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Options are matched by label. Camera starts the capture screen with request
                    // code 100, and Others opens an any-type content picker with request code 400.
                    if (options[which].equals("Camera")) {
                        takepictures();
                    }
                   else if (options[which].equals("Others")) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        startActivityForResult(intent, 400);
                    }
                    else if (options[which].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }
        return true;

    }
    public void takepictures()
    {
        // Asks CaptureImageActivity for the front camera. Its result returns to onActivityResult
        // with request code 100 and the image path in the "file_path" extra.
        Intent intent=new Intent(mContext,CaptureImageActivity.class);
        intent.putExtra("CAMERA_FACING",Camera.CameraInfo.CAMERA_FACING_FRONT);
        startActivityForResult(intent,100);


    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
            {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, and results without data, are dropped with no message.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == 100)
                {
                    // Camera paths are checked against the allowed list and then added as they
                    // are, without the re-encoding applied to picked images.
                    if(data.getStringExtra("file_path")!=null) {
                        if (images == null) {
                            images = new ArrayList<>();

                        }
                        // The extension is the text after the last dot: "/x/IMG_1.jpg" gives
                        // "jpg". A path with no dot gives lastIndexOf -1, so the whole path is
                        // compared and fails unless it equals an entry.
                        if (!(checkFileExtensionFromServer(data.getStringExtra("file_path").substring(data.getStringExtra("file_path").lastIndexOf(".") + 1))))
                        {
                            Toast.makeText(mcontext, "This file type is not allowed", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        images.add(data.getStringExtra("file_path"));
                        if (imagesAdapter != null)
                        {
                            imagesAdapter.updateList(images);
                        }
                    }
                    else
                    {
                        Toast.makeText(mcontext, "File not found", Toast.LENGTH_SHORT).show();
                    }

                }

                if (requestCode == 400) {
                    Uri selectedPdf = data.getData();
                    // Turns the content Uri into a file path. A null result means no path could be
                    // resolved, and the "File not found" toast is shown.
                    String imgDecodableString=ConvertUriToFilePath.getPathFromURI(mContext,selectedPdf);
                    if(imgDecodableString!=null)
                    {
                        if (!(checkFileExtensionFromServer(imgDecodableString.substring(imgDecodableString.lastIndexOf(".") + 1))))
                        {
                            Toast.makeText(mcontext, "This file type is not allowed", Toast.LENGTH_SHORT).show();
                            return;

                        }
                        //if the file is jpg, png or jpeg, resize it and save a JPEG copy.

                        if(imgDecodableString!=null &&( imgDecodableString.endsWith("jpg") | imgDecodableString.endsWith("png") | imgDecodableString.endsWith("jpeg"))) {
                            try {
                                File originalFile;
                                originalFile = new File(imgDecodableString);
                                Bitmap b=decodeAndResizeFile(originalFile);
                                if (b!= null) {
                                    // This writes a copy under the same name in the cache
                                    // directory, at JPEG quality 100, and attaches the copy
                                    // only when it was written in full.
                                    File resized = new File(mcontext.getCacheDir(), System.currentTimeMillis() + "/" + originalFile.getName());
                                    resized.getParentFile().mkdirs();
                                    BufferedOutputStream os=new BufferedOutputStream(new FileOutputStream(resized));
                                    boolean written=b.compress(Bitmap.CompressFormat.JPEG,100,os);
                                    os.close();
                                    if (written) imgDecodableString = resized.getPath();

                                }
                                else
                                {
                                    Toast.makeText(mcontext,"File not found on ur System. Please clear cache",Toast.LENGTH_SHORT).show();

                                }


                            } catch (FileNotFoundException e) {
                                e.printStackTrace();

                            } catch (IOException e) {
                                e.printStackTrace();

                            }

                        }


                        // Every picked path that passed the extension check reaches here. It is
                        // the cache copy when that copy was written in full; otherwise it is the
                        // original path, including after a null bitmap or a caught IOException.
                        if(images ==null) {
                            images = new ArrayList<>();
                        }
                        images.add(imgDecodableString);
                        if(imagesAdapter !=null) imagesAdapter.updateList(images);
                    }
                    else
                    {
                        Toast.makeText(mcontext, "File not found", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters on every stop, and onStart registers again, so deletion events are received
        // only while the fragment is started.
        EventBus.getDefault().unregister(this);

    }

    /**
     * The extension must equal one entry of the list. If the server list has not
     * arrived, or had no "extension" entry, a fixed default list is stored and used from then on.
     */
    private boolean checkFileExtensionFromServer(String substring)
    {
        if(substring==null)
        {
            return false;
        }
        if(allowedExtensions ==null)
        {
            allowedExtensions ="pdf,doc,docx,jpg,jpeg,png";

        }

        // Splits on runs of non-alphanumeric characters, so "pdf, doc;jpg" gives pdf, doc and jpg.
        // A leading separator yields an empty first piece, which the isEmpty test skips. Matching
        // is exact and case-sensitive, so "PDF" does not match "pdf".
        for (String allowed : allowedExtensions.split("[^A-Za-z0-9]+"))
        {
            if (!allowed.isEmpty() && allowed.equals(substring)) { return true; }
        }
        return false;
    }

    @Override
    public void emailSelected(int position,boolean isChecked) {
        // The position indexes email_sms_array, and calls made before the list arrives are
        // ignored. Unticking removes the id, and removing an id that is not in the set changes
        // nothing.
        if(selectedEmailIds!=null && email_sms_array!=null)
        {
            if(isChecked) {
                try {
                    selectedEmailIds.add(email_sms_array.getJSONObject(position).getString("employee_id"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            else
            {
                try {
                    selectedEmailIds.remove(email_sms_array.getJSONObject(position).getString("employee_id"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }


    }

    @Override
    public void smsSelected(int position,boolean isChecked) {
        // Works like emailSelected but fills selectedSmsIds. The two sets are independent, so one
        // employee can be ticked for both email and SMS.
        if(selectedSmsIds!=null && email_sms_array!=null)
        {
            if(isChecked) {
                try {
                    selectedSmsIds.add(email_sms_array.getJSONObject(position).getString("employee_id"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            else
            {
                try {
                    selectedSmsIds.remove(email_sms_array.getJSONObject(position).getString("employee_id"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }
    }


    private void  getSmsemailList()
    {
        // The progress dialog is cancelled in the listener, in the error listener and in the JSON
        // catch, so it closes on each of these outcomes.
        showProgressDialog();
        String GET_LIST_URL = main_url + "/app/api.php?s=spt_get_sms_emp_list";
        params = new HashMap<>();
        params.put("user_id", user_id==null ? "" : user_id );
        params.put("token", token);
        ConcordNetworkRequests postRequest = new ConcordNetworkRequests(Request.Method.POST, GET_LIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                      cancelProgressDialog();

                            try {
                                JSONObject object = new JSONObject(response);
                                String res_code = object.getString("res_code");
                                String res_msg = object.getString("res_msg");
                                // res_code "1" stores the data array and fills both adapters, and
                                // "0" shows the server message. Codes other than "0", "1" and "3"
                                // change nothing.
                                if (res_code.equalsIgnoreCase("1"))
                                {

                                        email_sms_array = object.getJSONArray("data");
                                        setEmailSms(email_sms_array);
                                }
                                else if (res_code.equals("0") && getActivity() != null) {
                                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();


                                } else if (res_code.equals("3") && getActivity() != null) {
                                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                    getActivity().sendBroadcast(intent);
                                    Intent i = new Intent(getActivity(), EnterCpin.class);
                                    startActivity(i);
                                }

                            } catch (JSONException e)
                            {
                                cancelProgressDialog();
                                // The parse error is reported only while the activity is attached
                                // and not finishing.
                                if (getActivity() != null && !getActivity().isFinishing())
                                {
                                    sendJsonErrorToServer(e);
                                }
                                e.printStackTrace();
                            }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                      cancelProgressDialog();

                    }
                });
        postRequest.setmParams(params);
        postRequest.setTag(className);
        MyApplicationClass.getInstance().getRequestQueue().add(postRequest);
        }
    private void setEmailSms(JSONArray jsonArray)
    {
        // Both adapters receive the same array, which keeps their row positions aligned with
        // email_sms_array.
        emailAdapter.updateList(jsonArray);
        smsAdapter.updateList(jsonArray);
    }
public JSONObject getEmail_sms()
{
    try {
        // Ids are joined with commas in HashSet iteration order, which is not defined, so {"12",
        // "7"} may give "7,12". An empty set gives "". The same payload object is reused, so each
        // call overwrites both keys.
        emailSmsPayload.put("emails_ids",selectedEmailIds.size()>0?TextUtils.join(",",selectedEmailIds):"");
        emailSmsPayload.put("sms_ids",selectedSmsIds.size()>0?TextUtils.join(",",selectedSmsIds):"");
    } catch (JSONException e) {
        e.printStackTrace();
    }

    return emailSmsPayload;
}
public ArrayList<String> getAttachments()
{
    // Returns the field itself, so later additions and deletions show through to the caller.
    return images;
}


    public void goForward() {

    }

}
