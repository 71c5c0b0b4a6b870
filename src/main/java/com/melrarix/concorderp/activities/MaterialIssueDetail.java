/*
 * Shows one material issue: the header comes straight from intent extras, and the item lines are
 * fetched from the material_issue_details API using the mr_id extra. The response's data array is
 * handed to the recycler adapter. Session expiry (res_code "3") broadcasts ACTION_SESSION_EXPIRED
 * and opens the CPIN screen, while network failures show a snackbar and send an error report.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterMaterialIssueDetails;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialIssueDetail extends CommonBaseActivity {
    /**
     * Set on the queued request so it carries this screen's name.
     */
    private static final String requestTag = "MaterialIssueDetail";

    TextView pageTitle, receivedLocation, grnDate, vendorName, totalAmount, totalQuantity;
    RecyclerView recyclerView;
    TextView recBy;
    private String mr_id;
    RecyclerviewAdapterMaterialIssueDetails itemsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_issue_detail);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        itemsAdapter = new RecyclerviewAdapterMaterialIssueDetails(this);
        pageTitle = findViewById(R.id.pagetitle);
        receivedLocation = findViewById(R.id.received_location);
        grnDate = findViewById(R.id.grn_date);
        vendorName = findViewById(R.id.vendor);
        recBy = findViewById(R.id.rec_by);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(itemsAdapter);
        totalAmount = findViewById(R.id.totalAmountAfterDiscount);
        totalQuantity = findViewById(R.id.total_quantity);
        // rec_by, amount and qty are rendered with Html.fromHtml, so markup in those extras is
        // shown formatted rather than as literal tags.
        recBy.setText(Html.fromHtml(getIntent().getStringExtra("rec_by")));
        vendorName.setText(getIntent().getStringExtra("account_name"));
        // Example: a title extra of "45" is shown as "MI: 45".
        pageTitle.setText(String.format("MI: %s", getIntent().getStringExtra("title")));
        // Must be read before getMaterialIssueDetails below, which sends it as mr_id.
        mr_id = getIntent().getStringExtra("mr_id");
        totalAmount.setText(Html.fromHtml(getIntent().getStringExtra("amount")));
        totalQuantity.setText(Html.fromHtml(getIntent().getStringExtra("qty")));
        grnDate.setText(getIntent().getStringExtra("mr_date"));
        getMaterialIssueDetails();
    }


    private void getMaterialIssueDetails() {
        showProgressDialog("");
        String url = getMain_url() + "/app/api.php?s=material_issue_details";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        // A null user id is sent as "" rather than placed into the map as null.
        params.put("user_id", getUser_id() == null ? "" : getUser_id());
        params.put("site_id", getSite_id());
        params.put("mr_id", mr_id);


        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Closed first so the dialog goes away even when parsing below throws.
                            cancelProgressDialog();
                            JSONObject reponseObject = new JSONObject(response);

                            String resultcode = reponseObject.getString("res_code");
                            String message = reponseObject.getString("res_msg");
                            switch (resultcode) {
                                case "1": {
                                    // Only res_code "1" carries item rows. The data array is
                                    // passed whole to the adapter's updateList.
                                    JSONArray array = reponseObject.getJSONArray("data");
                                    itemsAdapter.updateList(array);
                                }
                                break;
                                case "3": {
                                    Toast.makeText(MaterialIssueDetail.this, message, Toast.LENGTH_SHORT).show();
                                    Intent expired = new Intent("ACTION_SESSION_EXPIRED");
                                    sendBroadcast(expired);
                                    Intent intent = new Intent(MaterialIssueDetail.this, EnterCpin.class);
                                    startActivity(intent);
                                }
                                break;
                                case "0": {
                                    Toast.makeText(MaterialIssueDetail.this, message, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }

                        } catch (JSONException e) {
                            GeneralUtility.log(e.toString());
                            Toast.makeText(MaterialIssueDetail.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar action does nothing. The error text is also reported to the server
                // under "common".
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                sendErrorReportToServer("common", error.toString());
                cancelProgressDialog();
            }
        });
        // Caching is off, so each opening of the screen fetches the lines from the server again.
        request.setShouldCache(false);
        request.setmParams(params);
        request.setTag(requestTag);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }
}
