/*
 * Shows the bills chosen on PartyBillApproval, totals their entered amounts and submits them for
 * payment approval. onCreate takes PartyBillApproval.jsonArray as records, sums each entry's
 * "enterd_amount" and binds the list; onResume then loads the URL, user id and token from
 * preferences. confirmrequest rejects an empty list or any zero amount, then posts the records
 * with the urgent flag and, on success, opens the dashboard. approvalPending marks an in-flight
 * submission so onStop can drop its progress dialog, and the session-expired receiver lives from
 * onCreate to onDestroy.
 */
package com.melrarix.concorderp.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterPartyBillApprovalConfirmActivity;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyBillApprovalConfirm extends CommonBaseActivity implements CompoundButton.OnCheckedChangeListener {
    TextView accountNameText, totalAmountText;
    RecyclerView recyclerView;
    /**
     * Same JSONArray object as PartyBillApproval.jsonArray, not a copy, so changes made through
     * either reference are seen by both.
     */
    JSONArray records;
    MaterialRippleLayout createRequestButton;
    CheckBox urgentCheck;
    /**
     * urgentFlag is "1" until the checkbox is ticked; onCheckedChanged keeps it in step with the
     * box.
     */
    String mainUrl, userId, token,urgentFlag = "1";
    ProgressDialog progressDialog5;
    SharedPreferences sharedPrefs;
    /**
     * Reset to 1 at the start of each confirmrequest and set to 0 when any amount parses to zero.
     */
    int validFlag = 1;
    /**
     * True from the moment a submission is queued until its response or error arrives; onStop
     * checks it.
     */
    private boolean approvalPending = false;
    BroadcastReceiver receiver;
    /**
     * Boxed Double starting at 0.0 so the loop in onCreate can add to it directly.
     */
    Double totalAmount = 0.0;
    String tag = getClass().getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_bill_approval_confirm);
        // Registered here and unregistered in onDestroy, so the screen closes on a session-expired
        // broadcast for its whole lifetime.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(receiver,filter);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        accountNameText = (TextView) findViewById(R.id.accname);
        totalAmountText = (TextView) findViewById(R.id.totalappramt);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        createRequestButton = (MaterialRippleLayout) findViewById(R.id.createpaymentrequest);
        createRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmrequest();

            }
        });

        urgentCheck = (CheckBox) findViewById(R.id.isurgent);
        urgentCheck.setOnCheckedChangeListener(this);

        progressDialog5 = new ProgressDialog(PartyBillApprovalConfirm.this);
        progressDialog5.setCancelable(false);
        progressDialog5.setIndeterminate(true);
        progressDialog5.setMessage("Loading..");

        // No intent extras are read; the list and the account name come from PartyBillApproval's
        // static fields, set when that screen was last resumed.
        records = PartyBillApproval.jsonArray;
        if (records != null) {
            for (int i = 0; i < records.length(); i++) {
                try {
                    JSONObject json = records.getJSONObject(i);
                    // Entries whose amount is missing or not a number are reported and left out of
                    // the total: amounts "1000", "500.257" and "abc" give 1500.257.
                    totalAmount = totalAmount + Double.parseDouble(json.getString("enterd_amount"));
                } catch (JSONException | NumberFormatException e) {
                    sendJsonErrorToServer(tag, records.toString(), e.toString());
                    e.printStackTrace();
                }
            }
        }

        // The account name is shown only when at least one record exists.
        if (records.length() != 0) {
            accountNameText.setText(PartyBillApproval.account_name);
        }
        setRecyclerLayout();
        // These values are overwritten in onResume from shared preferences, which runs before any
        // click can submit.
        mainUrl = ((MyApplicationClass) getApplication()).getMain_url();
        userId = ((MyApplicationClass) getApplication()).getUser_id();
        // "##.##" keeps at most two decimals and drops trailing zeros: 1500.257 shows as 1500.26
        // and 250.0 as 250.
        DecimalFormat precision = new DecimalFormat("##.##");
        totalAmountText.setText(precision.format(totalAmount));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The no-argument getSharedPreferences() is inherited from CommonBaseActivity; missing
        // keys become empty strings. The token is read again in getParams when a request is built.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
    }
    private void setRecyclerLayout() {
        // Vertical list over the same records array, so the adapter and confirmrequest see the
        // same entries.
        RecyclerviewAdapterPartyBillApprovalConfirmActivity recyclerviewAdapterMaterialrequested = new RecyclerviewAdapterPartyBillApprovalConfirmActivity(PartyBillApprovalConfirm.this, records);
        recyclerView.setAdapter(recyclerviewAdapterMaterialrequested);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Validates, then submits. An empty list only shows "Nothing selected". Otherwise every record
     * with an "enterd_amount" is parsed; one equal to zero blocks the whole submission, while a
     * missing key or a value that does not parse is passed over without blocking. For amounts
     * "200", "0" and "x", the "0" sets validFlag to 0 and nothing is sent.
     */
    private void confirmrequest() {
        if (records.length() == 0) {
            Toast.makeText(this, "Nothing selected", Toast.LENGTH_SHORT).show();
        } else {
            validFlag = 1;
            for (int i = 0; i < records.length(); i++) {
                try {
                    JSONObject json = records.getJSONObject(i);
                    if (json.has("enterd_amount")) {
                    try {
                        if (Double.parseDouble(json.getString("enterd_amount")) == 0) {
                            validFlag = 0;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, records.toString(), e.toString());
                    e.printStackTrace();
                }
            }
            if (validFlag == 0) {
                Toast.makeText(this, "Amount can't be zero", Toast.LENGTH_SHORT).show();
            } else {
                // The body goes out as one "detail_records" form field holding {"chkurgent":
                // urgentFlag, "record": records}; it is final so the anonymous getParams can read
                // it.
                final JSONObject requestJson = new JSONObject();
                try {
                    requestJson.put("chkurgent",urgentFlag);
                    requestJson.put("record",records);
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, records.toString(), e.toString());
                    e.printStackTrace();
                }
                GeneralUtility.log(requestJson.toString());
                // Set before the request is queued; both listeners clear it.
                approvalPending = true;
                showProgressDialog("Please wait...Loading data");
                // mainUrl here is the value loaded in onResume.
                String url = mainUrl + "/app/api.php?s=acc_bill_pay_pend_2_approve";
                RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                approvalPending = false;
                                cancelProgressDialog();
                                try {
                                    JSONObject responseJson = new JSONObject(response);
                                    String res_code = responseJson.getString("res_code");
                                    String res_msg = responseJson.getString("res_msg");

                                    // On success the dashboard opens; this activity does not
                                    // finish itself here.
                                    if (res_code.equals("1")) {
                                        Toast.makeText(PartyBillApprovalConfirm.this, "Record updated successfully", Toast.LENGTH_SHORT).show();
                                        Intent intent  = new Intent(PartyBillApprovalConfirm.this,NewDashboardActivity.class);
                                        startActivity(intent);

                                    } else if (res_code.equals("0")) {
                                        Toast.makeText(PartyBillApprovalConfirm.this, res_msg, Toast.LENGTH_SHORT).show();
                                    }
                            else if (res_code.equals("3")){
                                        Toast.makeText(PartyBillApprovalConfirm.this, res_msg, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                        sendBroadcast(intent);
                                        Intent intent1 = new Intent(PartyBillApprovalConfirm.this,EnterCpin.class);
                                        startActivity(intent1);
                                    }
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(tag, response, e.toString());
                                    cancelProgressDialog();
                                    Toast.makeText(PartyBillApprovalConfirm.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                                    GeneralUtility.log(e.toString());
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        approvalPending = false;
                        cancelProgressDialog();
                        // Retrying from the snackbar reruns the validation and rebuilds the body
                        // from the current records and urgentFlag.
                        showVolleyErrorSnackBar(error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmrequest();
                            }
                        });
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // The token is reread at the moment Volley builds the body, rather than
                        // taken from the value loaded in onResume.
                        token = getSharedPreferences().getString("token", "");
                        params.put("token", token);
                        params.put("user_id", userId == null ? "" : userId);
                        params.put("detail_records", requestJson.toString());
                        return GeneralUtility.filterParams(params);
                    }
                };
                stringRequest.setTag(tag);
                // 30-second timeout and one retry with multiplier 1.0, so a failed submission can
                // take about a minute to reach the error listener.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                requestQueue.add(stringRequest);
            }
        }
    }

    @Override
    protected void onStop() {
        // Cancelling by tag drops any in-flight response, so neither listener runs and
        // approvalPending is not cleared by them.
        super.onStop();if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
        // A cancelled approval is not sent again; the create request button sends it.
        if (approvalPending) {
            cancelProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // A checked box sends "0" as chkurgent and an unchecked box sends "1".
        if (b)
        {
            urgentFlag = "0";
        }
        else
        {
            urgentFlag = "1";
        }
    }
}
