/*
 * Collects a new task (title, description, assignees, begin, end and lead date-times, and attached
 * files) and posts it as one multipart request. Touches on the assignee row and the date rows open
 * a user picker or date dialogs. Activity results for requests 100, 200 and 400 fill
 * selectedIdList, nameList and the images list. The save touch runs postData, which converts the
 * shown dates to the API format, validates the input and starts MyAsyncTask to upload in the
 * background. The server's res_code then decides whether the screen closes, shows a message, or
 * broadcasts a session expiry and starts EnterCpin.
 */
package com.melrarix.concorderp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.Images_Adapter;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.utility_classes.ConvertUriToFilePath;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own touches for the assignee, date and save views; onTouch consumes every event
 * those views receive.
 */
public class TaskAddEntryActivity2 extends CommonBaseActivity implements View.OnTouchListener {
    LinearLayout assignLayout;
    LinearLayout beginOnLayout;
    LinearLayout endOnLayout;
    LinearLayout leadOnLayout;
    TextView beginDateText;
    TextView endDateText;
    TextView leadDateText;
    TextView saveButton;
    TextView titleText;
    TagView tagView;
    NestedScrollView scrollView;
    CustomLayoutForTouch amountLayout;
    String tempValue =null;
    EditText descriptionEdit;
    EditText titleEdit;
    /**
     * Each holds the raw text of its date view once postData reads it, then is overwritten with
     * the yyyy-MM-dd HH:mm form if that text parses; uploadImages sends whatever value is left.
     */
    String beginOn=null,endOn=null,leadOn=null;
    /**
     * Comma-joined user ids from the picker, sent unchanged as task_users; selectedIdList and
     * nameList hold the same selection split on commas and are passed back to the picker when it
     * reopens.
     */
    String selectedIds;
    ArrayList<String> selectedIdList;
    ArrayList<String> nameList;
    String jsonArray;
    /**
     * Assigned only in onResume, which runs before any touch reaches onTouch, where the picker's
     * token is read from it.
     */
    SharedPreferences sharedPrefs;
    // for Dates Selection
    private int mYear, mMonth, mDay,hour,minute;
    /**
     * Tag used in onStop to cancel this activity's entries in the application's request queue.
     */
    String className = getClass().getSimpleName();
    String userId,mainUrl="";
    /**
     * Created once with the activity and never moved, so the date dialogs open on that day and
     * every picked date carries the hour and minute of that moment.
     */
    final Calendar calendar = Calendar.getInstance();
    /**
     * The date views show displayDateFormat and the server receives apiDateFormat; postData
     * converts one to the other.
     */
    SimpleDateFormat apiDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
    SimpleDateFormat displayDateFormat=new SimpleDateFormat("dd-MM-yyyy HH:mm");
    Date beginDate,leadDate,endDate;
    TextInputLayout titleLayout,descriptionLayout;

    // for uploading description
    String description;
    // for Documents Attachment
    private View attach_document;
    /**
     * Paths of attachments in the order they were added; created on the first attachment and
     * handed to imagesAdapter after each add.
     */
    private ArrayList<String> images;
    private Images_Adapter imagesAdapter;
    private RecyclerView recyclerView;
    String title,token="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_for_add_task2);

       // init xml
        assignLayout = findViewById(R.id.assign);
        beginOnLayout = findViewById(R.id.begin_on);
        endOnLayout = findViewById(R.id.end_on);
        leadOnLayout = findViewById(R.id.lead_on);

        beginDateText = findViewById(R.id.statrdate);
        endDateText = findViewById(R.id.end_date);
        leadDateText = findViewById(R.id.lead_date);

