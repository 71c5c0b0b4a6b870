/*
 * A form for creating a task: a title, a description, a set of users picked in CommonSelectedList,
 * and begin, end and lead date-times chosen through date pickers. Presses on the picker rows and
 * on save go through one onTouch handler. The user picker returns its selection through
 * onActivityResult with request code 100. Save runs postData, which reads every field, validates
 * them in screen order and posts them to the task endpoint. The server code decides the outcome:
 * "1" opens the dashboard, "3" treats the session as expired, and anything else shows the raw
 * reply.
 */
package com.melrarix.concorderp.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TaskAddEntryActivity extends CommonBaseActivity implements View.OnTouchListener {

    LinearLayout assignLayout,beginOnLayout,endOnLayout,leadOnLayout;
    TextView assignToView,beginDateView,endDateView,leadDateView;
    TextView saveView;
    /**
     * Named preferences opened in onResume. onTouch reads the token from them, which works because
     * onResume runs before the user can touch anything.
     */
    SharedPreferences sharedPrefs;
    EditText titleEdit,descriptionEdit;

        /**
         * Selection state returned by the user picker. It is handed back to the picker on its next
         * open, and selectedUserIds is sent as task_users.
         */
        String selectedUserIds;
        String token;
    String selectedUsersJson;

    String userId;


    /**
     * A snapshot of the form taken at the start of postData. validateFields checks these fields,
     * and getParams reads them when Volley builds the body.
     */
    String title,description,assignTo=null,beginOn=null,endOn=null,leadOn=null;

    /**
     * Created once with the activity and never advanced. The pickers' default date, and the hour
     * and minute appended to every chosen date, are therefore those of the moment the screen
     * opened.
     */
    final Calendar calendar = Calendar.getInstance();
    private int mYear, mMonth, mDay,hour,minute;
    String tag=getClass().getSimpleName();

    String mainUrl="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_for_add_task);

        assignLayout=findViewById(R.id.assign);
        beginOnLayout=findViewById(R.id.begin_on);
        endOnLayout=findViewById(R.id.end_on);
        leadOnLayout=findViewById(R.id.lead_on);
        assignToView=findViewById(R.id.assign_to);
        beginDateView=findViewById(R.id.statrdate);
        endDateView=findViewById(R.id.end_date);
        leadDateView=findViewById(R.id.lead_date);
        saveView=findViewById(R.id.save);
        titleEdit=findViewById(R.id.title);
        descriptionEdit=findViewById(R.id.description);

        assignLayout.setOnTouchListener(this);
        beginOnLayout.setOnTouchListener(this);
        endOnLayout.setOnTouchListener(this);
        leadOnLayout.setOnTouchListener(this);
        saveView.setOnTouchListener(this);

        mainUrl=getSharedPreferences().getString("main_url","");
        userId=getSharedPreferences().getString("user_id","");
        token=getSharedPreferences().getString("token","");
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads main_url and user_id each time the screen returns to the front, so a value
        // changed while it was away is used by the next request.
        sharedPrefs=getSharedPreferences(getString(R.string.my_shared_prefs),Context.MODE_PRIVATE);
        mainUrl=getSharedPreferences().getString("main_url","");
        userId=getSharedPreferences().getString("user_id","");
    }

    @Override public boolean onTouch(View view, MotionEvent ev) {

        // Only ACTION_DOWN triggers work, so one press opens a dialog or screen once rather than
        // again on move and up events. Returning true consumes every event for these views.
        final int action = ev.getAction();
        if(action==MotionEvent.ACTION_DOWN){
            if (view.getId()==R.id.assign){
                // The picker is set up entirely through extras: the list endpoint and its params,
                // the JSON keys holding id and name, ismulti set to true, and the previous names,
                // ids and JSON array.
                Intent intent = new Intent(TaskAddEntryActivity.this,

                        CommonSelectedList.class);
                HashMap<String,String> params=new HashMap<String, String>();
                params.put("user_id",userId);
                params.put("token",sharedPrefs.getString("token",""));
                intent.putExtra("api",mainUrl+"/app/api.php?s=fill_company_users");
                intent.putExtra("params",params);
                intent.putExtra("id_key","id");
                intent.putExtra("ismulti",true);
                intent.putExtra("id_name","name");
                if (!TextUtils.isEmpty(assignToView.getText().toString())){
                    intent.putExtra("names",assignToView.getText().toString());
                }
                if (!TextUtils.isEmpty(selectedUserIds)){
                    intent.putExtra("ids",selectedUserIds);

                }
                intent.putExtra("json_array",selectedUsersJson);

                intent.putExtra("title","User list");
                // onActivityResult only accepts a result that carries request code 100.
                startActivityForResult(intent,100);
            }
            if (view.getId()==R.id.begin_on){
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
                 hour = calendar.get(Calendar.HOUR_OF_DAY);
               minute = calendar.get(Calendar.MINUTE);

                DatePickerDialog	datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The label is an unpadded year-month-day followed by hour:minute.
                        // monthOfYear is zero-based, hence the + 1, so month index 2, day 5, hour
                        // 9 and minute 7 give Y-3-5 9:7.
                        beginDateView.setText(year + "-"
                                + (monthOfYear + 1) + "-" + dayOfMonth+" "+hour+":"+minute);


                    }
                }, mYear, mMonth, mDay);
                // Days before today cannot be picked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
            // Same steps as begin_on, writing to endDateView.
            if (view.getId()==R.id.end_on){
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                DatePickerDialog	datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        endDateView.setText(year + "-"
                                + (monthOfYear + 1) + "-" + dayOfMonth+" "+hour+":"+minute);



                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();

            }

            // Same steps as begin_on, writing to leadDateView.
            if (view.getId()==R.id.lead_on){
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);


                DatePickerDialog	datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        leadDateView.setText(year + "-"
                                + (monthOfYear + 1) + "-" + dayOfMonth+" "+hour+":"+minute);


                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();

            }

            if (view.getId()==R.id.save){
                postData();

            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==100 && resultCode==RESULT_OK){
            // On a successful pick, the name, id and json_array extras replace the current
            // selection. A cancelled pick leaves the selection unchanged.
            assignToView.setText(data.getStringExtra("name"));
            selectedUserIds=data.getStringExtra("id");
            selectedUsersJson=data.getStringExtra("json_array");
        }
    }

    private void postData() {
        title=titleEdit.getText().toString();
        description=descriptionEdit.getText().toString();
        assignTo=assignToView.getText().toString();
        beginOn=beginDateView.getText().toString();
        endOn=endDateView.getText().toString();
        leadOn=leadDateView.getText().toString();
        // Fields are read first so validateFields sees what is on screen. A failed check returns
        // before any dialog or request is made.
        if (!validateFields()) return;
        showProgressDialog(getString(R.string.wait_loading_data));
        String url=mainUrl+"/app/api.php?s=app_task_master";
        RequestQueue requestQueue= MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject jsonResponse=new JSONObject(response);
                    // res_msg is read before branching, so a reply without it lands in the catch
                    // and shows the raw body even when res_code is "1".
                    String resCode=jsonResponse.getString("res_code");
                    String msg=jsonResponse.getString("res_msg");
                    GeneralUtility.log("Response "+response);

                    if (resCode.equalsIgnoreCase("1")) {
                        Toast.makeText(TaskAddEntryActivity.this, R.string.task_added_successfully, Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(TaskAddEntryActivity.this,NewDashboardActivity.class));
                        finish();
                    } else if (resCode.equals("3")) {
                        Toast.makeText(TaskAddEntryActivity.this, msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(TaskAddEntryActivity.this, EnterCpin.class);
                        startActivity(intent1);
                    } else {
                        Toast.makeText(TaskAddEntryActivity.this, response, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // Any parse failure, including a body that is not JSON, falls back to showing
                    // the raw response text.
                    Toast.makeText(TaskAddEntryActivity.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                Toast.makeText(TaskAddEntryActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }){
            // Volley calls getParams when it builds the body, so the token is re-read from
            // preferences at that moment. A null userId is sent as an empty string.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("user_id",userId==null?"":userId);
                token=getSharedPreferences().getString("token","");
                params.put("token",token);
                params.put("task_users",selectedUserIds);
                params.put("title",title);
                params.put("desc",description);
                params.put("beginon",beginOn);
                params.put("endon",endOn);
                params.put("leadon",leadOn);
                return GeneralUtility.filterParams(params);

            }
        };
        request.setTag(tag);
        // The arguments are the initial timeout in ms, the retry count and the backoff multiplier.
        // The first attempt waits 500000 ms, then one retry waits 500000 + 500000 × 1.0 = 1000000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        requestQueue.add(request);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag drops only this activity's pending task request, so its callbacks do
        // not run after the screen stops.
        if (MyApplicationClass.getInstance().getRequestQueue()!=null){
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Checks the fields in screen order and flags only the first empty one: an inline error on the
     * two edit texts, or a toast for the pickers. It returns true only when all six are filled.
     * The values come from getText().toString(), so they are never null, and TextUtils.isEmpty
     * alone decides.
     */
    private boolean validateFields() {
        if (title == null | TextUtils.isEmpty(title)) {
            titleEdit.requestFocus();
            titleEdit.setError(getString(R.string.enter_title));
        }else if (description == null | TextUtils.isEmpty(description)){
            descriptionEdit.requestFocus();
            descriptionEdit.setError(getString(R.string.enter_description));
        }else if (assignTo == null | TextUtils.isEmpty(assignTo)) {
            assignToView.requestFocus();
            Toast.makeText(this, R.string.select_assign_to, Toast.LENGTH_SHORT).show();
        } else if (beginOn == null | TextUtils.isEmpty(beginOn)) {
            beginDateView.requestFocus();
            Toast.makeText(this, R.string.select_begin_date, Toast.LENGTH_SHORT).show();
        } else if (endOn == null | TextUtils.isEmpty(endOn)) {
            endDateView.requestFocus();
            Toast.makeText(this, R.string.select_end_date, Toast.LENGTH_SHORT).show();
        } else if (leadOn == null | TextUtils.isEmpty(leadOn)) {
            leadDateView.requestFocus();
            Toast.makeText(this, R.string.select_lead_date, Toast.LENGTH_SHORT).show();

        }else {
            return true;
        }
        return false;
    }

}
