/*
 * Lists pending purchase orders grouped under vendor account names and opens a detail screen for
 * the one picked. getJsonData posts user id, token and filter value with Volley; on res_code 1
 * formatData groups the rows by account_name in first-seen order and flattens them into header
 * strings, each followed by its orders, for the adapter. The adapter's callback is EventBus.post,
 * and onMessageEvent turns a posted order JSONObject into VendorPoDetails extras. Filter controls
 * from the reply open DynamicFilterPage, whose result is sent by the next load in onResume, while
 * the search box narrows the cached rows by account name.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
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
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterVendorPo;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorPo extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    SearchView searchView;
    ImageView filterIcon;
    /**
     * Stays null until a reply carries filter_record as an array; while null, tapping the filter
     * icon does nothing.
     */
    JSONArray filterRecord;
    /**
     * Read from the launching intent on every resume.
     */
    String vendorPoData;
    SwipeRefreshLayout swipeRefreshLayout;

    SharedPreferences sharedPrefs;
    /**
     * Mixed list: account-name Strings act as headers and JSONObjects are the order rows beneath
     * them.
     */
    ArrayList listItems;
    RecyclerViewAdapterVendorPo adapter;
    /**
     * Flat copy of every row from the latest load; the search box filters this list.
     */
    ArrayList<JSONObject> jsonItems;
    String userId, token, mainUrl = "";
    String logTag = getClass().getSimpleName();
    RequestQueue requestQueue;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Sent as "none" until DynamicFilterPage returns a value, which is then kept for later loads.
     */
    String filterValue = "none";

    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver grnSavedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_po);

        // This screen also sends this broadcast itself on res_code 3, so it finishes after
        // starting EnterCpin.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);

        // A saved GRN also closes the list.
        IntentFilter filter = new IntentFilter("ACTION_GRN_SAVED");
        grnSavedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(grnSavedReceiver, filter);

        recyclerView = findViewById(R.id.recyclerView);
        // Whatever the adapter reports is posted to the default EventBus; a JSONObject posted
        // there reaches onMessageEvent below.
        adapter = new RecyclerViewAdapterVendorPo(this, null, EventBus.getDefault()::post);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        filterIcon = findViewById(R.id.filter);
        filterIcon.setOnTouchListener(this);
        swipeRefreshLayout = findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);

        searchView = findViewById(R.id.searchbox);
        // The field opens the named preference file, while the reads below go through the base
        // activity's getSharedPreferences() helper.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");

        EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        editText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Without a maximum width the expanded SearchView would not take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        searchView.setOnTouchListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the detail or filter page reloads the list with
        // the current filterValue.
        vendorPoData = getIntent().getStringExtra("vendorpo");

        getJsonData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Both receivers were registered in onCreate; the null checks cover a destroy before they
        // were created.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (grnSavedReceiver != null) {
            unregisterReceiver(grnSavedReceiver);
        }
    }

    /**
     * If a key is missing, the keys put before it stay on the intent and the screen still opens;
     * for example, without vendor_id, detail, po_num, items and name are set but party_id is
     * absent.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject jsonObject) {
        Intent intent = new Intent(this, VendorPoDetails.class);
        try {
            intent.putExtra("detail", jsonObject.getJSONArray("detail").toString());
            intent.putExtra("po_num", jsonObject.getString("po_no"));
            // An order with 3 detail entries yields "3 Items due".
            intent.putExtra("items", jsonObject.getJSONArray("detail").length() + " Items due");
            intent.putExtra("name", jsonObject.getString("account_name"));
            intent.putExtra("party_id", jsonObject.getInt("vendor_id"));
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        startActivity(intent);
    }

    public void getJsonData() {
        showProgressDialog(getString(R.string.wait_loading_data));

        String url;
        url = mainUrl + "/app/api.php?s=store_pend_po2grn";

        // Cleared before the request, so until the reply arrives a search finds nothing.
        jsonItems = new ArrayList<JSONObject>();

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing; the catch dismisses it again
                            // so a bad reply never leaves it showing.
                            cancelProgressDialog();
                            JSONObject mainJsonObject = new JSONObject(response);
                            String resCode = mainJsonObject.getString("res_code");
                            String resMsg = mainJsonObject.getString("res_msg");

                            if (resCode.equals("1")) {
                                JSONArray jsonArray = mainJsonObject.getJSONArray("data");
                                formatData(jsonArray);
                                if (mainJsonObject.has("filter_record")) {
                                    filterIcon.setVisibility(View.VISIBLE);
                                    // filter_record may be the string "none" instead of an array;
                                    // the icon is shown either way, but filterRecord is replaced
                                    // only by an array, so an earlier array stays.
                                    if (!mainJsonObject.getString("filter_record").equalsIgnoreCase("none")) {
                                        filterRecord = mainJsonObject.getJSONArray("filter_record");
                                    }
                                }
                            } else if (resCode.equals("0")) {
                                Toast.makeText(VendorPo.this, resMsg, Toast.LENGTH_SHORT).show();
                            } else if (resCode.equals("3")) {
                                Toast.makeText(VendorPo.this, resMsg, Toast.LENGTH_SHORT).show();
                                Intent localbroad = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(localbroad);
                                Intent enterCpin = new Intent(VendorPo.this, EnterCpin.class);
                                startActivity(enterCpin);
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(logTag, response, e.toString());
                            cancelProgressDialog();

                            GeneralUtility.l(e.toString());

                            // The toast shows the exception together with the raw reply.
                            Toast.makeText(VendorPo.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                GeneralUtility.showError(error, VendorPo.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("filter_record", filterValue);
                return GeneralUtility.filterParams(params);
            }
        };

        stringRequest.setTag(logTag);
        // Allows 30 seconds per attempt with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            // Cancelling by this screen's tag stops Volley from delivering a pending reply after
            // the activity has stopped.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);
        }
    }

    /**
     * For rows A1 (vendor X), B1 (Y) and A2 (X) the list becomes "X", A1, A2, "Y", B1; a row
     * lacking account_name is still added to jsonItems but left out of the grouped list.
     */
    private void formatData(JSONArray jsonArray) {
        listItems = new ArrayList<>();
        Map<String, ArrayList<JSONObject>> myOrderedMap = new LinkedHashMap<>();
        JSONObject jsonObject;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                    jsonItems.add(jsonObject);
                    if (myOrderedMap.containsKey(jsonObject.getString("account_name"))) {
                        myOrderedMap.get(jsonObject.getString("account_name")).add(jsonObject);
                    } else {
                        ArrayList<JSONObject> tempArray = new ArrayList<>();
                        tempArray.add(jsonObject);
                        myOrderedMap.put(jsonObject.getString("account_name"), tempArray);
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(logTag, String.valueOf(jsonArray.opt(i)), e.toString());
                    e.printStackTrace();
                }
            }
        }
        // Flatten into a list of account-name headers, each followed by its orders
        for (String key : myOrderedMap.keySet()) {
            listItems.add(key);
            for (JSONObject item : myOrderedMap.get(key)) {
                listItems.add(item);
            }
        }
        adapter.updateList(listItems);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (view.getId() == R.id.backicon) {
                onBackPressed();
            }
            // Until a load brings the filter controls there is no filter page to open.
            if (view.getId() == R.id.filter && filterRecord != null) {
                Intent filter = new Intent(this, DynamicFilterPage.class);
                filter.putExtra("filter_control", filterRecord.toString());
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(filter, 1);
            }
            if (view.getId() == R.id.searchbox) {
                searchView.onActionViewExpanded();
            }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once; getJsonData shows its own progress dialog until
        // the reply arrives.
        getJsonData();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from DynamicFilterPage (request code 1) with RESULT_OK change filterValue.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // No reload happens here; onResume runs after this and reloads the list with it.
                filterValue = data.getStringExtra("filter");
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Matches are taken from jsonItems, the rows of the latest load, not from the grouped
        // list.
        ArrayList<JSONObject> dynamic_jsonItems = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonItems.size(); i++) {
            try {
                // The account name and the query are both lowercased. An empty
                // query matches every row.
                if (jsonItems.get(i).getString("account_name").toLowerCase().contains(s.toLowerCase())) {
                    dynamic_jsonItems.add(jsonItems.get(i));

                }
            } catch (JSONException e) {
                // On a row without account_name the whole cached list is reported and the loop
                // moves on.
                sendJsonErrorToServer(logTag, jsonItems.toString(), e.toString());
                e.printStackTrace();
            }
        }
        // The filtered list holds only order rows without header strings, so search results are
        // shown ungrouped.
        adapter.updateList(dynamic_jsonItems);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The slide animation overrides the default transition when this screen closes.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