        saveButton = findViewById(R.id.save);
        titleEdit = findViewById(R.id.title);
        tagView = findViewById(R.id.tag_group);
        scrollView = findViewById(R.id.scroll);
        amountLayout = findViewById(R.id.ammountdebitcredit);
        titleText = findViewById(R.id.title_main);
        titleText.setText(getString(R.string.assign_to));
        descriptionEdit = findViewById(R.id.description);
        descriptionLayout = findViewById(R.id.edit_description);
        titleLayout = findViewById(R.id.edit_title);
        // for Attaching documents
        attach_document=findViewById(R.id.attach_document);
        recyclerView=findViewById(R.id.recyclerView);
        // The adapter starts with no list and receives images through updateList once something is
        // attached.
        imagesAdapter= new Images_Adapter(this,null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        recyclerView.setAdapter(imagesAdapter);
        attach_document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the storage permission no chooser is shown, only a toast asking the user
                // to grant it in settings.
                if (ActivityCompat.checkSelfPermission(TaskAddEntryActivity2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(TaskAddEntryActivity2.this, "This Operation Need Permission for Reading External storage\n Go to settings and give permission", Toast.LENGTH_LONG).show();
                    return;
                }

                // Options are matched by their text, so these labels and the checks below must
                // stay identical.
                final CharSequence[] options = {"Camera", "Others", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(TaskAddEntryActivity2.this);
                builder.setTitle("Documents");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        if (options[item].equals("Camera")) {
                            takepictures();
                        } else if (options[item].equals("Others")) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            // Any MIME type is accepted; the result arrives in onActivityResult
                            // under request 400.
                            startActivityForResult(intent, 400);
                        } else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }

                    }
                });
                builder.show();
            }
        });
        // All five views share onTouch, which tells them apart by view id.
        amountLayout.setOnTouchListener(this);
        beginOnLayout.setOnTouchListener(this);
        endOnLayout.setOnTouchListener(this);
        leadOnLayout.setOnTouchListener(this);
        saveButton.setOnTouchListener(this);

        // Getting data from SharedPreferences
        mainUrl= getSharedPreferences().getString("main_url","");
        userId= getSharedPreferences().getString("user_id","");
        // The token is read only here; onResume refreshes mainUrl and userId but not token, and
        // uploadImages sends this value.
        token = getSharedPreferences().getString("token","");
        // ON Pressing Back key
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Opens CaptureImageActivity with the front camera requested; its file_path result is handled
     * under request 200.
     */
    public void takepictures(){
        Intent intent=new Intent(this, CaptureImageActivity.class);
        intent.putExtra("CAMERA_FACING",Camera.CameraInfo.CAMERA_FACING_FRONT);
        startActivityForResult(intent,200);
    }
    @Override
    protected void onResume() {
        super.onResume();

        sharedPrefs=getSharedPreferences(getString(R.string.my_shared_prefs),MODE_PRIVATE);
        mainUrl= getSharedPreferences().getString("main_url","");
        userId= getSharedPreferences().getString("user_id","");
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Work happens only on ACTION_DOWN, so a tap acts once, on the press; the method returns
        // true for every event, so these views consume all touches.
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                 if (view.getId() ==R.id.ammountdebitcredit){
                     // Opens the multi-select user list, which loads users from the
                     // fill_company_users endpoint with user_id and token; the current names and
                     // ids are passed comma-joined so it can preselect them, and the answer
                     // returns as request 100.
                     Intent intent=new Intent(TaskAddEntryActivity2.this, CommonSelectedList.class);
                     HashMap<String,String> params=new HashMap<>();
                     params.put("user_id",userId);
                     params.put("token",sharedPrefs.getString("token",""));
                     intent.putExtra("api",mainUrl+"/app/api.php?s=fill_company_users");
                     intent.putExtra("params",params);
                     intent.putExtra("id_key","id");
                     intent.putExtra("ismulti",true);
                     intent.putExtra("id_name","name");
                     if (nameList != null && nameList.size() != 0) {
                         intent.putExtra("names",TextUtils.join(",",nameList));
                     }
                     if (selectedIdList != null && selectedIdList.size() != 0) {
                         intent.putExtra("ids",TextUtils.join(",",selectedIdList));
                     }
                     intent.putExtra("title","User list");
                     startActivityForResult(intent,100);

                 }
                 // Each of the three date rows repeats this: the dialog opens on the day held by
                 // calendar, and the chosen day is shown with the fixed hour and minute from
                 // calendar.
                 if (view.getId() == R.id.begin_on){

                     // Get Current Date
                     mYear = calendar.get(Calendar.YEAR);
                     mMonth = calendar.get(Calendar.MONTH);
                     mDay = calendar.get(Calendar.DAY_OF_MONTH);
                     hour = calendar.get(Calendar.HOUR_OF_DAY);
                     minute = calendar.get(Calendar.MINUTE);
                     DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                             new DatePickerDialog.OnDateSetListener() {
                                 @Override
                                 public void onDateSet(DatePicker datepicker, int year,
                                                       int month, int day) {
                                     // DatePicker months are zero-based, hence month+1; nothing is
                                     // zero-padded, so day 5 of the third month at 9:07 shows as
                                     // 5-3-(year) 9:7, which displayDateFormat still parses in
                                     // postData.
                                     beginDateText.setText(day+"-"+(month+1)+"-"+year+" "+hour+":"+minute);
                                 }
                             }, mYear, mMonth, mDay);
                     // Subtracting one second keeps today selectable while barring earlier days.
                     datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                     datePickerDialog.show();
                 }
                  if (view.getId() == R.id.end_on){

                      // Get Current Date
                      mYear = calendar.get(Calendar.YEAR);
                      mMonth = calendar.get(Calendar.MONTH);
                      mDay = calendar.get(Calendar.DAY_OF_MONTH);
                      hour = calendar.get(Calendar.HOUR_OF_DAY);
                      minute = calendar.get(Calendar.MINUTE);
                      DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                              new DatePickerDialog.OnDateSetListener() {
                                  @Override
                                  public void onDateSet(DatePicker datepicker, int year,
                                                        int month, int day) {
                                      endDateText.setText(day+"-"+(month+1)+"-"+year+" "+hour+":"+minute);
                                  }
                              }, mYear, mMonth, mDay);
                      datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                      datePickerDialog.show();
                  }
                  if (view.getId() == R.id.lead_on){

                      // Get Current Date
                      mYear = calendar.get(Calendar.YEAR);
                      mMonth = calendar.get(Calendar.MONTH);
                      mDay = calendar.get(Calendar.DAY_OF_MONTH);
                      hour = calendar.get(Calendar.HOUR_OF_DAY);
                      minute = calendar.get(Calendar.MINUTE);
                      DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                              new DatePickerDialog.OnDateSetListener() {
                                  @Override
                                  public void onDateSet(DatePicker datepicker, int year,
                                                        int month, int day) {
                                      leadDateText.setText(day+"-"+(month+1)+"-"+year+" "+hour+":"+minute);
                                  }
                              }, mYear, mMonth, mDay);
                      datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                      datePickerDialog.show();
                  }
                  if (view.getId() == R.id.save){
                      // Reading the fields, converting the dates, validation and upload all start
                      // from here.
                      postData();
                  }
        }

        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 carries the picker's comma-joined id and name strings.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            selectedIds = data.getStringExtra("id");
            // Splitting on commas gives ids and names as parallel lists; a selection of three
            // users yields three entries in each.
            selectedIdList = new ArrayList<>(Arrays.asList(selectedIds.split(",")));
            nameList = new ArrayList<>(Arrays.asList(data.getStringExtra("name").split(",")));
            jsonArray = data.getStringExtra("json_array");
            // Tags are rebuilt from scratch so the view shows only the newest selection.
            tagView.removeAll();
            // With more than five names the scroll area is fixed at 200 pixels high, so the tags
            // scroll instead of the area growing.
            if (nameList.size()>5){
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,200); // Width , height
                scrollView.setLayoutParams(layoutParams);
            }
            // When the names include "0" no tags are drawn, although the selection is still
            // stored.
            if (!nameList.contains("0")) {
                for (int i = 0; i < nameList.size(); i++) {
                    Tag tag = new Tag(nameList.get(i));
                    tag.layoutColor = getResources().getColor(R.color.colorGrey);
                    tag.tagTextSize = 10f;
                    tag.tagTextColor = getResources().getColor(R.color.tagtextcolor);
                    tag.deleteIndicatorColor = getResources().getColor(R.color.tagtextcolor);
                    tag.isDeletable = false;
                    tagView.addTag(tag);
                }
            }
        }
        // Request 200 is the capture screen; only its file_path extra is used, and a missing path
        // shows a toast instead of adding anything.
        if (requestCode == 200 && data != null) {
            if (data.getStringExtra("file_path") != null) {
                if (images == null)
                    images = new ArrayList<>();
                images.add(data.getStringExtra("file_path"));

                if (imagesAdapter != null) {
                    imagesAdapter.updateList(images);
                }
            } else {
                Toast.makeText(TaskAddEntryActivity2.this, "File not found", Toast.LENGTH_SHORT).show();
            }
        }
        // data is null when the picker is cancelled
        if (requestCode == 400 && data != null) {
            // Resolves the picked content URI to a file path; a null result shows a toast and
            // attaches nothing.
            String filePath = ConvertUriToFilePath.getPathFromURI(TaskAddEntryActivity2.this, data.getData());
            // A path ending in jpg, png or jpeg (case-sensitive) is re-encoded into a cache copy;
            // other files, and images whose re-encoding fails, are attached from the picked path.
            if (filePath != null) {
                // creating bitmap from path
                if (filePath != null && filePath.endsWith("jpg") | filePath.endsWith("png") | filePath.endsWith("jpeg")) {
                    try {
                        File f = new File(filePath);
                        // The bitmap returned by decodeAndResizeFile is written as a JPEG at
                        // quality 100 to a copy in the cache directory, under the picked file's
                        // name, and that copy is attached. The picked file is left untouched.
                        Bitmap bm = decodeAndResizeFile(f);
                        if (bm != null) {
                            // A fresh subdirectory named by the current time keeps copies of
                            // same-named files from overwriting each other.
                            File out = new File(getCacheDir(), System.currentTimeMillis() + "/" + f.getName());
                            out.getParentFile().mkdirs();
                            OutputStream outStream = null;
                            outStream = new BufferedOutputStream(new FileOutputStream(out));
                            boolean written = bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                            outStream.close();
                            // If compression reports failure, the original path is kept.
                            if (written) {
                                filePath = out.getAbsolutePath();
                            }
                        } else {
                            // After this toast the original path is still attached below.
                            Toast.makeText(TaskAddEntryActivity2.this, "File not found on ur System. Please clear cache", Toast.LENGTH_SHORT).show();

                        }
                    } catch (FileNotFoundException e) {
                        // Errors here are only logged, and the original path is attached.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Every resolved path reaches this point, whether re-encoded, left as picked, or
                // not an image at all.
                if (images == null)
                    images = new ArrayList<>();
                images.add(filePath);

                if (imagesAdapter != null) {
                    imagesAdapter.updateList(images);
                }
            } else {
                Toast.makeText(TaskAddEntryActivity2.this, "File not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the task synchronously and returns the response body, or "" when there is no body or
     * any exception occurs; it does network I/O, so it is called only from
     * MyAsyncTask.doInBackground.
     */
    public String uploadImages() {
        try {
            String url = mainUrl + "/app/api.php?s=app_task_master";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);
            MultipartEntity entityForPost = new MultipartEntity();
            entityForPost.addPart("user_id", new StringBody(userId));
            entityForPost.addPart("main_url", new StringBody(mainUrl));
            entityForPost.addPart("token", new StringBody(token));
            // selectedIds is the raw comma-joined string from the picker.
            entityForPost.addPart("task_users", new StringBody(selectedIds));
            entityForPost.addPart("title", new StringBody(title));
            entityForPost.addPart("desc", new StringBody(description));
            // The dates are in apiDateFormat only if postData parsed them; otherwise they hold
            // whatever postData left.
            entityForPost.addPart("beginon", new StringBody(beginOn));
            entityForPost.addPart("endon", new StringBody(endOn));
            entityForPost.addPart("leadon", new StringBody(leadOn));
            // Entries whose file is missing or empty are skipped silently; the rest go as repeated
            // file_to_upload[] parts in list order.
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    File imag = new File(images.get(i));
                    if (imag.exists() && imag.length() > 0) {
                        entityForPost.addPart("file_to_upload[]", new FileBody(imag));
                    }
                }
            }
            postRequest.setEntity(entityForPost);

            HttpResponse response;
            try {
                response = httpClient.execute(postRequest);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    return EntityUtils.toString(resEntity);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs the upload off the main thread, with a progress dialog open from onPreExecute until
     * onPostExecute.
     */
    class MyAsyncTask extends AsyncTask<Void,Void,String> {
        String response;
        @Override
        protected String doInBackground(Void... voids) {
            response=uploadImages();
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            cancelProgressDialog();
            // The "" returned by a failed upload is not null; it fails to parse and ends in the
            // JSONException branch below.
            if (response!=null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both keys are required: a reply without res_msg throws here and shows the
                    // failure toast even when res_code is 1.
                    String resCode = jsonObject.getString("res_code");
                    String msg=jsonObject.getString("res_msg");
                    // Code 1 closes the screen; any code other than 1, 0 or 3 only dismisses the
                    // progress dialog.
                    if (resCode.equals("1")){
                        OfflineEntries.getAppDatabase(TaskAddEntryActivity2.this);

                        TaskAddEntryActivity2.this.finish();
                    }
                    else if (resCode.equals("0")){
                        Toast.makeText(TaskAddEntryActivity2.this,msg,Toast.LENGTH_SHORT).show();
                    }
                    else if (resCode.equals("3")){
                        Toast.makeText(TaskAddEntryActivity2.this,msg,Toast.LENGTH_SHORT).show();
                        // Code 3 notifies receivers of ACTION_SESSION_EXPIRED, then starts
                        // EnterCpin on top of this screen.
                        Intent intent=new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        intent=new Intent(TaskAddEntryActivity2.this,EnterCpin.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    Toast.makeText(TaskAddEntryActivity2.this,"Data uploading failed",Toast.LENGTH_SHORT).show();
                    cancelProgressDialog();
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(TaskAddEntryActivity2.this,"Data uploading failed",Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }




    }
    /**
     * Refreshes title and description, then converts the date texts in the order begin, end, lead;
     * the first text that fails to parse stops the conversion, leaving that field as its raw text
     * and the later ones unchanged. With begin and end chosen and an empty lead text, for example,
     * beginOn and endOn are converted, leadOn becomes "", and validateFields rejects it.
     */
    private void postData(){

        try {
            title = titleEdit.getText().toString();
            description = descriptionEdit.getText().toString();

            beginOn=beginDateText.getText().toString();
            beginDate=displayDateFormat.parse(beginOn);
            // For example, 5-3-(year) 9:7 becomes (year)-03-05 09:07.
            beginOn=apiDateFormat.format(beginDate);

            endOn=endDateText.getText().toString();
            endDate=displayDateFormat.parse(endOn);
            endOn=apiDateFormat.format(endDate);

            leadOn=leadDateText.getText().toString();
            leadDate=displayDateFormat.parse(leadOn);
            leadOn=apiDateFormat.format(leadDate);
            System.out.println("Date Formate "+beginOn+" "+endOn+" "+leadOn);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The upload starts only when every check passes.
        if (validateFields()) {
            new MyAsyncTask().execute();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels queued requests tagged with className; MyAsyncTask does not use that queue and
        // keeps running.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        }
    }

    /**
     * Checks in a fixed order (title, description, assignees, then the begin, end and lead dates)
     * and stops at the first gap, flagging it and returning false. Only presence is checked;
     * neither the order of the dates nor the attachments are.
     */
    private boolean validateFields() {

        if (title == null | TextUtils.isEmpty(title)) {
            titleEdit.requestFocus();
            titleEdit.setError(getString(R.string.enter_title));
            return false;
        }
        if (description == null | TextUtils.isEmpty(description)) {
            descriptionEdit.requestFocus();
            descriptionEdit.setError(getString(R.string.enter_description));
            return false;
        }

        // Assignees are checked through nameList, which is set only from a request-100 result.
        if (nameList == null || nameList.size() == 0) {
            Toast.makeText(TaskAddEntryActivity2.this, R.string.select_assign_to, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (beginOn == null | TextUtils.isEmpty(beginOn)) {
            beginDateText.requestFocus();
            Toast.makeText(TaskAddEntryActivity2.this, R.string.select_begin_date, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (endOn == null | TextUtils.isEmpty(endOn)) {
            endDateText.requestFocus();
            Toast.makeText(TaskAddEntryActivity2.this, R.string.select_end_date, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (leadOn == null | TextUtils.isEmpty(leadOn)) {
            leadDateText.requestFocus();
            Toast.makeText(TaskAddEntryActivity2.this, R.string.select_lead_date, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a slide once the activity finishes.
        overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
    }
}
