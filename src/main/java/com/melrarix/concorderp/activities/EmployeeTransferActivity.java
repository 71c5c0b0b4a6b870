/*
 * Lets the user move an employee to another site. The user picks an employee from a list screen,
 * and the returned JSON fills the form with that employee's current company, site, department,
 * designation, shift and joining date. It also fetches the employee's branch history and shows it
 * in a bottom sheet. The user can then pick a new site and an update date. Saving checks every
 * field and posts the transfer. The id fields are shared state: onActivityResult and the site
 * picker write them, and transferEmployee reads them when the request is built.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.EmployeeBranchHistoryRecyclerviewAdapter;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.interfaces.RvItemClicked;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeTransferActivity extends CommonBaseActivity implements RvItemClicked {
    /**
     * Tag put on both network requests this screen queues, so they can be identified together in
     * the shared request queue.
     */
    private static final String requestTag = "EmployeeTransferActivity";
    private ConcordEdittext companyIn, siteIn, shiftNameIn, departmentNameIn, designationIn, last_work_date, empNameIn;
    private TextInputLayout  companyOut, siteOut, shiftNameOut, departmentNameOut, designationOut,last_work_date_out, empNameOut;
    TextView joiningDateLabel,joiningDateView;
    /**
     * Request codes passed to startActivityForResult. Only EMPLOYEE and BRANCH are matched in
     * onActivityResult, which routes the returned extras by these codes.
     */
    private int COMPANY = 100, DEPARTMENT = 200, BRANCH = 300, DESIGNATION = 400, SHIFT = 500,EMPLOYEE = 600;
    /**
     * Server-side keys and dates for the selected employee and target. They are filled from picker
     * results and read only when the transfer request is built.
     */
    private String main_url, token, company_id, branch_id, shift_id, department_id, user_id,api,designation_id,last_work_date_text,joining_date_text,
            emp_id,branch_date,emp_branch_id;
    private TextView emp_nametv;
    private TextView recordType;
    JSONArray shiftList;
    private BottomSheetDialog bottomSheetDialog;
    private EmployeeBranchHistoryRecyclerviewAdapter employeeBranchHistoryRecyclerviewAdapter;
    ConcordCalenderview Calenderview;
    /**
     * Records which date field opened the shared calendar, so onDaySelected knows which field gets
     * the picked day. It stays 0 until a date field is tapped.
     */
    int selectedViewId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_transfer);
        try {
            // Loads the shift list from a bundled asset. If parsing fails, shiftList stays null,
            // and shiftNameFor then falls back to returning the raw id.
            shiftList = new JSONArray(readJSONFromAsset("shift_list.json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        // A session value missing from preferences comes back as the string "0" and is sent to the
        // server as is.
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");

        recordType = (TextView) findViewById(R.id.record_type);
        joiningDateLabel = (TextView) findViewById(R.id.joining_date_label);
        joiningDateView = (TextView) findViewById(R.id.joining_date);
        empNameOut = (TextInputLayout) findViewById(R.id.emp_name_out);
        empNameIn = (ConcordEdittext) findViewById(R.id.emp_name_in);
        companyOut = (TextInputLayout) findViewById(R.id.company_out);
        companyIn = (ConcordEdittext) findViewById(R.id.company_in);
        siteOut = (TextInputLayout) findViewById(R.id.site_out);

        last_work_date_out = (TextInputLayout) findViewById(R.id.last_work_date_out);

        siteIn = (ConcordEdittext) findViewById(R.id.site_in);
        Calenderview = new ConcordCalenderview(this);
        departmentNameOut = (TextInputLayout) findViewById(R.id.department_name_out);
        departmentNameIn = (ConcordEdittext) findViewById(R.id.department_name_in);
        designationOut = (TextInputLayout) findViewById(R.id.designation_out);
        designationIn = (ConcordEdittext) findViewById(R.id.designation_in);

        shiftNameOut = (TextInputLayout) findViewById(R.id.shift_name_out);
        shiftNameIn = (ConcordEdittext) findViewById(R.id.shift_name_in);
        last_work_date=(ConcordEdittext) findViewById(R.id.last_work_date);
        // Seeds the server-format date with the current moment, so saving without opening the
        // calendar still sends today. The visible field on the next line shows only the day part
        // in dd.MM.yyyy.
        last_work_date_text=getUi_date_format("yyyy-MM-dd HH:mm:ss").format(new Date()); ;
        last_work_date.setText(getUi_date_format("dd.MM.yyyy").format(new Date()));
        last_work_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedViewId=R.id.last_work_date;
                // Opening the calendar from this field sets selectedViewId first, so the selected
                // day is written back here and into last_work_date_text.
                Calenderview.show();

            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The transfer is sent only when every form field passes validation.
                if(validateFields())

                transferEmployee();
            }
        });
        // Limits the calendar to single-day picks; range selection is turned off.
        Calenderview.setRange_allowed(false);
        Calenderview.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDayLongPress(Date date) {

            }

            @Override
            public void onDaySelected(Date date) {
                // Writes the day to both the visible field (dd.MM.yyyy) and the server string
                // (yyyy-MM-dd HH:mm:ss), then hides the calendar. A selectedViewId matching
                // neither case leaves everything unchanged.
                switch (selectedViewId){

                    case R.id.joining_date:
                        joiningDateView.setText(getUi_date_format("dd.MM.yyyy").format(date));
                        joining_date_text=getUi_date_format("yyyy-MM-dd HH:mm:ss").format(date);
                        Calenderview.setVisibility(View.GONE);
                        break;
                    case R.id.last_work_date:
                        last_work_date.setText(getUi_date_format("dd.MM.yyyy").format(date));
                        last_work_date_text=getUi_date_format("yyyy-MM-dd HH:mm:ss").format(date);
                        Calenderview.setVisibility(View.GONE);
                        break;

                }

            }

            @Override
            public void onRangeSelected(Date startdate, Date enddate) {


            }
        });

        empNameIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list screen gets its endpoint, post body and JSON key names through extras,
                // and the choice comes back to onActivityResult under EMPLOYEE. The employee list
                // is narrowed by the last site id stored in preferences, and that id is an empty
                // string if none is stored.
                Intent intent = new Intent(EmployeeTransferActivity.this, CommonSelectedList.class);
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put("user_id", user_id);
                postParam.put("token", token);
                intent.putExtra("api", main_url + "/app/api.php?s=branch_trans_emp_list&site_id="+getSharedPreferences().getString("lastsiteid", ""));
                intent.putExtra("params", (Serializable) postParam);
                intent.putExtra("id_key","id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","name");
                intent.putExtra("title","Select Employee");

                startActivityForResult(intent, EMPLOYEE);

            }
        });



        try {
            // Preselects the first shift in the asset list as the default. If the list is empty,
            // getJSONObject throws, the exception is caught, and shift_id stays unset until an
            // employee is chosen.
            shift_id = shiftList.getJSONObject(0).getString("shift_id");
            shiftNameIn.setText(shiftList.getJSONObject(0).getString("shift_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        siteIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The site list is queried by company_id, so the picker opens only after the
                // company field has text. An empty field shows a toast and starts nothing.
                if (TextUtils.isEmpty(companyIn.getText().toString())){
                    Toast.makeText(EmployeeTransferActivity.this, "Select Company First", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(EmployeeTransferActivity.this, CommonSelectedList.class);
                    Map<String, String> postParam = new HashMap<String, String>();
                    postParam.put("user_id", user_id);
                    postParam.put("token", token);
                    intent.putExtra("api", main_url + "/app/api.php?s=app_fill_site&company_id=" + company_id);
                    intent.putExtra("params", (Serializable) postParam);
                    intent.putExtra("id_key", "id");
                    intent.putExtra("ismulti", false);
                    intent.putExtra("id_name", "name");
                    intent.putExtra("title", "Select Site");
                    startActivityForResult(intent, BRANCH);
                }
            }

        });
    }

    /**
     * Posts the transfer with every id gathered from the pickers, plus a fixed upto_date literal.
     * On res_code "1" the screen closes. On "0" the server's message is shown. On "3" the
     * session-expired broadcast is sent and the PIN screen opens. Any other code, or a body that
     * isn't JSON, only dismisses the progress dialog.
     */
    private void transferEmployee() {
        // The progress dialog is dismissed in both the success and the error listener, so it never
        // stays open after a reply or a network failure.
        showProgressDialog("Please wait...Updating data.");
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("employee_id", emp_id);
        postParam.put("company_id", company_id);
        postParam.put("site_id", branch_id);
        // The move starts on the Update Date (today unless the calendar picked another day).
        postParam.put("joining_date",last_work_date_text);
        postParam.put("upto_date","2038-01-01 23:59:00");
        postParam.put("user_id", user_id);
        postParam.put("token", token);
        postParam.put("employee_department_id",department_id);
        postParam.put("designation_id",designation_id);
        postParam.put("shift_id",shift_id);
        String url = main_url+"/app/api.php?s=employee_branch_Shift";
        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                String res_code = null;
                String res_msg = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    res_code = jsonObject.getString("res_code");
                    res_msg = jsonObject.getString("res_msg");

                    if (res_code.equals("1")) {
                        Toast.makeText(EmployeeTransferActivity.this, "Data updated Successfully", Toast.LENGTH_SHORT).show();
                        // A successful transfer ends this activity.
                        finish();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(EmployeeTransferActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")){
                        Toast.makeText(EmployeeTransferActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        // Session expiry is broadcast as well as handled here, so other receivers
                        // listening for this action can react too.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent_in = new Intent(EmployeeTransferActivity.this, EnterCpin.class);
                        startActivity(intent_in);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are reported to the server under the "common" key and show the
                // user no message.
                sendErrorReportToServer("common", error.toString());
                cancelProgressDialog();
            }
        });
        // Turns off Volley's response cache, so every save reaches the server instead of reusing
        // an earlier reply.
        concordNetworkRequests.setShouldCache(false);
        concordNetworkRequests.setmParams(postParam);
        concordNetworkRequests.setTag(requestTag);
        // Adding request to request queue
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);
    }

    /**
     * All seven checks run and are stored before being combined, so every empty field gets its own
     * message in one pass. The form is not stopped at the first failure. The result is true only
     * when all seven pass.
     */
    private boolean validateFields() {
        boolean valid=true;
        boolean employeeValid=GeneralUtility.verifyEdittext(empNameIn,empNameOut,"Please select Employee");
        boolean dateValid=GeneralUtility.verifyEdittext(last_work_date,last_work_date_out,"Please select Update Date");
        boolean companyValid=GeneralUtility.verifyEdittext(companyIn,companyOut,"Please select Company");
        boolean siteValid=GeneralUtility.verifyEdittext(siteIn,siteOut,"Please select Site");
        boolean departmentValid=GeneralUtility.verifyEdittext(departmentNameIn,departmentNameOut,"Please select Department");
        boolean designationValid=GeneralUtility.verifyEdittext(designationIn,designationOut,"Please select Designation");
        boolean shiftValid=GeneralUtility.verifyEdittext(shiftNameIn,shiftNameOut,"Please select Shift");
        if(!employeeValid||!dateValid||!companyValid||!siteValid||!departmentValid||!designationValid||!shiftValid){
            valid=false;
        }
        return valid;
    }

    /**
     * Shows the branch history in a bottom sheet. The sheet, its name label and adapter are
     * created once on first use and reused, with only the list and title refreshed. A null or
     * empty array shows nothing.
     */
    private void showConfirmationDialog(JSONArray jsonArray, String name) {
        if (jsonArray !=null && jsonArray.length()>0) {
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.branch_history_bottom_layout);
                emp_nametv = bottomSheetDialog.findViewById(R.id.emp_name);
                RecyclerView recyclerView = (RecyclerView) bottomSheetDialog.findViewById(R.id.recyclerView);
                employeeBranchHistoryRecyclerviewAdapter = new EmployeeBranchHistoryRecyclerviewAdapter();
                if (recyclerView != null) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setAdapter(employeeBranchHistoryRecyclerviewAdapter);
                }
            }
            if (emp_nametv != null) {
                // For example, a name of "Asha" sets the title to "Asha Branch History".
                emp_nametv.setText(String.format("%s Branch History", name));
            }
            employeeBranchHistoryRecyclerviewAdapter.updateList(jsonArray);
            bottomSheetDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data are ignored, so the form keeps its previous
        // values.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == BRANCH) {
                // A site pick replaces only the target site id and name; the other fields keep
                // what the employee selection set.
                branch_id = data.getStringExtra("id");
                siteIn.setText(data.getStringExtra("name"));
            }
            if(requestCode== EMPLOYEE){
                try {
                    JSONObject jsonObject=new JSONObject(data.getStringExtra("jsonObject"));
                    // The history request starts before any form field is filled, so it runs even
                    // if a later key is missing from the returned object.
                    getBranchHistory(jsonObject.getString("id"));
                    recordType.setText(String.format("#%s", jsonObject.getString("employee_code")));
                    joiningDateView.setVisibility(View.VISIBLE);
                    joiningDateLabel.setVisibility(View.VISIBLE);
                    // The joining date arrives as yyyy-MM-dd HH:mm:ss and is shown as dd.MM.yyyy.
                    // If parsing fails, joining_date_text is already set but the fields that
                    // follow keep their old values.
                    joining_date_text=jsonObject.getString("joining_date");
                    joiningDateView.setText(getUi_date_format("dd.MM.yyyy").format(getUi_date_format("yyyy-MM-dd HH:mm:ss").parse(jsonObject.getString("joining_date"))));
                    empNameIn.setText(jsonObject.getString("name"));
                    emp_id=jsonObject.getString("id");
                    companyIn.setText(jsonObject.getString("company_name"));
                    company_id=jsonObject.getString("company_id");
                    siteIn.setText(jsonObject.getString("site_name"));
                    branch_id=jsonObject.getString("site_id");
                    departmentNameIn.setText(jsonObject.getString("department_name"));
                    department_id=jsonObject.getString("employee_department_id");
                    designationIn.setText(jsonObject.getString("designation_name"));
                    designation_id=jsonObject.getString("designation_id");
                    // Shows the shift by name when the id is found in the asset list; otherwise
                    // the id itself is shown.
                    shiftNameIn.setText(shiftNameFor(jsonObject.getString("shift_id")));
                    shift_id=jsonObject.getString("shift_id");
                } catch (JSONException | ParseException  e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Looks up the display name for a shift id with a linear scan of the asset list. For example,
     * with entries {"shift_id":"2","shift_name":"Night"}, id "2" returns "Night" and id "9"
     * returns "9". A matching entry without shift_name also returns the id.
     */
    private String shiftNameFor(String id) {
        if (shiftList != null) {
            for (int i = 0; i < shiftList.length(); i++) {
                JSONObject shift = shiftList.optJSONObject(i);
                if (shift != null && id.equals(shift.optString("shift_id"))) {
                    return shift.optString("shift_name", id);
                }
            }
        }
        return id;
    }

    /**
     * Fetches the employee's past branches and hands the data array to showConfirmationDialog. The
     * response codes "0" and "3" are handled the same way as in transferEmployee. A body that
     * isn't JSON is also reported to the server together with the raw response.
     */
    private void getBranchHistory(String id) {
        String url=main_url+"/app/api.php?s=branches_employee_list";
        showProgressDialog("Please wait...Getting Branch History.");
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("user_id", user_id);
        postParam.put("token", token);
        postParam.put("employee_id",id);
        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (res_code.equals("1")) {
                            JSONArray jsonArray= jsonObject.getJSONArray("data");
                            // The dialog title uses the employee name from the first history
                            // entry; an empty array gives an empty name, and the dialog then stays
                            // hidden.
                            String employee_name=jsonArray.length()>0 ? jsonArray.getJSONObject(0).getString("employee_name") : "";
                        showConfirmationDialog(jsonArray,employee_name);
                    } else if (res_code.equals("0")) {
                        Toast.makeText(EmployeeTransferActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(EmployeeTransferActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent_in = new Intent(EmployeeTransferActivity.this, EnterCpin.class);
                        startActivity(intent_in);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    sendErrorReportToServer(response,e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendErrorReportToServer("common", error.toString());
                cancelProgressDialog();
            }
        });
        concordNetworkRequests.setShouldCache(false);
        concordNetworkRequests.setmParams(postParam);
        concordNetworkRequests.setTag(requestTag);
        // Adding request to request queue
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);
    }

    @Override
    public void itemClicked(Object object) {
        JSONObject jsonObject=(JSONObject) object;
        try {
            emp_branch_id=jsonObject.getString("emp_branch_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
