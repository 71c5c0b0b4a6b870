/*
 * Shows a set of material requests passed in as a JSON array string and confirms them on the
 * server once the user has picked employees. The confirm button opens the multi-select employee
 * picker. The picked ids come back through onActivityResult, which calls confirmRecords, and
 * confirmRecords POSTs the records and ids with Volley. A receiver for ACTION_SESSION_EXPIRED is
 * registered in onCreate and unregistered in onDestroy; it closes the screen. onStop cancels
 * pending requests that carry logTag.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.PaymentConfirmMaterialRequestAdapter;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialRequestConfirmation extends CommonBaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Static, so every instance of this activity shares one array, and a later onCreate replaces
     * what an earlier instance set. confirmRecords reads it from here.
     */
    public static JSONArray jsonArray;
    PaymentConfirmMaterialRequestAdapter pagerAdapter;
    String baseUrl, token, userId;
    /**
     * Request code that ties the picker launched by the confirm button to its case in
     * onActivityResult; it is final so it can be a switch label.
     */
    final int selectEmployeeRequestCode = 100;
    int defaultFlag = 1;
    /**
     * Serves as the Volley tag that onStop cancels by, and as the label on error reports.
     */
    String logTag = getClass().getSimpleName();
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance.
     */
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_requisition_confirm);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewPager);
        try {
            // Each creation replaces the static array with the parsed "jsonArray" extra. A parse
            // failure is only reported, so the field keeps its earlier value.
            jsonArray = new JSONArray(getIntent().getStringExtra("jsonArray"));
        } catch (JSONException e) {
            sendJsonErrorToServer(logTag, jsonArray.toString(), e.toString());
            e.printStackTrace();
        }


        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pagerAdapter = new PaymentConfirmMaterialRequestAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Missing preferences become empty strings. An empty baseUrl gives the relative URL
        // "/app/api.php?s=mat_req_pend_2_approve".
        baseUrl = getSharedPreferences().getString("main_url", "");
        token = getSharedPreferences().getString("token", "");
        userId = getSharedPreferences().getString("user_id", "");


        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // Any ACTION_SESSION_EXPIRED broadcast closes this activity, including the one this
        // activity sends itself on res_code "3".
        registerReceiver(broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                finish();
            }
        }, filter);

        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                // The token is read again at click time and written back to the field, so
                // getParams in confirmRecords sends the newest token.
                params.put("token", token = getSharedPreferences().getString("token", ""));
                Intent newIntent = new Intent(MaterialRequestConfirmation.this, CommonSelectedList.class);
                newIntent.putExtra("api", baseUrl + "/app/api.php?s=spt_get_advice_by");
                newIntent.putExtra("params", params);
                // Tells the picker which keys of each row hold the id and the name, and allows
                // several picks. The chosen ids come back under "employee_id".
                newIntent.putExtra("id_key", "employee_id");
                newIntent.putExtra("ismulti", true);
                newIntent.putExtra("id_name", "employee_name");
                newIntent.putExtra("title", "Select Employee");
                startActivityForResult(newIntent, selectEmployeeRequestCode);
            }
        });
    }


    /**
     * function to confirm request by sending json data to server
     */
    private void confirmRecords(final String employeeIds) {
        showProgressDialog("Please wait...Processing");
        final JSONObject detailRecords = new JSONObject();
        try {
            // Wraps the whole selection as {"record": [...]}, which is later sent as the single
            // string field detail_records.
            detailRecords.put("record", jsonArray);
        } catch (JSONException e) {
            sendJsonErrorToServer(logTag, detailRecords.toString(), e.toString());
            e.printStackTrace();
        }
        // An empty selection shows a toast and sends no request.
        if (jsonArray.length() == 0) {
            Toast.makeText(this, "Nothing selected", Toast.LENGTH_SHORT).show();
        } else {
            final String url = baseUrl + "/app/api.php?s=mat_req_pend_2_approve";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String message;
                    try {
                        cancelProgressDialog();
                        JSONObject object = new JSONObject(response);
                        // A response without res_msg or res_code throws JSONException, and the
                        // catch below handles it.
                        message = object.getString("res_msg");
                        String res_code = object.getString("res_code");
                        // "1" opens the dashboard and leaves this activity on the stack. "0" shows
                        // the server message. "3" broadcasts session expiry, which finishes
                        // listening screens, then opens EnterCpin. Any other code only closes the
                        // dialog.
                        if (res_code.equals("1")) {
                            Toast.makeText(MaterialRequestConfirmation.this, "Record updated successfully", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(MaterialRequestConfirmation.this, NewDashboardActivity.class);
                            startActivity(intent);
                        } else if (res_code.equals("0")) {
                            Toast.makeText(MaterialRequestConfirmation.this, message, Toast.LENGTH_SHORT).show();

                        } else if (res_code.equals("3")) {
                            Toast.makeText(MaterialRequestConfirmation.this, message, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            Intent intent1 = new Intent(MaterialRequestConfirmation.this, EnterCpin.class);
                            startActivity(intent1);
                        }
                    } catch (JSONException e) {
                        cancelProgressDialog();
                        Crashlytics.logException(e);
                        GeneralUtility.log(e.toString());
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    cancelProgressDialog();
                    // Network and HTTP failures close the dialog and are reported, with no message
                    // shown to the user.
                    sendErrorReportToServer(logTag, error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token", token);
                    params.put("user_id", userId == null ? "" : userId);
                    params.put("employee_ids", employeeIds);
                    params.put("detail_records", detailRecords.toString());
                    return GeneralUtility.filterParams(params);
                }

            };
            // The tag lets onStop cancel this request if the user leaves the screen.
            stringRequest.setTag(logTag);
            // Allows 30 seconds per attempt, with Volley's default retry count and backoff.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, other request codes and null data are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case selectEmployeeRequestCode:
                    if (data != null) {
                        confirmRecords(data.getStringExtra("employee_id"));
                    }
                    break;
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancels only requests tagged with this activity's logTag.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }
}
