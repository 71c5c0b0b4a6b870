package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterPartynameDetails;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Review of the parties collected so far in SelectPartyName.jsonArray2 (each {accid,
 * account_name, amount, description}) with their total. Save sends them as the lines of one
 * payment requisition to acc_pay_req_entry, using the details chosen in AddPayReq. On success
 * ACTION_PAYMENT_SAVED closes the party screens and the dashboard opens. Back returns to the
 * amount screen to add or fix a party.
 */
public class SelectedPartynameDetails extends CommonBaseActivity {
    private static final String requestTag = "SelectedPartynameDetails";
    JSONArray parties;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_partyname_details);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        parties = SelectPartyName.jsonArray2 != null ? SelectPartyName.jsonArray2 : new JSONArray();

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerviewAdapterPartynameDetails(this, jsonArrayToArrayList(parties)));

        // An amount that is not a number counts as 0 in the total.
        double total = 0;
        for (int i = 0; i < parties.length(); i++) {
            try {
                total += Double.parseDouble(parties.getJSONObject(i).optString("amount"));
            } catch (NumberFormatException | JSONException e) {
                e.printStackTrace();
            }
        }
        ((TextView) findViewById(R.id.total)).setText(String.format("Total %s%s", getString(R.string.rs_), GeneralUtility.removeTrailingZeros(String.valueOf(total))));

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parties.length() == 0) {
                    Toast.makeText(SelectedPartynameDetails.this, "Please select an item from list", Toast.LENGTH_SHORT).show();
                } else {
                    savePaymentRequisition();
                }
            }
        });
    }

    private void savePaymentRequisition() {
        showProgressDialog("");
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf sends "null" when AddPayReq has not been opened, as PaymentRequisitionEntry
        // does for a missing record.
        params.put("pay_req_record", String.valueOf(AddPayReq.jsonObject1));
        params.put("pay_req_dt_records", parties.toString());
        params.put("email_sms", String.valueOf(AddPayReq.email_sms));
        params.put("po_id", "0");
        params.put("user_id", getUser_id());
        params.put("main_url", getMain_url());
        params.put("site_id", getSite_id());
        params.put("token", getToken());

        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, getMain_url() + "/app/api.php?s=acc_pay_req_entry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String resCode = jsonObject.getString("res_code");
                            String resMsg = jsonObject.getString("res_msg");
                            if (resCode.equals("1")) {
                                Toast.makeText(SelectedPartynameDetails.this, "Created Payment Requisition Number " + jsonObject.optString("pay_req_no"), Toast.LENGTH_SHORT).show();
                                sendBroadcast(new Intent("ACTION_PAYMENT_SAVED"));
                                SelectPartyName.jsonArray2 = null;
                                startActivity(new Intent(SelectedPartynameDetails.this, NewDashboardActivity.class));
                                finish();
                            } else if (resCode.equals("0")) {
                                Toast.makeText(SelectedPartynameDetails.this, resMsg, Toast.LENGTH_SHORT).show();
                            } else if (resCode.equals("3")) {
                                Toast.makeText(SelectedPartynameDetails.this, resMsg, Toast.LENGTH_SHORT).show();
                                sendBroadcast(new Intent("ACTION_SESSION_EXPIRED"));
                                startActivity(new Intent(SelectedPartynameDetails.this, EnterCpin.class));
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(requestTag, response, e.toString());
                            Toast.makeText(SelectedPartynameDetails.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        savePaymentRequisition();
                    }
                });
            }
        });
        request.setShouldCache(false);
        request.setmParams(params);
        request.setTag(requestTag);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }
}
