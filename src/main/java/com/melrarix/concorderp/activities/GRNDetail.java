package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterGrnItemDetails;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only view of one GRN opened from GRNListActivity. The header comes from the intent extras
 * (rec_by, rec_loc, veh_no, qty and amount arrive as HTML), and the received items are fetched
 * from grn_details by grn_id.
 */
public class GRNDetail extends CommonBaseActivity {
    private static final String requestTag = "GRNDetail";

    RecyclerviewAdapterGrnItemDetails itemsAdapter;
    private String grnId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grn_detail_items);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        itemsAdapter = new RecyclerviewAdapterGrnItemDetails(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(itemsAdapter);

        ((TextView) findViewById(R.id.pagetitle)).setText(String.format("GRN: %s", getIntent().getStringExtra("title")));
        ((TextView) findViewById(R.id.vendor)).setText(getIntent().getStringExtra("account_name"));
        // grn_date is the list's server value "yyyy-MM-dd HH:mm:ss"; another shape is shown as it is.
        String grnDate = getIntent().getStringExtra("grn_date");
        try {
            grnDate = getUi_date_format().format(getServer_date_format("yyyy-MM-dd HH:mm:ss").parse(grnDate));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.grn_date)).setText(grnDate);
        setHtml(R.id.rec_by, "rec_by");
        setHtml(R.id.rec_location, "rec_loc");
        setHtml(R.id.vehicle_num, "veh_no");
        setHtml(R.id.total_quantity, "qty");
        setHtml(R.id.totalAmountAfterDiscount, "amount");
        grnId = getIntent().getStringExtra("grn_id");
        getGrnDetails();
    }

    private void setHtml(int viewId, String extra) {
        if (getIntent().getStringExtra(extra) != null)
            ((TextView) findViewById(viewId)).setText(Html.fromHtml(getIntent().getStringExtra(extra)));
    }

    private void getGrnDetails() {
        showProgressDialog("");
        String url = getMain_url() + "/app/api.php?s=grn_details";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("user_id", getUser_id() == null ? "" : getUser_id());
        params.put("site_id", getSite_id());
        params.put("grn_id", grnId);

        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cancelProgressDialog();
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            String resultCode = responseObject.getString("res_code");
                            String message = responseObject.getString("res_msg");
                            switch (resultCode) {
                                case "1":
                                    itemsAdapter.updateList(responseObject.getJSONArray("data"));
                                    break;
                                case "0":
                                    Toast.makeText(GRNDetail.this, message, Toast.LENGTH_SHORT).show();
                                    break;
                                case "3":
                                    Toast.makeText(GRNDetail.this, message, Toast.LENGTH_SHORT).show();
                                    sendBroadcast(new Intent("ACTION_SESSION_EXPIRED"));
                                    startActivity(new Intent(GRNDetail.this, EnterCpin.class));
                                    break;
                            }
                        } catch (JSONException e) {
                            GeneralUtility.log(e.toString());
                            sendJsonErrorToServer(requestTag, response, e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // "Try Again" asks for the items once more.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getGrnDetails();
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
