/*
 * Shows a human-resource dashboard with leave, salary and attendance tiles, and fetches the
 * pending leave and salary counts from the server's API. On each resume it decides what to show. A
 * SUPERADMIN user type gets every tile and both counts. Other users need page rights, which are
 * cached in shared preferences per site and fetched again when missing or stale. The requests
 * share one response protocol: res_code "1" is success, "0" shows res_msg, and "3" ends the
 * session. They all read the base URL and user id that onResume loads.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HumanResource extends CommonBaseActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {

    TextView leaveCount, indentCount, salaryApprovalCount;
    MaterialRippleLayout leaveLayout, salaryLayout, attendanceLayout;
    /**
     * leaveRowCount and salaryRowCount keep the last "rowscnt" strings the server sent, shown
     * verbatim in their TextViews; token is overwritten by every request's getParams.
     */
    String token, mainUrl, userId, leaveRowCount, salaryRowCount;
    SharedPreferences appPrefs;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Used as the Volley tag that onStop cancels by, and as the label passed to the server error
     * reports.
     */
    String activityTag = getClass().getSimpleName();
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_human_resource);
        leaveCount = (TextView) findViewById(R.id.countpo);
        indentCount = (TextView) findViewById(R.id.countindent);
        salaryApprovalCount = (TextView) findViewById(R.id.salarycountapproval);
        findViewById(R.id.backicon).setOnClickListener(v -> onBackPressed());
        leaveLayout = findViewById(R.id.leave_linear);
        salaryLayout = findViewById(R.id.salary_linear);
        attendanceLayout = findViewById(R.id.attendance_linear);
        swipeRefreshLayout = findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The receiver finishes this screen on any session-expired broadcast, including the one
        // this activity sends itself in its res_code "3" branches; onDestroy unregisters it, so it
        // must be registered here exactly once.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, intentFilter);
        leaveLayout.setOnClickListener(view -> {
            Intent intent = new Intent(HumanResource.this, LeaveDetailsActivity.class);
            intent.putExtra("show_alert", "0");
            startActivity(intent);
        });
        salaryLayout.setOnClickListener(view -> {
            Intent intent = new Intent(HumanResource.this, SalaryDetails.class);
            startActivity(intent);
        });
        attendanceLayout.setOnClickListener(view -> {
            Intent intent = new Intent(HumanResource.this, AttendanceActivity.class);
            intent.putExtra("type", "self");
            startActivity(intent);
        });
    }


    /**
     * Asks only for the count of pending leave (getcnt=1) and, on res_code "1", writes "rowscnt"
     * into leaveCount. Any res_code other than "1", "0" or "3" is ignored without feedback.
     */
    private void getTotalLeave() {
        String url = mainUrl + "/app/api.php?s=leave_pend&getcnt=1";
        // No tag or retry policy is set on this request, so Volley's default retry policy applies
        // and onStop's cancelAll(activityTag) does not match it.
        MyApplicationClass.getInstance().getRequestQueue().add(new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String statusCode = jsonObject.getString("res_code");
                        String resMsg = jsonObject.getString("res_msg");
                        switch (statusCode) {
                            case "1":
                                leaveRowCount = jsonObject.getString("rowscnt");
                                leaveCount.setText(leaveRowCount);
                                break;
                            case "0":
                                cancelProgressDialog();
                                Toast.makeText(HumanResource.this, resMsg, Toast.LENGTH_SHORT).show();
                                break;
                            case "3":
                                cancelProgressDialog();
                                Toast.makeText(HumanResource.this, resMsg, Toast.LENGTH_SHORT).show();
                                //your session is expired please login again to continue
                                Intent localIntent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(localIntent);
                                Intent intent = new Intent(HumanResource.this, EnterCpin.class);
                                startActivity(intent);
                                break;
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON, or lacks res_code or res_msg, lands here;
                        // the raw response is reported to the server and shown in the toast.
                        sendJsonErrorToServer(activityTag, response, e.toString());
                        Toast.makeText(this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }, error -> {
            // The snackbar's retry action re-runs the whole request with freshly read params.
            showVolleyErrorSnackBar(error, v -> getTotalLeave());
            GeneralUtility.showError(error, this);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                // The token is read from preferences when Volley builds the body, not when the
                // request is queued, so a token saved in between is the one sent.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        });
    }


    private void getSalaryDetail() {
        // Same protocol as getTotalLeave, but for the salary approval count, which is written into
        // salaryApprovalCount.
        String url = mainUrl + "/app/api.php?s=hrm_salary_list&getcnt=1";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String statusCode = jsonObject.getString("res_code");
                        String resMsg = jsonObject.getString("res_msg");
                        switch (statusCode) {
                            case "1":
                                salaryRowCount = jsonObject.getString("rowscnt");
                                salaryApprovalCount.setText(salaryRowCount);
                                break;
                            case "0":
                                Toast.makeText(HumanResource.this, resMsg, Toast.LENGTH_SHORT).show();
                                break;
                            case "3":
                                Toast.makeText(HumanResource.this, resMsg, Toast.LENGTH_SHORT).show();
                                //your session is expired please login again to continue
                                Intent localIntent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(localIntent);
                                Intent intent = new Intent(HumanResource.this, EnterCpin.class);
                                startActivity(intent);
                                break;
                        }
                    } catch (JSONException e) {
                        sendJsonErrorToServer(activityTag, response, e.toString());
                        Toast.makeText(this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }, error -> {
            showVolleyErrorSnackBar(error, v -> getSalaryDetail());
            GeneralUtility.showError(error, this);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(activityTag);
        // 30000 ms initial timeout, one retry, multiplier 1.0: Volley grows the timeout by timeout
        // × multiplier, so the retry waits 30000 + 30000 = 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        requestQueue.add(stringRequest);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag on stop keeps late responses from being delivered to a screen that is
        // no longer visible.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(activityTag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so values changed by other screens are picked up before any
        // request is built.
        token = ((MyApplicationClass) this.getApplication()).getToken(); //getting global data
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");

        appPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);

        // Case-insensitive match, so "superadmin" or "SuperAdmin" also gets all three tiles
        // without checking page rights.
        if (appPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) { //super admin user
            leaveLayout.setVisibility(View.VISIBLE);
            salaryLayout.setVisibility(View.VISIBLE);
            attendanceLayout.setVisibility(View.VISIBLE);
            getTotalLeave();
            getSalaryDetail();
        } else {
            // Without cached rights there is nothing to draw from, so the rights are fetched using
            // the department id this screen was started with.
            if (!appPrefs.contains("hr_page_rights")) {
                getPageRights(getIntent().getStringExtra("department_id"));
            } else {
                try {
                    GeneralUtility.log(appPrefs.getString("hr_page_rights", ""));
                    JSONObject rightsObject = new JSONObject(appPrefs.getString("hr_page_rights", ""));

                    // The cache is only reused for the same site. For example, rights stored with
                    // lastsiteid "A" while the current lastsiteid is "B" trigger a fresh fetch.
                    if (rightsObject.getString("lastsiteid").equalsIgnoreCase(appPrefs.getString("lastsiteid", ""))) {
                        drawPage();
                    } else {
                        getPageRights(getIntent().getStringExtra("department_id"));
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Fetches the user's rights for one department and the current site behind a progress dialog,
     * and caches the whole response under "hr_page_rights" before drawing.
     */
    public void getPageRights(String departmentId) {
        GeneralUtility.log(departmentId);
        showProgressDialog("Please wait...Loading data");
        String url = mainUrl + "/app/api.php?s=app_chk_page_rights";
        MyApplicationClass.getInstance().getRequestQueue().add(new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        // Dismissed before parsing so that every response path, including a parse
                        // failure, closes the dialog.
                        cancelProgressDialog();
                        JSONObject jsonObject = new JSONObject(response);
                        String statusCode = jsonObject.getString("res_code");
                        String resMsg = jsonObject.getString("res_msg");

                        switch (statusCode) {
                            case "1":
                                // Stamps the current site into the cached JSON; onResume compares
                                // this stamp to decide whether the cache is still valid.
                                jsonObject.put("lastsiteid", appPrefs.getString("lastsiteid", ""));
                                SharedPreferences.Editor editor = appPrefs.edit();
                                editor.putString("hr_page_rights", jsonObject.toString());
                                // commit() writes synchronously, so drawPage, which reads the
                                // rights back from preferences, sees the new value.
                                editor.commit();
                                drawPage();
                                break;
                            case "0":
                                Toast.makeText(HumanResource.this, resMsg, Toast.LENGTH_SHORT).show();
                                break;
                            case "3":
                                Toast.makeText(HumanResource.this, resMsg, Toast.LENGTH_SHORT).show();
                                //your session is expired please login again to continue
                                Intent localIntent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(localIntent);
                                Intent intent = new Intent(HumanResource.this, EnterCpin.class);
                                startActivity(intent);
                                // finish() here is in addition to the finish triggered by this
                                // activity's own receiver for the broadcast.
                                finish();
                                break;
                        }
                    } catch (JSONException e) {
                        sendJsonErrorToServer(activityTag, response, e.toString());
                        Toast.makeText(this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                        cancelProgressDialog();
                        e.printStackTrace();
                    }
                }, error -> {
            cancelProgressDialog();
            // Retrying reuses the same departmentId captured by this call.
            showVolleyErrorSnackBar(error, v -> getPageRights(departmentId));
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("department_id", departmentId);
                params.put("site_id", appPrefs.getString("lastsiteid", ""));
                return GeneralUtility.filterParams(params);
            }
        });
    }

    /**
     * Turns tiles on from the cached rights' "data" object: a flag counts only when present and
     * equal to "1" ignoring case. Leave and salary also fetch their counts, while attendance has
     * none. Nothing here hides a tile, so tiles keep whatever visibility they already had.
     */
    public void drawPage() {

        try {
            JSONObject pageRights = new JSONObject(appPrefs.getString("hr_page_rights", "")).getJSONObject("data");
            if (pageRights.has("leave_approve") && pageRights.getString("leave_approve").equalsIgnoreCase("1")) {
                leaveLayout.setVisibility(View.VISIBLE);
                getTotalLeave();
            }
            if (pageRights.has("salary_approve") && pageRights.getString("salary_approve").equalsIgnoreCase("1")) {
                salaryLayout.setVisibility(View.VISIBLE);
                getSalaryDetail();
            }
            if (pageRights.has("employee_attend") && pageRights.getString("employee_attend").equalsIgnoreCase("1")) {
                attendanceLayout.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }


    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Returning true reports every touch as consumed, whatever its action.
        motionEvent.getAction();
        return true;
    }

    @Override
    public void onRefresh() {
        // A pull only re-requests the leave count. The spinner is stopped at once rather than when
        // the response arrives.
        getTotalLeave();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys "userid", "token" and "mainurl" must match the ones read in
        // onRestoreInstanceState.
        outState.putString("userid", userId);
        outState.putString("token", token);
        outState.putString("mainurl", mainUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restored values go into the application object, not this activity's fields; onResume
        // then takes the token from that object.
        super.onRestoreInstanceState(savedInstanceState);
        ((MyApplicationClass) this.getApplication()).setToken(savedInstanceState.getString("token"));
        ((MyApplicationClass) this.getApplication()).setUser_id(savedInstanceState.getString("userid"));
        ((MyApplicationClass) this.getApplication()).setMain_url(savedInstanceState.getString("mainurl"));

    }
}
