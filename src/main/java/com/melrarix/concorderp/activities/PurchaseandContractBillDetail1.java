/*
 * Shows the bill records for one account and site as a vertical list, fetched from the server's
 * acc_bill_pass_for_pay_d endpoint. On each onResume, the account, site and company extras of the
 * launching intent are copied into static fields, and then getJsonData runs. getJsonData posts
 * those values with the user id, token and current filter value, and builds a new list adapter
 * from the returned data array. The filter icon opens DynamicFilterPage with the filter controls
 * the server sent. The string that page returns is kept in filterValue and sent on the next load,
 * which the following onResume starts. A res_code of 3 broadcasts ACTION_SESSION_EXPIRED, which
 * finishes this activity and any other listening one, and opens EnterCpin.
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
import android.widget.ImageView;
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
import com.melrarix.concorderp.adapters.RecyclerviewAdapterPurchaseContractBillDetails1Activity;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the touch listener for its own filter icon and the refresh listener for its swipe
 * layout, so both gestures come back to methods below.
 */
public class PurchaseandContractBillDetail1 extends CommonBaseActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    /**
     * Static, so these values are shared by every instance of this activity and readable from
     * other classes. Each onResume overwrites them from the current intent, and getParams reads
     * account_id and site_id at send time.
     */
    public static String account_id;
    TextView partyName;
    public static String account_name;
    String token;
    RequestQueue requestQueue;
    String userId;
    public static String site_id;
    public static String company_cr;
    SwipeRefreshLayout swipeRefresh;


    String mainUrl = "";
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Replaced with an empty list at the start of every getJsonData call and filled from the
     * response's data array before a new adapter is built on it.
     */
    ArrayList<JSONObject> records;
    ImageView filterIcon;
    /**
     * Filter controls from the last response that sent them as an array. This stays null until
     * then, which keeps a tap on the icon from opening anything.
     */
    JSONArray filterRecord;
    SharedPreferences prefs;
    /**
     * Sent as filter_record with every load. It stays "none" until DynamicFilterPage returns a
     * value through onActivityResult.
     */
    String filterValue = "none";
    /**
     * Every request is tagged with this name so onStop can cancel the ones still pending.
     */
    String tagName = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchaseand_contract_bill_detail1);
        // The receiver finishes this activity whenever any screen broadcasts
        // ACTION_SESSION_EXPIRED, including this activity's own res_code 3 handling.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
        recyclerView = findViewById(R.id.recyclerView);
        // onResume reads main_url and user_id again from shared preferences, and it runs after
        // onCreate, so requests use the preference values rather than these.
        mainUrl = ((MyApplicationClass) getApplication()).getMain_url();
        userId = ((MyApplicationClass) getApplication()).getUser_id();
        token = getSharedPreferences().getString("token", "");
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        partyName = findViewById(R.id.party_name);
        swipeRefresh = findViewById(R.id.swipeView);
        filterIcon = findViewById(R.id.filter);
        // A touch listener rather than a click listener, so onTouch decides when to act and
        // consumes every event on the icon.
        filterIcon.setOnTouchListener(this);
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read again on every resume, rewriting the static fields and the party name
        // before each reload.
        if (getIntent() != null) {
            account_name = getIntent().getStringExtra("account_name");
            account_id = getIntent().getStringExtra("account_id");
            site_id = getIntent().getStringExtra("site_id");
            company_cr = getIntent().getStringExtra("company_cr");
            partyName.setText(account_name);
        }

        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        prefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        // Reloading here runs after onActivityResult on return from the filter page, so the newly
        // chosen filterValue is sent.
        getJsonData();
    }

    public void getJsonData() {
        showProgressDialog("Please wait...Loading data");
        String url = mainUrl + "/app/api.php?s=acc_bill_pass_for_pay_d";
        // A fresh list each call, so a refresh does not add to the previous rows. The old adapter
        // keeps its own list until setRecyclerLayout swaps in a new adapter.
        records = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes whatever the outcome, including a
                // JSON error.
                cancelProgressDialog();
                try {

                    JSONObject respObj = new JSONObject(response);
                    String resCode = respObj.getString("res_code");
                    String resMsg = respObj.getString("res_msg");
                    // Only codes 1, 0 and 3 are handled. Any other code leaves the list as it was
                    // and shows no message.
                    if (resCode.equals("1")) {
                        JSONArray records_array = respObj.getJSONArray("data");
                        for (int i = 0; i < records_array.length(); i++) {
                            JSONObject jo = records_array.getJSONObject(i);
                            records.add(jo);
                        }
                        // The icon becomes visible whenever the key is present. filterRecord is
                        // replaced only when the value is not the string none; for none, the
                        // previous filterRecord, or null, is kept.
                        if (respObj.has("filter_record")) {
                            filterIcon.setVisibility(View.VISIBLE);
                            if (!respObj.getString("filter_record").equalsIgnoreCase("none")) {
                                filterRecord = respObj.getJSONArray("filter_record");
                            }
                        }
                        // Runs even when the data array is empty, which shows an empty list.
                        setRecyclerLayout();

                    } else if (resCode.equals("0")) {
                        Toast.makeText(PurchaseandContractBillDetail1.this, resMsg, Toast.LENGTH_SHORT).show();
                    } else if (resCode.equals("3")) {
                        Toast.makeText(PurchaseandContractBillDetail1.this, resMsg, Toast.LENGTH_SHORT).show();
                        // The broadcast also finishes this activity through the receiver
                        // registered in onCreate, so the user lands on EnterCpin.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent loginIntent = new Intent(PurchaseandContractBillDetail1.this, EnterCpin.class);
                        startActivity(loginIntent);
                    }
                } catch (JSONException e) {
                    // The raw response goes to the server along with the error text, and the same
                    // pair is shown in the toast.
                    sendJsonErrorToServer(tagName, response, e.toString());
                    GeneralUtility.log(e.toString());
                    Toast.makeText(PurchaseandContractBillDetail1.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar's action retries by calling getJsonData again, which shows the
                // dialog and rebuilds the request.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
                cancelProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley builds the parameters when it sends the request, so the token is read
                // from preferences at that moment rather than when the request was queued.
                params.put("user_id", userId == null ? "" : userId);
                params.put("account_id", account_id);
                params.put("site_id", site_id);
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("filter_record", filterValue);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(tagName);
        // Thirty-second timeout with one retry. With Volley's default backoff multiplier of 1, the
        // retry's timeout becomes 30000 + 30000 × 1 = 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            // Cancelled requests deliver no callbacks, so responses no longer reach this activity
            // once it has stopped.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tagName);
        }
    }

    /**
     * Parses both strings as yyyy-MM-dd and returns the whole days from start to end, cut toward
     * zero. For example, an end ten days after the start gives 10, and swapping them gives -10.
     */
    public long getDaysBetweenDates(String sStartDate, String sEndDate) {
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = dateFormat.parse(sStartDate);
            endDate = dateFormat.parse(sEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long difference = endDate.getTime() - startDate.getTime();
        return TimeUnit.MILLISECONDS.toDays(difference);
    }

    private void setRecyclerLayout() {
        // A new adapter is created from the freshly filled records on each load, and the layout
        // manager is set again each time.
        RecyclerviewAdapterPurchaseContractBillDetails1Activity recyclerviewAdapter = new RecyclerviewAdapterPurchaseContractBillDetails1Activity(this, records);
        recyclerView.setAdapter(recyclerviewAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Opens AmountDebitCredit without extras and without asking for a result, so nothing chosen
     * there reaches filterValue.
     */
    public void filter(View v) {
        Intent intent = new Intent(PurchaseandContractBillDetail1.this,
                AmountDebitCredit.class);
        startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on ACTION_UP and returns true for every event, so the icon consumes all of its
        // touches.
        if (event.getAction() == MotionEvent.ACTION_UP)
            // the filter icon is shown even when the server sent "none", so there may be no filter controls
            if (v.getId() == R.id.filter && filterRecord != null) {
                Intent intent = new Intent(PurchaseandContractBillDetail1.this, DynamicFilterPage.class);
                intent.putExtra("filter_control", filterRecord.toString());
                // Request code 1 is the code onActivityResult checks for the returned filter.
                startActivityForResult(intent, 1);
            }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The value is only stored here. The reload that sends it comes from onResume, which
            // runs after this callback.
            filterValue = data.getStringExtra("filter");
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation applies to this activity's closing transition.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

    }

    @Override
    public void onRefresh() {
        getJsonData();
        // The swipe spinner is hidden at once, and the progress dialog shown by getJsonData covers
        // the load instead.
        swipeRefresh.setRefreshing(false);
    }
}
