/*
 * Collects one daily progress entry (project, task detail, task type, Done or Pending status, date
 * and work time) and posts it to the dpr_entry endpoint under the base URL read from shared
 * preferences. onCreate binds the views, loads session values and a bundled list of task types,
 * and wires the click listeners. Project and task type are picked in CommonSelectedList, started
 * for result with codes 100 and 200, and onActivityResult stores each pick in fields. The accept
 * button copies the typed values, runs validateFields, and calls getData only if validation
 * passes; the server reply then closes the screen, shows the server message, or sends the user to
 * PIN entry.
 */
package com.melrarix.concorderp.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrmDprEntryActivity extends CommonBaseActivity {

    private TextInputLayout type,time,pro2,reasonEdit3;
    private ConcordEdittext selectedproname,taskdetail,tasktype,workinghours;
    private TextView nextBtn,cdateTime, tag2;
    /**
     * Base URL read from preferences in onCreate; getData appends the dpr_entry path to it, while
     * the project picker builds its URL from getMain_url() instead.
     */
    String mainUrl = "";
    private RequestQueue requestQueue;
    String tag = getClass().getSimpleName();
    SharedPreferences prefs12;
    String userId, token ;
    String employeeId;
    /**
     * projectName and taskType stay null until a pick returns RESULT_OK in onActivityResult, and
     * validateFields rejects null or empty values, so no request is sent before both pickers have
     * returned a value.
     */
    String projectName;
    /**
     * Set to "Pending" in onCreate to match the pre-checked radio button, and changed only by
     * clicks on the two radio buttons; it is sent as-is in the status parameter.
     */
    String status;
    String taskType;
    String taskDetail;
    ArrayList<JSONObject> itemList;

    private RadioGroup rgroup;
    private RadioButton done,pending;
    TextView nextButton;
    /**
     * dprDate, workHours and taskDetail are copied from the views in the accept click handler, and
     * getParams reads these copies rather than the views.
     */
    String dprDate;
    String workHours;
    String projectId;


    SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());;

    // Variables to store the date
    private int mYear, mMonth, mDay;
    /**
     * Created once per activity, so each call to selectDate opens the picker on the date chosen
     * last time, or on today if nothing has been picked yet.
     */
    final Calendar calendar = Calendar.getInstance();


    /**
     * Stays null if the asset cannot be read, and string concatenation then passes the text "null"
     * as json_array to the picker.
     */
    private JSONArray hrm_dpr_task_type_list ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initWithLayout(savedInstanceState, R.layout.activity_hrm_dpr_entry);
        nextButton = findViewById(R.id.next_btn);
        cdateTime = findViewById(R.id.cdateTime);
        pro2 = findViewById(R.id.pro_2);
        selectedproname = findViewById(R.id.selectedproname);
        reasonEdit3 = findViewById(R.id.reason_edit_3);
        taskdetail = findViewById(R.id.taskdetail);
        type = findViewById(R.id.type);
        tasktype = findViewById(R.id.tasktype);
        time = findViewById(R.id.time);
        workinghours = findViewById(R.id.workinghours);
        tag2 = findViewById(R.id.tag2);
        rgroup = (RadioGroup)findViewById(R.id.rgroup);
        done = (RadioButton)findViewById(R.id.done);
        pending = (RadioButton)findViewById(R.id.pending);

        // Each value falls back to an empty string when its key is missing.
        prefs12 = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        mainUrl = prefs12.getString("main_url", "");
        userId = prefs12.getString("user_id", "");
        token = prefs12.getString("token", "");
        employeeId = prefs12.getString("employee_id", "");
        itemList = new ArrayList<>();


        // The copies are taken before validation, so a failed check still leaves the fields
        // holding the current screen values.
        findViewById(R.id.acceptButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskDetail = taskdetail.getText().toString();
                workHours = workinghours.getText().toString();
                dprDate =  cdateTime.getText().toString();

                if(validateFields())
                    getData();
            }
        });

        selectedproname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HrmDprEntryActivity.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                // The picker gets the project_list URL and these parameters; id_key and id_name
                // are the same keys onActivityResult reads back from request code 100.
                params.put("user_id",getUser_id());
                params.put("token",getToken());
                intent.putExtra("api",getMain_url()+"/app/hrm/api.php?s=project_list");
                intent.putExtra("params",params);
                intent.putExtra("id_key","project_id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","project_name");
                intent.putExtra("title","Select Project");
                startActivityForResult(intent,100);
            }
        });

        try {

            // Expects an object whose "task_types" key holds an array; a missing asset or key
            // throws and is only logged.
            hrm_dpr_task_type_list = new JSONObject(readJSONFromAsset("hrm_dpr_task_type_list.json")).getJSONArray("task_types");



        } catch (Exception e) {
            e.printStackTrace();
        }


        tasktype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the project picker, this passes a local JSON array instead of an api URL,
                // and results come back under "value" and "name", matching id_key and id_name, for
                // request code 200.
                Intent intent = new Intent(HrmDprEntryActivity.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id",getUser_id());
                params.put("token",getToken());
                params.put("site_id",getSite_id());
                intent.putExtra("params",params);
                intent.putExtra("id_key","value");
                intent.putExtra("json_array",hrm_dpr_task_type_list+"");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","name");
                intent.putExtra("title","Task type");
                startActivityForResult(intent,200);
            }
        });

        pending.setChecked(true);
        status = "Pending";
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "Done";
            }
        });
        pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "Pending";
            }
        });

        // Prefills the date as yyyy-MM-dd, so an entry submitted without opening the date picker
        // is sent with today's date.
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c);
        cdateTime.setText(formattedDate);

        workinghours.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on the current clock time in 24-hour mode; the picked value
                // goes straight into the text field that validateFields checks.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(HrmDprEntryActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Hour and minute are joined by a dot, with the minute padded to two
                        // digits: 7 and 30 give "7.30", and 7 and 5 give "7.05". This string is
                        // sent as work_time.
                        workinghours.setText(selectedHour + "." + (selectedMinute < 10 ? "0" : "") + selectedMinute);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();

            }
        });
        cdateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate();
            }
        });


    }


    /**
     * Reads year, month and day from the shared calendar to open the picker there, and the
     * callback writes the picked date back into both the calendar and the date text view.
     */
    public void selectDate() {

        // Get Current Date
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        hour = calendar.get(Calendar.HOUR);
        minute = calendar.get(Calendar.MINUTE);



        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // The picker opens on the values read from this calendar, and the calendar
                        // is set to the picked date here.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The picker's month is zero-based, so 1 is added; month and day are not
                        // padded, so the third month and fifth day appear as 3 and 5.
                        String date = year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
                        cdateTime.setText(date);

                    }
                }, mYear, mMonth, mDay);


        datePickerDialog.show();

    }
    int hour,minute;

    /**
     * Checks run in order and stop at the first failure, so only one toast shows at a time:
     * project, task detail, task type, then working hours. The date is not checked because it is
     * always prefilled.
     */
    private boolean validateFields(){
        if(projectName == null | TextUtils.isEmpty(projectName)){
            Toast.makeText(HrmDprEntryActivity.this,"Select Project Name",Toast.LENGTH_SHORT).show();
            return false;
        }else if(taskdetail.getText().toString() == null | TextUtils.isEmpty(taskdetail.getText().toString())){
            Toast.makeText(HrmDprEntryActivity.this,"Enter Task Detail",Toast.LENGTH_SHORT).show();
            return false;
        }else if(taskType == null | TextUtils.isEmpty(taskType)){
            Toast.makeText(HrmDprEntryActivity.this,"Select Task Type",Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(workinghours.getText().toString() == null | TextUtils.isEmpty(workinghours.getText().toString())){
            Toast.makeText(HrmDprEntryActivity.this,"Select Task Hours",Toast.LENGTH_SHORT).show();
            return false;
        }else{
            return true;
        }
    }

    /**
     * Shows the progress dialog before queueing the request; each branch of both listeners
     * dismisses it before reacting to the result.
     */
    private void getData() {

        showProgressDialog("");
        String url = mainUrl + "/app/hrm/api.php?s=dpr_entry";
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject jobj = new JSONObject(response);
                    // getString throws JSONException when either key is missing, which sends the
                    // reply to the catch block below.
                    String res_code = jobj.getString("res_code");
                    String res_msg = jobj.getString("res_msg");
                    // The codes are compared as strings; a code other than 1, 0 or 3 only
                    // dismisses the dialog and leaves the form open.
                    if (res_code.equals("1")) {
                        Toast.makeText(HrmDprEntryActivity.this, "DPR Added Successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(HrmDprEntryActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    }else if (res_code.equals("3")){
                        // session expired: notify and ask for the PIN again
                        Toast.makeText(HrmDprEntryActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        // The broadcast and the PIN screen are started without calling finish, so
                        // this form stays on the back stack.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent i3 = new Intent(HrmDprEntryActivity.this, EnterCpin.class);
                        startActivity(i3);
                    }

                } catch (JSONException e) {
                    // A reply that is not the expected JSON is reported with the class tag and the
                    // raw body, then shown in a toast.
                    sendJsonErrorToServer(tag, response, e.toString());
                    cancelProgressDialog();
                    Toast.makeText(HrmDprEntryActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the dialog is dismissed with a message, and the form
                // stays as entered.
                cancelProgressDialog();
                Toast.makeText(HrmDprEntryActivity.this, "DPR could not be submitted, please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Null user and employee ids are sent as empty strings; the other values come from
                // fields filled by the accept handler or by onActivityResult.
                params.put("user_id", userId == null ? "" : userId);
                params.put("status", status);

                params.put("task_type", taskType);

                params.put("txttask", taskDetail);
                params.put("dprdate",dprDate);
                params.put("work_time",workHours);
                params.put("project_id",projectId);
                params.put("employee_id", employeeId == null ? "" : employeeId);
                // The token is read again from preferences when the body is built, so a token
                // saved after onCreate is the one sent.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(tag);
        // A single attempt with a 60000 ms timeout; the POST body is not resent on timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                1.0f));

        requestQueue.add(stringRequest);

    }

    /**
     * The project name is shown in the view and stored in projectName, which validateFields
     * checks; the project id goes only into projectId for the request. A cancelled pick leaves the
     * earlier values unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            selectedproname.setText(data.getStringExtra("project_name"));
            projectId = data.getStringExtra("project_id");
            projectName = data.getStringExtra("project_name");

        }
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            tasktype.setText(data.getStringExtra("name"));
            taskType = data.getStringExtra("value");
        }
    }

}
