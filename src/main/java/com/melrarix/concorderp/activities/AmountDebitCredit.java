/*
 * Loads debit/credit account records from the server's acc_dr_cr_new endpoint and shows them in a
 * vertical list, reloading on every resume and on swipe-to-refresh. onResume reads the base URL
 * and user id from shared preferences. getJsonData then posts the user id, the token and the
 * current filterValue, and fills the parallel records and recordItems lists, which
 * setRecyclerLayout hands to a new adapter. The filter icon opens DynamicFilterPage with the
 * server-sent filter definition, and the value it returns is stored for the next load. A
 * session-expired broadcast closes the screen.
 */
package com.melrarix.concorderp.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterAmountDebitCreditActivity;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmountDebitCredit extends CommonBaseActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {

    RequestQueue requestQueue;
    String token, userId;
    SharedPreferences sharedPrefs;
    String mainUrl = "";
    ImageView filterIcon;
    /**
     * Filter definition from the server. It stays null until a response carries a list rather than
     * the string "none", and onTouch opens the filter page only when it is set.
     */
    JSONArray filterRecord;
    /**
     * records and recordItems are parallel: index i of recordItems holds the "record" array of
     * records.get(i). Each load replaces both with fresh lists.
     */
    ArrayList<JSONObject> records;
    ArrayList<JSONArray> recordItems;
    RecyclerView recyclerView;
    MaterialRippleLayout backIcon;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    SwipeRefreshLayout swipeRefresh;
    String filterValue = "none"; // Default filter
    /**
     * Extra query text from the launching intent, appended verbatim after "?s=acc_dr_cr_new". To
     * form a separate query parameter it must therefore begin with its own "&".
     */
    String addParameter = null;
    /**
     * Used as the request tag, so onStop cancels only this screen's requests.
     */
    String className = getClass().getSimpleName();
    BroadcastReceiver sessionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount_debit_credit);
        recyclerView = findViewById(R.id.recyclerView);
        backIcon = findViewById(R.id.backicon);
        filterIcon = findViewById(R.id.filter);
        swipeRefresh = findViewById(R.id.swipeView);
        swipeRefresh.setOnRefreshListener(this);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AmountDebitCredit.this.onBackPressed();
            }
        });
        filterIcon.setOnTouchListener(this);

        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // A screen that receives res_code 3 broadcasts ACTION_SESSION_EXPIRED; this receiver then
        // closes the screen, leaving the PIN entry screen started by the sender.
        sessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        registerReceiver(sessionReceiver, intentFilter);

        if (getIntent() != null)
            addParameter = getIntent().getStringExtra("add_parameter");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are read here rather than in onCreate, so a changed main_url or user_id is
        // picked up on every return to the screen.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        getJsonData();
    }

    /**
     * Builds a POST request to the debit/credit endpoint and queues it on the shared application
     * queue. The response callback fills records and recordItems and rebuilds the list.
     */
    public void getJsonData() {
        GeneralUtility.log(filterValue+"Saaasd");
        showProgressDialog("Please wait...Loading data");
        String url = "";
        // Example: with addParameter "&id=5", the URL becomes mainUrl +
        // "/app/api.php?s=acc_dr_cr_new&id=5".
        if (addParameter == null) {
            url = mainUrl + "/app/api.php?s=acc_dr_cr_new";
        } else {
            url = mainUrl + "/app/api.php?s=acc_dr_cr_new" + addParameter;
        }
        // New lists on every call mean a refresh never appends to the previous result; the adapter
        // built afterwards holds these new lists.
        records = new ArrayList<>();
        recordItems = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is closed before parsing, so it is also gone when parsing fails.
                cancelProgressDialog();
                try {
                    GeneralUtility.log(response+"respspsdp");
                    JSONObject obj = new JSONObject(response);
                    String res_code = obj.getString("res_code");
                    String res_msg = obj.getString("res_msg");
                    // res_code "1" is success, "0" carries a message to show, and "3" means the
                    // session has expired.
                    if (res_code.equals("1")) {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject innerData = jsonArray.getJSONObject(i);
                            records.add(innerData);
                            // getJSONArray throws when an entry has no "record" array. The whole
                            // response then goes to the catch block and the list is not rebuilt.
                            recordItems.add(innerData.getJSONArray("record"));
                        }
                        if(jsonArray.length() == 0){
                            findViewById(R.id.found).setVisibility(View.VISIBLE);
                        }
                        // When filter_record is the string "none", the icon is still shown but
                        // filterRecord keeps its previous value. A tap therefore does nothing
                        // until a list has arrived.
                        if (obj.has("filter_record")) {
                            if (!obj.getString("filter_record").equalsIgnoreCase("none"))
                                filterRecord = obj.getJSONArray("filter_record");
                            filterIcon.setVisibility(View.VISIBLE);
                        } else filterIcon.setVisibility(View.INVISIBLE);
                    } else if (res_code.equals("0")) {
                        Toast.makeText(AmountDebitCredit.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(AmountDebitCredit.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(AmountDebitCredit.this, EnterCpin.class);
                        startActivity(intent1);
                    }
                    // This runs for every res_code. On "0" or "3" the list is rebuilt from the new
                    // empty lists, which clears the old rows.
                    setRecyclerLayout();
                } catch (JSONException e) {
                    // The raw response goes into the report along with the parse error.
                    sendJsonErrorToServer(className, response, e.toString());
                    GeneralUtility.log(e.toString()+"devlog4821");
                    Toast.makeText(AmountDebitCredit.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GeneralUtility.showError(error,AmountDebitCredit.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                params.put("token", token = getSharedPreferences().getString("token", ""));
                params.put("filter_record", filterValue);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(className);
        // Each attempt has a 30-second timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels this screen's pending requests so no callback reaches it after it is hidden.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        }
    }

    /**
     * Creates a new adapter on every call, so the list always matches the latest lists.
     */
    private void setRecyclerLayout() {
        RecyclerviewAdapterAmountDebitCreditActivity adapter = new
                RecyclerviewAdapterAmountDebitCreditActivity(AmountDebitCredit.this, records, recordItems);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN opens the filter page. Returning true consumes every event, so the icon
        // receives the rest of the gesture.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The server may send "none" instead of a filter list.
            if (view.getId() == R.id.filter && filterRecord != null) {
                Intent intent = new Intent(AmountDebitCredit.this, DynamicFilterPage.class);
                intent.putExtra("filter_control", filterRecord.toString());
                // Request code 1 matches the check in onActivityResult.
                startActivityForResult(intent, 1);
            }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        getJsonData();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Android calls onActivityResult before onResume when this screen returns to the
                // foreground. The getJsonData call in onResume therefore already sends the newly
                // chosen filter.
                filterValue = data.getStringExtra("filter");
            }
        }
    }
}
