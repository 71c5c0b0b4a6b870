/*
 * Runs a leave application form. On creation it POSTs for the user's leave balances with Volley
 * and shows them in a horizontal list. Leave rows come back from a sub-form and build up in
 * leaveEntries, with a parallel leaveRemarks list and a running totalLeaveDays. A work-pass user
 * and an optional camera or gallery image are gathered through other activity results. Save checks
 * the form, then MyAsyncTask sends a multipart POST through Apache HttpClient, with a resized JPEG
 * copy attached when there is an image. onStop cancels the tagged balance request, and onRestart
 * sends it again while balancesPending is still set.
 */
package com.melrarix.concorderp.activities;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterLeaveBalence;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import im.r_c.android.commonrecyclerviewadapter.CommonRecyclerViewAdapter;
import im.r_c.android.commonrecyclerviewadapter.ViewHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering a leave application; it handles its own touches for the work-pass field, the
 * add-leave button, the attachment label and the save label.
 */
public class LeaveEnteryActivity extends CommonBaseActivity implements View.OnTouchListener {
    TextView dateView,totalLeaveView,attachmentView,saveView;
    EditText workPassField,contactNoField,addressField,reasonField;
    ImageView addLeaveButton;
    Calendar calendar=Calendar.getInstance();
    /**
     * The date is shown as day, short month and year, then parsed back and reformatted with
     * serverDateFormat, so appDate always carries a time of 00:00.
     */
    SimpleDateFormat displayDateFormat=new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    SimpleDateFormat serverDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    RecyclerView balanceRecycler,leaveRecycler;
    /**
     * Rows from the balance response, appended in server order and bound by setData.
     */
    ArrayList<JSONObject> leaveBalances;
    /**
     * leaveEntries and leaveRemarks are index-aligned: each entry added is added with one remark,
     * and a deletion removes the same position from both lists.
     */
    ArrayList<JSONObject> leaveEntries,leaveRemarks;
    String appDate,contactNo,address,reason,workPass,photoPath,attachmentName,serverResponse;
    /**
     * Sum of leave_count over the current entries; it is raised on add and lowered on delete,
     * never recomputed from the list.
     */
    double totalLeaveDays;
    /**
     * Mirrors leaveEntries.size(); validateFields blocks saving while it is 0.
     */
    int entryCount;
    private RequestQueue requestQueue;
    private String mainUrl;
    private String userId;
    private String token;
    private String userName;
    private SharedPreferences sharedPreferences;
    /**
     * Stays null until a work-pass user comes back from request 100; uploadImages then sends "0"
     * for it.
     */
    String selectedUserId =null;
    /**
     * Also the Volley tag, so onStop cancels only requests made by this activity.
     */
    String logTag = getClass().getSimpleName();
    /**
     * True from the moment getData sends until either callback runs, so only a request cut off by
     * onStop is sent again.
     */
    private boolean balancesPending = false;
    TextInputLayout contactLayout,addressLayout,reasonLayout;
    LinearLayout workPassLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_entry_form_fragment);
        dateView=(TextView)findViewById(R.id.dateTime);
        totalLeaveView=(TextView)findViewById(R.id.total_leave);
        workPassField=(EditText)findViewById(R.id.workpass);
        attachmentView=(TextView)findViewById(R.id.attachment);
        addLeaveButton=(ImageView)findViewById(R.id.add_leave);
        saveView=(TextView)findViewById(R.id.save);
        contactNoField=(EditText)findViewById(R.id.contact_no);
        addressField=(EditText)findViewById(R.id.address);
        reasonField=(EditText)findViewById(R.id.reason);
        contactLayout=(TextInputLayout)findViewById(R.id.cont_edit_1);
        addressLayout=(TextInputLayout)findViewById(R.id.add_adit_2);
        reasonLayout=(TextInputLayout)findViewById(R.id.reason_edit_3);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
         balanceRecycler=(RecyclerView)findViewById(R.id.recyclerViewtype);
         leaveRecycler=(RecyclerView)findViewById(R.id.recyclerView);
         workPassLayout=(LinearLayout)findViewById(R.id.work_click);

        // Formatting the calendar and parsing the text back drops the time of day; the
        // ParseException is only printed and leaves appDate null.
        try {
            dateView.setText(displayDateFormat.format(calendar.getTime()));
            Date testDate = displayDateFormat.parse(dateView.getText().toString());
            appDate=serverDateFormat.format(testDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The listener is shared; onTouch tells the views apart by id.
        workPassLayout.setOnTouchListener(this);
        workPassField.setOnTouchListener(this);
        addLeaveButton.setOnTouchListener(this);
        attachmentView.setOnTouchListener(this);
        saveView.setOnTouchListener(this);
        leaveEntries=new ArrayList<>();
        leaveRemarks=new ArrayList<>();
        // mainUrl and userId come from the base class's preferences, while sharedPreferences is
        // the named file that later supplies the display name added to each entry.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId=getSharedPreferences().getString("user_id","");
        sharedPreferences=getSharedPreferences(getString(R.string.my_shared_prefs),MODE_PRIVATE);
        leaveBalances=new ArrayList<>();
        getData();
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    // Loads the leave balances of the user
    private void getData() {
        // Set before the request is queued so that a stop before any reply leaves it true for
        // onRestart.
        balancesPending = true;
        String url = mainUrl+"/app/api.php?s=hrm_leave_bal";
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Cleared first, so a reply of any kind, even unparseable, stops onRestart
                        // from fetching again.
                        balancesPending = false;

                        try {
                            cancelProgressDialog();
                            JSONObject jObj = new JSONObject(response);
                            String resCode = jObj.getString("res_code");
                            String resMessage = jObj.getString("res_msg");
                            // "1" carries the balance array, "0" only a message, and "3" means the
                            // session has expired; any other code is ignored without feedback.
                            if (resCode.equals("1")) {
                                JSONArray array=jObj.getJSONArray("data");
                                for (int i = 0; i <array.length() ; i++) {
                                    JSONObject object=array.getJSONObject(i);
                                    leaveBalances.add(object);
                                }
                                // Builds a fresh adapter over leaveBalances each time.
                                setData();
                            } else if (resCode.equals("0")) {
                                Toast.makeText(LeaveEnteryActivity.this, resMessage, Toast.LENGTH_SHORT).show();

                            }else if(resCode.equals("3"))
                            {
                                Toast.makeText(LeaveEnteryActivity.this,resMessage,Toast.LENGTH_SHORT).show();
                                // Announces the expired session to any registered receiver, then
                                // opens the PIN screen over this one.
                                Intent sessionLogout=new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(sessionLogout);
                                Intent intent=new Intent(LeaveEnteryActivity.this,EnterCpin.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            cancelProgressDialog();
                            GeneralUtility.l(e.toString());
                            // The toast shows the parse error followed by the raw response text.
                            Toast.makeText(LeaveEnteryActivity.this, e.toString()+" "+response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        balancesPending = false;
                        cancelProgressDialog();
                        // The snack bar's action calls getData again, which sets balancesPending
                        // once more.
                        showVolleyErrorSnackBar(volleyError,new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getData();
                            }
                        });
                    }

                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // The token is read when Volley builds the body, so the latest stored value is
                // sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",userId==null?"":userId);
                token=getSharedPreferences().getString("token","");
                params.put("token",token);
                return GeneralUtility.filterParams(params);
            }
        };
        // The tag is what onStop uses to cancel this request; onRestart then sends it again.
        jsonRequest.setTag(logTag);
        // A 30 second timeout with Volley's default retry count and backoff multiplier.
        jsonRequest.setRetryPolicy(
                new DefaultRetryPolicy(30000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // The balance request that onStop cancelled is sent again.
        if (balancesPending) {
            getData();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);
        }
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN acts. Every event returns true and is consumed, so a single press opens
        // the target on the first touch.
        if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
        {
            // workPassLayout is registered too, but its id matches none of the checks below, so
            // its touches are consumed and nothing happens.
            if(view.getId()==R.id.workpass)
            {
                // Request 100 returns user_name and user_id extras, which onActivityResult reads.
                Intent intent=new Intent(this,WorkPassForLeave.class);
                startActivityForResult(intent,100);
            }
            if(view.getId()==R.id.add_leave)
            {
                System.out.println("Data "+leaveEntries.size());
                // Request 200 returns one leave entry, or several under multiple_leaves, as a JSON
                // string extra.
                Intent intent=new Intent(this,LeaveMultiDayEnteryForm.class);
                startActivityForResult(intent,200);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
            if(view.getId() == R.id.save)
            {
                // postData reads and checks the fields before any upload begins.
                postData();
            }

            if(view.getId()==R.id.attachment)
            {
                // The choice is matched by its label text, so a label must be renamed in both
                // places.
                final CharSequence[] items = {"Camera", "Gallery", "Cancel"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(LeaveEnteryActivity.this);
                builder.setTitle("Documents");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Camera")) {
                            takepictures();

                        } else if (items[item].equals("Gallery")) {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, 400);

                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }

        }

        return true;
    }
    // to take pictures from camera
    public void takepictures() {

        // An empty file is created in the external storage root, named by the current time in
        // milliseconds, for the camera app to write into.
        File file = new File(Environment.getExternalStoragePublicDirectory(""),System.currentTimeMillis()+".jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Passed as EXTRA_OUTPUT, this gives a file Uri, so the camera writes the full-size image
        // to this path instead of returning a thumbnail.
        Uri outputFileUri = Uri.fromFile(file);
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        startActivityForResult(intent,300);
        // Recorded right after launch; request 300 later reads only this path, because the camera
        // result carries no data.
        photoPath = file.getAbsolutePath();

    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user id is taken only when a user_name extra is present.
        if(requestCode==100&&resultCode== RESULT_OK)
        {
            if(data.getStringExtra("user_name")!=null)
            {
                workPassField.setText(data.getStringExtra("user_name"));
                selectedUserId =data.getStringExtra("user_id");
            }
        }
        if(requestCode==200&&resultCode==RESULT_OK)
        {
            try {
                // The extra holds either one entry, or an object whose multiple_leaves array holds
                // several.
                JSONObject object = new JSONObject(data.getStringExtra("jsonObject"));
                if(!object.has("multiple_leaves")) {
                    // user_name is added so the list row can show the employee name.
                    object.put("user_name",sharedPreferences.getString("name",""));
                    leaveEntries.add(object);
                    try {
                        // Entries of 1 and 0.5 days give a total of 1.5, shown as "1.5 Day Leave".
                        totalLeaveDays += object.getDouble("leave_count");
                        System.out.println("Dta count "+totalLeaveDays);
                        totalLeaveView.setText(String.valueOf(totalLeaveDays)+" Day Leave");
                        // The remark copies leave_date, leave_id and the remark, and stores day_id
                        // under the key leave_day; this list, not leaveEntries, is what is sent to
                        // the server.
                        JSONObject remarkObj=new JSONObject();
                        remarkObj.put("leave_date",object.getString("leave_date"));
                        remarkObj.put("leave_day",object.getString("day_id"));
                        remarkObj.put("leave_id",object.getString("leave_id"));
                        remarkObj.put("remark",object.getString("remark"));
                        leaveRemarks.add(remarkObj);
                        // Set here, in the multi-day branch and on a deletion, from the list's size.
                        entryCount = leaveEntries.size();
                        setLeaveList();
                    } catch (JSONException e) {
                        sendJsonErrorToServer(logTag,object.toString(),e.toString());
                        e.printStackTrace();
                    }
                }else {
                    // Each array item becomes its own entry and remark; the total label and list
                    // are refreshed once after the loop.
                    JSONArray array=object.getJSONArray("multiple_leaves");
                    for (int i = 0; i <array.length() ; i++) {
                        JSONObject obj=array.getJSONObject(i);
                        obj.put("user_name",sharedPreferences.getString("name",""));
                        leaveEntries.add(obj);
                        try {
                            totalLeaveDays += obj.getDouble("leave_count");
                            System.out.println("Dta count "+totalLeaveDays);
                            JSONObject remarkObj=new JSONObject();
                            remarkObj.put("leave_date",obj.getString("leave_date"));
                            remarkObj.put("leave_day",obj.getString("day_id"));
                            remarkObj.put("leave_id",obj.getString("leave_id"));
                            // Left blank here; doInBackground writes the reason text into every
                            // remark before upload.
                            remarkObj.put("remark","");
                            leaveRemarks.add(remarkObj);
                        } catch (JSONException e) {
                            sendJsonErrorToServer(logTag,object.toString(),e.toString());
                            e.printStackTrace();
                        }
                    }
                    entryCount = leaveEntries.size();
                    totalLeaveView.setText(String.valueOf(totalLeaveDays)+" Day Leave");
                    setLeaveList();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (requestCode== 300 && resultCode == RESULT_OK) {
            // Parsing the plain path as a Uri makes the last path segment the file name, such as
            // "<millis>.jpg", which is shown on the attachment label.
            Uri uri = Uri.parse(photoPath);
            attachmentName= uri.getLastPathSegment();
            attachmentView.setText(attachmentName);
        }
        if (requestCode==400 && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            ConvertUriToFilePath convertUriToFilePath = new ConvertUriToFilePath();
            // The gallery result is a content Uri; it is turned into a filesystem path because
            // uploadImages opens the image as a File. A Uri with no path leaves no attachment, and
            // uploadImages then sends none.
            photoPath = convertUriToFilePath.getPathFromURI(this, selectedImage);
            attachmentName = photoPath == null ? "" : Uri.parse(photoPath).getLastPathSegment();
            attachmentView.setText(attachmentName);
        }
    }
    public void postData()
    {
        // Field values are copied on the UI thread so the background task and validateFields use
        // the same snapshot.
        contactNo=contactNoField.getText().toString();
        address=addressField.getText().toString();
        reason=reasonField.getText().toString();
        workPass=workPassField.getText().toString();
        if(validateFields())
        {
            // Runs the upload off the UI thread; there is no guard, so a second tap on save starts
            // a second upload.
            MyAsyncTask myTask=new MyAsyncTask();
            myTask.execute(new Void[0]);
        }
    }
    /**
     * Raw AsyncTask: the progress dialog opens before the upload, and the reply is handled on the
     * UI thread after it.
     */
    class MyAsyncTask extends AsyncTask{
        String response;
        @Override
        protected void onPreExecute() {
            showProgressDialog("Please wait...Loading data");
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            // Every remark, including those from single entries, ends up holding the reason
            // field's current text.
            for (int i = 0; i <leaveRemarks.size() ; i++) {
                try {
                    leaveRemarks.get(i).put("remark",reasonField.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // String.valueOf on the list gives ArrayList's text form, so two remarks become
            // "[{...}, {...}]", which is valid JSON. selectedUserId fills uploadImages' workPass
            // parameter, and photoPath its imageUri.
            response=uploadImages(String.valueOf(leaveRemarks),appDate,String.valueOf(totalLeaveDays),contactNo,address,reason,selectedUserId,photoPath);
            return response;
        }
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                cancelProgressDialog();
                // Any parse failure, including no response at all, lands in the catch below; it
                // shows the failure and the form stays open.
                JSONObject jObj = new JSONObject(response);
                String resCode = jObj.getString("res_code");
                String resMessage = jObj.getString("res_msg");
                // On success it opens the dashboard and finishes this form; other codes leave the
                // form open.
                if (resCode.equalsIgnoreCase("1")) {
                    Toast.makeText(LeaveEnteryActivity.this,"Leave Added Successfully.",Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(LeaveEnteryActivity.this,NewDashboardActivity.class));
                    finish();

                }else if(resCode.equals("3"))
                {
                    Toast.makeText(LeaveEnteryActivity.this,resMessage,Toast.LENGTH_SHORT).show();
                    Intent sessionLogout=new Intent("ACTION_SESSION_EXPIRED");
                    sendBroadcast(sessionLogout);
                    Intent intent=new Intent(LeaveEnteryActivity.this,EnterCpin.class);
                    startActivity(intent);
                }else if(resCode.equalsIgnoreCase("0")){
                    Toast.makeText(LeaveEnteryActivity.this,resMessage, Toast.LENGTH_SHORT).show();
                }else{
                    GeneralUtility.l("Response "+response);
                    Toast.makeText(LeaveEnteryActivity.this,response, Toast.LENGTH_SHORT).show();
                }


            } catch (Exception e) {
                // Covers a null or non-JSON reply as well as a missing res_code or res_msg.
                Toast.makeText(LeaveEnteryActivity.this,"Data uploading failed",Toast.LENGTH_SHORT).show();
                Crashlytics.logException(e);
                e.printStackTrace();
            }

        }
    }
    private  boolean validateFields()
    {
        boolean mValid=true;
       // The checks run in order and only the first failure is reported. Because the values come
       // from getText().toString(), the null tests never fire, and the real test is emptiness.
       if(entryCount==0)
        {
            Toast.makeText(this,"Click On Add Leave Button and Add Leave.",Toast.LENGTH_SHORT).show();
            mValid = false;
        }
        else if (reason == null | TextUtils.isEmpty(reason)) {
            String requiredMsg = "Enter Leave Reason";
            reasonField.requestFocus();
            reasonLayout.setError(requiredMsg);
            mValid = false;
        }
        else if (workPass == null | TextUtils.isEmpty(workPass)) {
            String requiredMsg = "Select WorkPass For Leave";
            workPassField.requestFocus();
            // The error is set on the EditText itself, while the reason error goes on its
            // TextInputLayout.
            workPassField.setError(requiredMsg);
            mValid = false;
        }
        return mValid;
    }
    /**
     * Blocking multipart POST, so it must run off the UI thread. Each text value becomes a
     * StringBody part; a null address, reason or workPass is sent as "0". The result is the
     * serverResponse field, which is assigned only when the reply has an entity.
     */
    public String uploadImages(final String leaveDetails, final String date, final String totalDays, final String contactNo, String address, String reason, String workPass, final String imageUri) {
        try {
            String url = mainUrl+"/app/api.php?s=hrm_leave_entry";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            MultipartEntity reqEntity = new MultipartEntity();
            // Qualified with the outer instance because the local StringBody named userId hides
            // the field.
            StringBody userId = new StringBody(LeaveEnteryActivity.this.userId);
            // The token comes from the base class at upload time, not from the value getData
            // cached.
            StringBody token = new StringBody(getToken());
            StringBody leaveDetail = new StringBody(leaveDetails);
            StringBody appDate = new StringBody(date);
            StringBody totalDay = new StringBody(totalDays);
            StringBody contact = new StringBody(contactNo);
            if(address==null)
            {
                address="0";
            }
            StringBody addre = new StringBody(address);
            if(reason==null)
            {
                reason="0";
            }
            StringBody rea = new StringBody(reason);
            if(workPass==null)
            {
                workPass="0";
            }
            StringBody pass = new StringBody(workPass);
            reqEntity.addPart("user_id", userId);
            reqEntity.addPart("token", token);
            reqEntity.addPart("leave_detail", leaveDetail);
            reqEntity.addPart("app_date", appDate);
            reqEntity.addPart("total_day", totalDay);
            reqEntity.addPart("leave_contact_no", contact);
            reqEntity.addPart("leave_address", addre);
            reqEntity.addPart("leave_reason", rea);
            reqEntity.addPart("employee_id_passed_on", pass);

            // The image is decoded, rotated and downsampled, then written at JPEG quality 100 to
            // a copy under the same name in the cache directory. The copy is attached as
            // file_name; the source file is left as it is.
            if (imageUri != null) {
                // imageUri here is a filesystem path, not a Uri string.
                File file = new File(imageUri);
                Bitmap bitmap = get_Picture_bitmap(file);
                // A fresh millisecond-named folder keeps the original file name without colliding
                // with earlier copies.
                file = new File(getCacheDir(), System.currentTimeMillis() + "/" + file.getName());
                file.getParentFile().mkdirs();
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                // flush the compressed image to the file before it is uploaded
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileBody bin = new FileBody(file);
                reqEntity.addPart("file_name", bin);
            }

            httppost.setEntity(reqEntity);
            HttpResponse response = null;
            try {
                // Network and protocol failures are only printed; the method then returns
                // serverResponse as it already stood.
                response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    // EntityUtils reads the whole body into a string.
                    serverResponse = "" + (EntityUtils.toString(resEntity)).toString();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return serverResponse;
    }

    /**
     * Picks inSampleSize from the file size in thousands of bytes: up to 251 gives 1, 252 to 1499
     * gives 2, 1500 to 4499 gives 4, 4500 to 8000 gives 8, and above that 16. For example,
     * 2,000,000 bytes is 2000, so sample 4 decodes at a quarter of each dimension. The decoded
     * bitmap is then rotated to match its EXIF orientation.
     */
    public Bitmap get_Picture_bitmap(File fi) {
        Matrix matrix = new Matrix();
        Bitmap bitmap = null;
        long size = getFileSize(fi)/1000;
        int sample;
        if (size > 251 && size < 1500) {
            sample = 2;
        } else if (size >= 1500 && size < 4500) {
            sample = 4;
        } else if (size >= 4500 && size <= 8000) {
            sample = 8;
        } else if (size > 8000) {
            sample = 16;
        } else {
            sample = 1;
        }

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inSampleSize = sample;                   //sample rate ...1,2,4,8,16

        // With inSampleSize set, the decoder skips pixels as it reads, so the full image is never
        // held in memory.
        Bitmap bmp = BitmapFactory.decodeFile(fi.getAbsolutePath(), bmpFactoryOptions);

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(fi.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Missing orientation data counts as normal, which leaves the matrix without rotation.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                matrix.postRotate(0);
        }
        if (fi != null) {
            // A new bitmap is drawn through the rotation matrix with filtering on; for 90 and 270
            // the width and height swap.
            bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, true);
        }

        return bitmap;
    }

    /**
     * Returns the length of a plain file, 0 for null or a missing path, and for a directory the
     * summed lengths of everything under it, walked breadth-first with a queue.
     */
    public long getFileSize(File f) {
        if (f == null) {
            return 0;
        }
        long size = 0;
        if (f.exists()) {
            if (f.isDirectory()) {
                List<File> dirs = new LinkedList<File>();
                dirs.add(f);
                while (!dirs.isEmpty()) {
                    // Taking from the front of the list makes the walk breadth-first;
                    // subdirectories are added at the back.
                    File dir = dirs.remove(0);
                    if (!dir.exists())
                        continue;
                    {
                        File[] listFiles = dir.listFiles();
                        if ((listFiles == null) || (listFiles.length == 0))
                            continue;
                        for (File child : listFiles) {
                            // Every child's length is added, and subdirectories are queued so
                            // their contents are counted as well.
                            size += child.length();
                            if (child.isDirectory())
                                dirs.add(child);
                        }
                    }
                }
            } else {
                size = f.length();
            }
        } else {
            size = 0;
        }
        return size;
    }
    public void setData()
    {
        // A new adapter is set on each call; the list scrolls horizontally.
        RecyclerviewAdapterLeaveBalence adapter=new RecyclerviewAdapterLeaveBalence(this,leaveBalances);
        balanceRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        balanceRecycler.setLayoutManager(linearLayoutManager);
        balanceRecycler.setAdapter(adapter);
    }
    public void setLeaveList()
    {
        // Rebuilds the adapter over the shared leaveEntries list, so each add shows the whole list
        // again.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        leaveRecycler.setLayoutManager(linearLayoutManager);
        leaveRecycler.setVisibility(View.VISIBLE);
        leaveRecycler.setHasFixedSize(true);
        CommonRecyclerViewAdapter<JSONObject> leaveadapter=new CommonRecyclerViewAdapter<JSONObject>(this,leaveEntries,R.layout.layout_for_entered_leave_recyclerview_list) {
            @Override
            public void onPostBindViewHolder(final ViewHolder holder, final JSONObject object) {
                try {
                    // Rows read the keys date, user_name, type and day; an entry missing any of
                    // them is reported with sendJsonErrorToServer and its row is left partly
                    // filled.
                    holder.setViewText(R.id.date,object.getString("date"));
                    holder.setViewText(R.id.emp_name,object.getString("user_name"));
                    holder.setViewText(R.id.leave_type,object.getString("type"));
                    holder.setViewText(R.id.day_type,object.getString("day"));
                    ImageView deleteleave=(ImageView)holder.getView(R.id.delete);
                    deleteleave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Both lists drop the same position. getAdapterPosition stays the
                                // same until notifyDataSetChanged runs, so the second removal hits
                                // the matching remark. Deleting a 0.5-day entry from 1.5 leaves
                                // 1.0.
                                leaveEntries.remove(holder.getAdapterPosition());
                                leaveRemarks.remove(holder.getAdapterPosition());
                                entryCount = leaveEntries.size();
                                totalLeaveDays =totalLeaveDays-object.getDouble("leave_count");
                                totalLeaveView.setText(String.valueOf(totalLeaveDays)+" Day Leave");
                            } catch (JSONException e) {
                                sendJsonErrorToServer(logTag,object.toString(),e.toString());
                                e.printStackTrace();
                            }

                            // Runs even when the total update failed, so the removed row always
                            // disappears from view.
                            notifyDataSetChanged();
                        }
                    });
                } catch (JSONException e) {
                    sendJsonErrorToServer(logTag,object.toString(),e.toString());
                    e.printStackTrace();
                }
            }
        };
        // Row taps do nothing; only the delete icon acts.
        leaveadapter.setOnItemClickListener(new CommonRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

            }
        });
        leaveRecycler.setAdapter(leaveadapter);
    }
    /**
     * Turns a gallery Uri into a filesystem path, so the image can be opened as a File for upload.
     */
    static class ConvertUriToFilePath {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public  String getPathFromURI(final Context context, final Uri uri) {
            final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            Uri contentUri = null;
            // Document Uris (KITKAT and later) are resolved through their providers
            if (needToCheckUri && DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    // A document id of the form "primary:Pictures/a.jpg" maps to the external
                    // storage directory plus "/Pictures/a.jpg"; ids for other volumes fall through
                    // and return null.
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if (isDownloadsDocument(uri)) {
                    // The download document id must parse as a long; it is appended to the public
                    // downloads Uri, and that row's _data is read.
                    final String id = DocumentsContract.getDocumentId(uri);
                    return getDataColumn(context,
                            ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)),
                            null, null);
                } else if (isMediaDocument(uri)) {
                    // An id such as "image:42" selects the images table and queries _id=42; a type
                    // other than image, video or audio leaves contentUri null for the query.
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // A file Uri already holds the path.
                return uri.getPath();
            }

            return null;
        }
        /**
         * Returns _data from the first matching row, or null if there is no row or the provider
         * gives no _data column. The cursor is closed on every path.
         */
        public String getDataColumn(Context context, Uri uri, String selection,
                                           String[] selectionArgs) {

            Cursor cursor = null;
            final String column = "_data";
            final String[] projection = { column };
            try {
                // Only the _data column is asked for, with no sort order.
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int index = cursor.getColumnIndex(column);
                    return index < 0 ? null : cursor.getString(index);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return null;
        }

        /**
         * @param uri
         *            The Uri to check.
         * @return Whether the Uri authority is ExternalStorageProvider.
         */
        public boolean isExternalStorageDocument(Uri uri) {
            return "com.android.externalstorage.documents".equals(uri.getAuthority());
        }

        /**
         * @param uri
         *            The Uri to check.
         * @return Whether the Uri authority is DownloadsProvider.
         */
        public boolean isDownloadsDocument(Uri uri) {
            return "com.android.providers.downloads.documents".equals(uri.getAuthority());
        }

        /**
         * @param uri
         *            The Uri to check.
         * @return Whether the Uri authority is MediaProvider.
         */
        public boolean isMediaDocument(Uri uri) {
            return "com.android.providers.media.documents".equals(uri.getAuthority());
        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after super, while the activity is finishing.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
