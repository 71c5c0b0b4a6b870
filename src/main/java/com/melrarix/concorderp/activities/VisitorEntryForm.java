/*
 * Records a visitor: it loads contact types into a horizontal list, gathers the visitor's details
 * and photo, and posts them as one multipart request. The form is prefilled from a "jsonObject"
 * extra for a known visitor, or given only the mobile number from a "mobile_no" extra. Touches
 * start a camera screen (request 100), a meeting-person picker (200) or an industry picker (300),
 * and onActivityResult stores what they return in fields. Submit reads the inputs into fields,
 * runs validateFields, then MyAsyncTask calls uploadImages off the main thread. Both server calls
 * branch on res_code: "1" is success, "0" shows the message, and "3" ends the session.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterVisitorType;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorEntryForm extends CommonBaseActivity implements View.OnTouchListener{
    private static final String TAG = "VisitorEntryForm";
    /**
     * uploadResponse holds the raw body of the last upload, or null if it failed; meetingPersonId
     * comes from the prefill JSON or the request-200 result.
     */
    String uploadResponse,meetingPersonId;
    String mainUrl,userId,token,lastFinYearId,lastCompanyId,lastSiteId,industryId;
    HashMap<String, String> requestParams;
    /**
     * Filled by checkVisitorEntry, but the adapter is built from the records array, not from this
     * list.
     */
    ArrayList<JSONObject> contactTypes;
    RecyclerView recyclerView;
    private TextView submit;
    private TextView title;
    private RelativeLayout toolbar;
    private CircleImageView visitorimage;
    private RelativeLayout cam;
    FrameLayout frameLayout;
    private ImageView backicon;
    JSONArray records;
    private LinearLayout layer;
    private TextInputEditText firstName,lastName,contact,comefrom,selectPerson,product_name;
    private TextInputEditText relationship,select_person,visitoraddress;
    /**
     * Static and public, so one value is shared by every instance of the form; validateFields and
     * uploadImages both read it, and it is sent as contact_type_id.
     */
    public static String type_id;
    private ImageButton addFiles;
    final Calendar calendar = Calendar.getInstance();
    private int mYear;
    private int mMonth;
    private int mDay;
    private int lastSelectedPosition = -1;
    RecyclerviewAdapterVisitorType visitorTypeAdapter;
    /**
     * Set only when a photo is taken here; if it stays null, uploadImages sends imagePath as a
     * name instead of a file.
     */
    File imageFile;
    /**
     * These strings are snapshots of the input fields, taken in saveData just before validation
     * and upload.
     */
    String imagePath,fullName,visitorName,visitorLastName,visitorMobile,visitorRelation,visitReason,addressValue;
    private TextInputLayout vfname,vlname,relation,mobile,add,type,address,person;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_entry_form);
        findViews();
    }

    private void findViews() {
        // The server base URL, session credentials and last chosen year, company and site are read
        // from shared preferences; each defaults to "" when missing.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        lastFinYearId = getSharedPreferences().getString("lastfinyearid", "");
        lastCompanyId = getSharedPreferences().getString("lastcompanyid", "");
        lastSiteId = getSharedPreferences().getString("lastsiteid", "");
        System.out.println("Id's "+ lastFinYearId+ "  "+ lastCompanyId+"   "+ lastSiteId);

        toolbar = findViewById(R.id.toolbar);
        backicon = findViewById(R.id.backicon);
        title = findViewById(R.id.title);
        visitorimage = findViewById(R.id.visitorimage);
        addFiles = findViewById(R.id.add_files);
        layer = findViewById(R.id.layer);
        vfname = findViewById(R.id.vfname);
        vlname = findViewById(R.id.vlname);
        relation = findViewById(R.id.relation);
        mobile = findViewById(R.id.mobile);
        add = findViewById(R.id.add);
        type = findViewById(R.id.type);
        person = findViewById(R.id.person);
        address = findViewById(R.id.address);
        recyclerView = findViewById(R.id.recyclerView);
        cam = findViewById(R.id.cam);
        frameLayout = findViewById(R.id.framlayout);
        firstName = findViewById(R.id.first_name);
        lastName = findViewById(R.id.last_name);
        contact = findViewById(R.id.contact);
        comefrom = findViewById(R.id.comefrom);
        selectPerson = findViewById(R.id.select_person);
        relationship = findViewById(R.id.relationship);
        select_person = findViewById(R.id.select_person);
        visitoraddress = findViewById(R.id.visitoraddress);
        product_name = findViewById(R.id.product_name);
        submit = findViewById(R.id.submit);

        // One shared onTouch handler serves all six views and tells them apart by view id.
        addFiles.setOnTouchListener(this);
        submit.setOnTouchListener(this);
        selectPerson.setOnTouchListener(this);
        backicon.setOnTouchListener(this);
        product_name.setOnTouchListener(this);
        frameLayout.setOnTouchListener(this);

        // The mobile number comes only from an intent extra, so the field cannot be edited.
        contact.setEnabled(false);

        // The contact-type request is queued before the extras are read, so its response may come
        // back after the prefill is done.
        checkVisitorEntry();

        // For a known visitor, the stored record fills the form, and its name and contact fields
        // are then locked. For example, a visitor_img of "abc.jpg" is loaded from mainUrl +
        // "/upload_vchrdoc/abc.jpg".
        if(getIntent().hasExtra("jsonObject")){
            System.out.println("Dataa---->"+getIntent().getStringExtra("jsonObject"));
            try {
                JSONObject object = new JSONObject(getIntent().getStringExtra("jsonObject"));
                firstName.setText(object.getString("fname"));
                lastName.setText(object.getString("lname"));
                contact.setText(object.getString("tel_mob"));
                comefrom.setText(object.getString("reason_for_coming"));
                relationship.setText(object.getString("relation"));
                visitoraddress.setText(object.getString("address_home"));
                selectPerson.setText(object.getString("employee_name"));
                Picasso.with(this).load(mainUrl+"/upload_vchrdoc/"+object.getString("visitor_img")).into(visitorimage);
                System.out.println("Path  "+ mainUrl+"/upload_vchrdoc/"+object.getString("visitor_img"));
                // Here imagePath is only the server-side file name, not a local path; with
                // imageFile still null, the upload sends it as img_name.
                imagePath = object.getString("visitor_img");
                meetingPersonId = object.getString("contact_person_id");

                firstName.setEnabled(false);
                lastName.setEnabled(false);
                contact.setEnabled(false);
            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }else if(getIntent().hasExtra("mobile_no")){
            contact.setText(getIntent().getStringExtra("mobile_no"));
        }
    }

    /**
     * Posts user_id and token to get_contact_type. On res_code "1" it copies each record into
     * contactTypes and binds the list. A network error shows a snackbar whose action calls this
     * method again.
     */
    private void checkVisitorEntry() {
        contactTypes = new ArrayList<>();
        requestParams = new HashMap<>();
        requestParams.put("user_id",userId);
        requestParams.put("token",token);
        String url = mainUrl + "/app/api.php?s=get_contact_type";
        // The dialog is closed on every outcome: success, a JSON parse failure and a network
        // error.
        showProgressDialog(getString(R.string.wait_loading_data));
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                cancelProgressDialog();
                try {
                    JSONObject responseJson = new JSONObject(response);
                    System.out.println("response printaaa "+ responseJson);
                    String responseCode = responseJson.getString("res_code");
                    String responseMsg = responseJson.getString("res_msg");

                    // res_code arrives as a string, so it is compared with equals. Any code other
                    // than "0", "1" or "3" does nothing apart from closing the dialog.
                    if (responseCode.equals("1")) {
                        records = responseJson.getJSONArray("records");
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject recordsJson = records.getJSONObject(i);
                            contactTypes.add(recordsJson);
                        }
                        setRecyclerView();
                    } else if (responseCode.equals("0")) {
                        Toast.makeText(VisitorEntryForm.this, responseMsg, Toast.LENGTH_SHORT).show();

                    } else if (responseCode.equals("3")) {
                        Toast.makeText(VisitorEntryForm.this, responseMsg, Toast.LENGTH_SHORT).show();
                        // Session expiry: the ACTION_SESSION_EXPIRED broadcast goes out first,
                        // then the PIN entry screen opens on top of this form.
                        Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(broadcastIntent);
                        Intent intent = new Intent(VisitorEntryForm.this, EnterCpin.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    cancelProgressDialog();
                    sendJsonErrorToServer(TAG,response,e.toString());
                    Toast.makeText(VisitorEntryForm.this, e.toString()+" "+response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkVisitorEntry();
                    }
                });
                sendErrorReportToServer(TAG,error.toString());
                cancelProgressDialog();
            }
        });

        // The TAG tag groups this request in the shared queue, so requests can be found by that
        // tag.
        request.setTag(TAG);
        request.setmParams(requestParams);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

    /**
     * Binds the raw records array to a horizontal list; it has to run after records is assigned,
     * or the adapter would get null.
     */
    public void setRecyclerView(){
        visitorTypeAdapter = new RecyclerviewAdapterVisitorType(VisitorEntryForm.this,records );
        LinearLayoutManager manager= new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(visitorTypeAdapter);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            // The add-files button and the frame layout both open the same camera screen with
            // CAMERA_FACING 1 and request code 100.
            if(view.getId() == R.id.add_files)
            {
                Intent takePictureIntent = new Intent(VisitorEntryForm.this,CaptureImageActivity.class);
                takePictureIntent.putExtra("CAMERA_FACING",1);
                startActivityForResult(takePictureIntent,100);
            }
            if (view.getId() == R.id.framlayout)
            {
                Intent takePictureIntent = new Intent(VisitorEntryForm.this,CaptureImageActivity.class);
                takePictureIntent.putExtra("CAMERA_FACING",1);
                startActivityForResult(takePictureIntent, 100);
            }
            if (view.getId() == R.id.submit)
            {
                try {
                    saveData();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (view.getId() == R.id.select_person)
            {
                Intent meetingPersonsIntent = new Intent(VisitorEntryForm.this, MeetingPersonsList.class);
                meetingPersonsIntent.putExtra("flag","false");
                startActivityForResult(meetingPersonsIntent,200);
            }
            // The industry picker uses the same screen as the meeting-person picker, with flag
            // "true" and the selected type_id; its result comes back under 300.
            if (view.getId() == R.id.product_name)
            {
                Intent meetingPersonsIntent = new Intent(VisitorEntryForm.this, MeetingPersonsList.class);
                meetingPersonsIntent.putExtra("flag","true");
                meetingPersonsIntent.putExtra("id",type_id);
                startActivityForResult(meetingPersonsIntent,300);
            }
            if (view.getId() == R.id.backicon)
            {
                onBackPressed();
            }
        }
        return true;
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {

            // CaptureImageActivity returns the saved photo's path in "file_path"; imagePath
            // becomes that full local path, which replaces any server file name from the prefill.
            imageFile = new File(data.getStringExtra("file_path"));
            imagePath = String.valueOf(imageFile);
            if(imageFile !=null){
                Picasso.with(this).load(imageFile).into(visitorimage);
            }
            System.out.println("Image path "+ imagePath);
        }
        if (requestCode == 200 && resultCode == RESULT_OK) {
            System.out.println("Data new ..." + data.getStringExtra("name") + "  "+ data.getStringExtra("id"));
            // select_person shares its view id with selectPerson, so the chosen name appears in
            // the same field.
            select_person.setText(data.getStringExtra("name"));
            meetingPersonId = data.getStringExtra("id");
        }
        // The else branch runs for every result except a successful 300, including results for 100
        // and 200. It clears an industry field that shows the text "null", so validation sees it
        // as empty.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            System.out.println("Data new ..." + data.getStringExtra("name") + "  "+ data.getStringExtra("id"));
            type.setVisibility(View.VISIBLE);
            product_name.setText(data.getStringExtra("name"));
            industryId = data.getStringExtra("id");
        }else {
            if(product_name.getText().toString().equalsIgnoreCase("null") | TextUtils.isEmpty(product_name.getText().toString())){
                product_name.setText("");
            }
        }
    }

    /**
     * Builds the multipart body from the snapshot fields and the session values, then posts it to
     * visitor_entry. It blocks on network I/O, so it must run off the main thread, as in
     * MyAsyncTask. It returns the response body, or null if a request or encoding exception is
     * caught or the response has no entity.
     */
    public String uploadImages() {
        uploadResponse = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(mainUrl + "/app/api.php?s=visitor_entry");
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("visitor_name",new StringBody(visitorName));
            multipartEntity.addPart("lname",new StringBody(visitorLastName));
            multipartEntity.addPart("visitor_mobile",new StringBody(visitorMobile));
            multipartEntity.addPart("visitor_address",new StringBody(addressValue));
            multipartEntity.addPart("meeting_person",new StringBody(meetingPersonId));
            multipartEntity.addPart("visitor_relation",new StringBody(visitorRelation));
            multipartEntity.addPart("visitor_reason",new StringBody(visitReason));
            multipartEntity.addPart("token", new StringBody(token));
            multipartEntity.addPart("user_id",new StringBody(userId));
            multipartEntity.addPart("industry",new StringBody(industryId));
            multipartEntity.addPart("contact_type_id",new StringBody(type_id));
            multipartEntity.addPart("finyearid", new StringBody(lastFinYearId));
            multipartEntity.addPart("company_id",new StringBody(lastCompanyId));
            multipartEntity.addPart("site_id", new StringBody(lastSiteId));

            // A newly taken photo is sent as the visitor_img[] file part. Otherwise the existing
            // server image name goes in img_name.
            if (imageFile != null){
                multipartEntity.addPart("visitor_img[]", new FileBody(imageFile));
            }else {
            multipartEntity.addPart("img_name", new StringBody(imagePath));
             }

            httpPost.setEntity(multipartEntity);
            HttpResponse response = null;
            try {
                response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    //  Extract response message
                    uploadResponse = "" + EntityUtils.toString(resEntity).toString();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return uploadResponse;
    }

    /**
     * Snapshots the text inputs first, because validateFields and uploadImages both read the
     * snapshot fields, not the views.
     */
    private void saveData() throws ParseException {
        visitorName = firstName.getText().toString();
        visitorLastName = lastName.getText().toString();
        visitorMobile = contact.getText().toString();
        visitorRelation = relationship.getText().toString();
        visitReason = comefrom.getText().toString();
        addressValue = visitoraddress.getText().toString();

        if(validateFields()) {
            fullName = visitorName +" " +visitorLastName;
            // This repeats the industry check already done in validateFields, so after a true
            // result it always passes.
            if (!product_name.getText().toString().equalsIgnoreCase("null") &&
                    !TextUtils.isEmpty(product_name.getText().toString())) {

                MyAsyncTask myAsyncTask = new MyAsyncTask();
                myAsyncTask.execute();
            }
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure. The photo, type and industry
     * checks show a toast, and the later checks focus a field and set an error on its layout. For
     * example, with a photo, type and industry set but an empty first name, it focuses first_name
     * and sets the error on vfname.
     */
    private boolean validateFields() {
        if(imagePath == null | TextUtils.isEmpty(imagePath)){
            Toast.makeText(this, R.string.first_click_visitor_picture, Toast.LENGTH_SHORT).show();
            return false;
        }else if(type_id == null | TextUtils.isEmpty(type_id)){
            Toast.makeText(this, R.string.select_firstly_type, Toast.LENGTH_SHORT).show();
            return false;
        }else if(product_name.getText().toString().equalsIgnoreCase("null") | TextUtils.isEmpty(product_name.getText().toString())){
            Toast.makeText(this, R.string.select_industry_type, Toast.LENGTH_SHORT).show();
            return false;
        } else if(visitorName == null | TextUtils.isEmpty(visitorName)){
            firstName.requestFocus();
            vfname.setError(getString(R.string.enter_first_name));
            return false;
        }else if(visitorLastName == null | TextUtils.isEmpty(visitorLastName)){
            lastName.requestFocus();
            vlname.setError(getString(R.string.enter_last_name));
            return false;
        }else if(visitorMobile == null | TextUtils.isEmpty(visitorMobile)){
            contact.requestFocus();
            mobile.setError(getString(R.string.enter_ten_digit_mobile_no));
            return false;
        }else if(addressValue == null | TextUtils.isEmpty(addressValue)){
            visitoraddress.requestFocus();
            address.setError(getString(R.string.enter_visitor_address));
            return false;
        }else if(select_person.getText().toString() == null | TextUtils.isEmpty(select_person.getText().toString())){
            select_person.requestFocus();
            person.setError(getString(R.string.select_meeting_person));
            return false;
        }else if(visitReason == null | TextUtils.isEmpty(visitReason)){
            comefrom.requestFocus();
            add.setError(getString(R.string.enter_reason));
            return false;
        }

        return true;
    }

    /**
     * Wraps uploadImages: the progress dialog opens on the main thread, the upload runs in the
     * background, and the result is handled back on the main thread.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, String> {

        String uploadResult;
        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The result is also kept in uploadResult so the JSON-error toast can show the raw
            // body.
            uploadResult = uploadImages();
            return uploadResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            cancelProgressDialog();
            // A null result means uploadImages caught an exception or got no entity, so the user
            // is asked to retry and no parsing is tried.
            if (result == null) {
                Toast.makeText(VisitorEntryForm.this, "Unable to submit. Please check your connection and try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(result);
                System.out.println("Entry  " + result);
                String responseCode = jsonObj.getString("res_code");
                String responseMssg = jsonObj.getString("res_msg");
                // On success the form shows a toast, sets the slide animation and closes. Code "3"
                // follows the same session-expiry path as the contact-type request.
                if (responseCode.equals("1"))
                {
                    Toast.makeText(VisitorEntryForm.this, R.string.visitor_added_successfully, Toast.LENGTH_SHORT).show();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    finish();
                } else if (responseCode.equals("0"))
                {
                    Toast.makeText(VisitorEntryForm.this, responseMssg, Toast.LENGTH_SHORT).show();
                } else if (responseCode.equals("3"))
                {
                    Toast.makeText(VisitorEntryForm.this, responseMssg, Toast.LENGTH_SHORT).show();
                    Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                    sendBroadcast(broadcastIntent);
                    Intent sessionExpIntent = new Intent(VisitorEntryForm.this, EnterCpin.class);
                    startActivity(sessionExpIntent);
                }
            } catch (JSONException e) {
                cancelProgressDialog();
                sendJsonErrorToServer(TAG,result,e.toString());
                Toast.makeText(VisitorEntryForm.this, e.toString()+" "+uploadResult, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    //  overriding the backpress
    @Override
    public void onBackPressed() {
        // The slide animation is set after the default back handling, so it applies to leaving
        // this screen; onTouch calls this method for the back icon too.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
