/*
 * Shows the summary and detail rows of one running bill, whose number and id come from the
 * launching intent. getJsonData posts the bill id with the user id and token, shows a progress
 * dialog, and on success builds a new adapter from two fresh lists. `billPending` records whether
 * a load is in flight. onStop cancels the request and closes the dialog, and onRestart sends the
 * request again only if it was cut off. The session-expired receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterRuningBillsOuterActivity;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuningBillsSeeMoreDetailsActivity extends CommonBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    ArrayList<JSONObject> detailsList;
    ArrayList<JSONObject> summaryList;
    String mainUrl, userId, token;
    TextView billNumberView;
    /**
     * `billId` is sent to the server as "bill_id"; `billNumber` is only displayed in the header.
     */
    String billNumber, billId;
    SharedPreferences prefs;
    String tag = getClass().getSimpleName();
    /**
     * True from the moment a request is sent until either listener runs; onStop and onRestart use
     * it to handle an interrupted load.
     */
    private boolean billPending = false;
    /**
     * Kept as a field so onDestroy can unregister the same receiver.
     */
    BroadcastReceiver bR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runing_bills_see_more_details);


        IntentFilter intentFilter=new IntentFilter("ACTION_SESSION_EXPIRED");
        bR=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(bR, intentFilter);

        billNumberView = (TextView) findViewById(R.id.billsrlno);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);

        mainUrl = ((MyApplicationClass) getApplication()).getMain_url();
        userId = ((MyApplicationClass) getApplication()).getUser_id();
        if (getIntent() != null) {
            billNumber = getIntent().getStringExtra("bill_numberstr");
            // Both extras are read as strings; either is null if the launching intent did not set
            // it.
            billId = getIntent().getStringExtra("billidstr");
        }
        billNumberView.setText(getString(R.string.ra_bill_no) + billNumber);
        // These preference values replace the application values read above.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");

        prefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);

        // Loaded once here, and again on restart only if onStop cancelled the load. onResume does
        // not reload, so coming back keeps the last data until a swipe refresh.
        getJsonData();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getJsonData() {
        // Fresh lists for every load, so a reload never appends to the previous rows.
        summaryList = new ArrayList<>();
        detailsList = new ArrayList<>();
        billPending = true;
        // The dialog is closed in both listeners, in the JSON error branch, and in onStop when the
        // load is cut off.
        showProgressDialog(getString(R.string.load_data_string));
        String url = mainUrl + "/app/api.php?s=prj_rabill_pend_summ";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared first, so a later stop and restart does not send a completed
                        // request again.
                        billPending = false;
                        cancelProgressDialog();
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            String code = jsonObject1.getString("res_code");
                            String msg = jsonObject1.getString("res_msg");
                            if (code.equals("1")) {
                                // "data_main" holds the summary rows and "data" the detail rows.
                                // If either key is missing, the catch block runs and the list
                                // stays unchanged.
                                JSONArray summaryArray = jsonObject1.getJSONArray("data_main");
                                for (int i = 0; i < summaryArray.length(); i++) {
                                    JSONObject summaryRow = summaryArray.getJSONObject(i);
                                    summaryList.add(summaryRow);
                                }
                                JSONArray jsonArray = jsonObject1.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    detailsList.add(jsonObject);
                                }
                                setRecyclerView();

                            } else if (code.equals("0")) {
                                Toast.makeText(RuningBillsSeeMoreDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else if (code.equals("3")) {
                                Toast.makeText(RuningBillsSeeMoreDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                                // Announces the expiry so every listening screen, this one
                                // included, closes, then opens the PIN screen.
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);
                                Intent i = new Intent(RuningBillsSeeMoreDetailsActivity.this, EnterCpin.class);
                                startActivity(i);
                            }

                        } catch (JSONException e) {
                            sendJsonErrorToServer(tag, response, e.toString());
                            GeneralUtility.log(e.toString());
                            cancelProgressDialog();
                            Toast.makeText(RuningBillsSeeMoreDetailsActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                billPending = false;
                cancelProgressDialog();
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry action on the snackbar sends the same request again.
                        getJsonData();
                    }
                });

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>(); //Create new hash map
                // Read when Volley sends the request, so the newest stored token is used.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("user_id", userId == null ? "" : userId);
                params.put("bill_id", billId);
                return GeneralUtility.filterParams(params);
            }

        };
        stringRequest.setTag(tag);
        // 30 s timeout and one retry, whose timeout doubles to 60 s under multiplier 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The bill request that onStop cancelled is sent again.
        if (billPending) {
            getJsonData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            // Cancels only this screen's requests. The listeners will then not run, so
            // `billPending` stays true for onRestart.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
        if (billPending) {
            // Closes the dialog left open by the cancelled load; the reload in onRestart shows it
            // again.
            cancelProgressDialog();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(bR);
    }

    private void setRecyclerView() {
        // A new adapter is built on each successful load, receiving both lists.
        RecyclerviewAdapterRuningBillsOuterActivity recyclerviewAdapterRuningBills = new RecyclerviewAdapterRuningBillsOuterActivity(this, summaryList, detailsList);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerView.setAdapter(recyclerviewAdapterRuningBills);

    }

    @Override
    public void onRefresh() {
        getJsonData();
        // The spinner is cleared at once; progress is shown by the dialog opened in getJsonData
        // instead.
        swipeRefreshLayout.setRefreshing(false);
    }


}
