/*
 * Loads a list of devices from the server endpoint named by the launching intent's "api" extra,
 * shows it in a RecyclerView, and lets the user change a device's status. The adapter calls back
 * into changestatus, which posts the change to nextApi and, on success, reloads the list through
 * getJsonData. A status change therefore needs a list response first, because the list response is
 * what sets nextApi. Both requests read mainUrl and userId, which onResume fills in. A res_code of
 * "3" from either request is treated as session expiry: the activity broadcasts
 * ACTION_SESSION_EXPIRED and opens EnterCpin. Requests are tagged with the class name so that
 * onStop can cancel them.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterActivateDevice;
import com.melrarix.concorderp.interfaces.ActivateDeviceCallback;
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

public class ActivateDeviceActivity extends CommonBaseActivity implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, ActivateDeviceCallback {
    RecyclerviewAdapterActivateDevice adapter;
    ImageView filterIcon;

    MaterialRippleLayout backIcon;
    TextView titleText;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the device objects in server order; getJsonData replaces it on each load, and disabled
     * entries carry an extra "color" key for the adapter.
     */
    ArrayList<JSONObject> deviceList;
    SearchView searchBox;
    String userId;
    /**
     * Stays empty until onResume reads it from preferences, so no request URL can be built before
     * onResume has run.
     */
    String mainUrl="";
    /**
     * Used as the Volley tag that onStop cancels by, and as the source label in error reports and
     * toasts.
     */
    String className = getClass().getSimpleName();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    LinearLayout rootLayout;
    RelativeLayout relativeLayout;
    // nextApi is the api returned by the list request, used to change a device's status
    String filterRecord = "none",token,deviceId,nextApi;
    private String api;
    private Paint p = new Paint();
    SharedPreferences sharedPrefs;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    private BroadcastReceiver broadcastReceiver;
    private View view1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_device);

        //broadcast for finishing activity while session expiring
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // Finishes this activity whenever ACTION_SESSION_EXPIRED arrives. Because this activity
        // sends that broadcast itself on res_code "3", it closes itself as well as any other
        // activities listening for it.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(broadcastReceiver, filter);
        // end of broadcast

        relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        backIcon = (MaterialRippleLayout) findViewById(R.id.backicon);
        filterIcon = (ImageView) findViewById(R.id.filter);


        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);


        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.title);
        searchBox = (SearchView) findViewById(R.id.searchbox);
        // Reaches the SearchView's inner text field through the appcompat id so that its text and
        // hint can be recoloured.
        EditText searchEditText = (EditText) searchBox.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Lifts the SearchView's default width cap so that it can span the whole toolbar.
        searchBox.setMaxWidth(Integer.MAX_VALUE);
        searchBox.setOnQueryTextListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Preferences are read on every resume rather than in onCreate, so the list is fetched
        // again each time the activity returns to the foreground, for example after EnterCpin.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        mainUrl=getSharedPreferences().getString("main_url","");
        userId=getSharedPreferences().getString("user_id","");

        deviceList=new ArrayList<>();

        // The starting endpoint and title come from the launching intent. api is kept because
        // activateDeactivateDevice reloads the list from it after a successful change.
        api=getIntent().getStringExtra("api");
        titleText.setText(getIntent().getStringExtra("title"));
        getJsonData(api);
    }

    /**
     * Posts user_id, token and filter_record to mainUrl joined to apiName with a slash; for
     * example, a mainUrl of "M" and an apiName of "list" give "M/list". The response decides
     * whether a toast is shown, the session-expiry flow starts, or the list is rebuilt.
     */
    public void getJsonData(final String apiName) {
        showProgressDialog("Please wait...Loading data");


        String url =mainUrl+"/"+apiName;

        // A fresh list means a reload replaces the rows instead of appending to the previous ones.
        deviceList=new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                cancelProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    // Read before the switch. A response without "api" keeps the previous value,
                    // so the branches below still run.
                    nextApi = jsonObject.optString("api", nextApi);
                    // Only codes "3", "0" and "1" are handled. Any other code does nothing
                    // visible, although the progress dialog has already been cancelled.
                    switch (res_code) {
                        //session expired
                        case "3":
                            //Toast
                            Toast.makeText(ActivateDeviceActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                            //fire broadcast to finish activity behind current
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);

                            //open mpin activity
                            intent = new Intent(ActivateDeviceActivity.this,EnterCpin.class);
                            startActivity(intent);
                            break;
                        case "0":
                            Toast.makeText(ActivateDeviceActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                        case "1":
                            // An entry whose isdisable is "true", in any letter case, gets color
                            // "#f1ecec" before it is added. If an entry lacks isdisable, getString
                            // throws, the catch below runs, and setRecyclerLayout is skipped, so
                            // the screen keeps its previous contents.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                if (jsonObject1.getString("isdisable").equalsIgnoreCase("true")) {
                                    jsonObject1.put("color", "#f1ecec");
                                }
                                deviceList.add(jsonObject1);
                            }
                            setRecyclerLayout(deviceList);
                            break;

                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only reported and the dialog closed; no snackbar is shown
                // here, unlike in activateDeactivateDevice.
                sendErrorReportToServer(className,error.toString());
                cancelProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",userId);
                params.put("token",token=getSharedPreferences().getString("token",""));
                params.put("filter_record",filterRecord);
                return GeneralUtility.filterParams(params);
            }

        };

        stringRequest.setTag(className);

        //setting timeout of 30 seconds
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding String request to request queue
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag drops pending callbacks so that they do not touch the views after the
        // activity stops; onResume fetches the list again when the user comes back.
        if(MyApplicationClass.getInstance().getRequestQueue()!=null){
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        }
    }

    /**
     * Shows the no_records_available view when the list is null or empty. Each call builds a new
     * adapter with this activity as the callback, which is how row actions reach changestatus.
     */
    private void setRecyclerLayout(ArrayList<JSONObject> adapterList) {

        if (adapterList != null) {
            if (adapterList.size() == 0) {
                findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.no_records_available).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
        }

        adapter = new RecyclerviewAdapterActivateDevice(ActivateDeviceActivity.this,adapterList,this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        return true;
    }


    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sent as remove_old_status with every status change.
     */
    private String remove_previous_device="1";

    /**
     * Works out a device id, posts the new status for the given ids to nextApi, and on res_code
     * "1" reloads the list from api so that the rows and nextApi are refreshed.
     */
    public void activateDeactivateDevice(final String status, final String ids, final int pos) {
        TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
        deviceId = tmgr.getDeviceId();

        // Order of preference: Build.SERIAL when it is non-null, non-empty and neither "unknown"
        // nor "Android"; otherwise the telephony id if it is non-empty; otherwise
        // Build.FINGERPRINT; otherwise the fixed fallback string. A usable serial wins even when a
        // telephony id exists.
        if (android.os.Build.SERIAL != null && !"unknown".equalsIgnoreCase(Build.SERIAL)
                && !"Android".equalsIgnoreCase(Build.SERIAL) && !TextUtils.isEmpty(Build.SERIAL)) {
            deviceId = Build.SERIAL;
        } else if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            if (android.os.Build.FINGERPRINT != null && !TextUtils.isEmpty(Build.FINGERPRINT)) {
                deviceId = Build.FINGERPRINT;
            } else {
                deviceId = "00000000000";
            }
        }

        showProgressDialog("Please wait...Loading data");


        // nextApi must already have been set by a list response. While it is still null, the
        // concatenation produces a URL ending in "/null".
        String url = mainUrl+"/"+nextApi;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    cancelProgressDialog();

                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    switch (res_code){
                        //session expired
                        case "3":
                            //Toast
                            Toast.makeText(ActivateDeviceActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                            //fire broadcast to finish activity behind current
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);

                            //open mpin activity
                            intent = new Intent(ActivateDeviceActivity.this,EnterCpin.class);
                            startActivity(intent);
                            break;
                        case "1":
                            // Reloads from the original list endpoint so that the changed row
                            // shows its new state and nextApi takes the newest value.
                            getJsonData(api);
                            break;
                        case "0":
                            Toast.makeText(ActivateDeviceActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    // Parse failures are shown to the user as the exception text followed by the
                    // class name.
                    Toast.makeText(ActivateDeviceActivity.this, e.toString()+" "+className, Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the list load, a failed status change shows a snackbar as well as sending
                // the report.
                showVolleyErrorSnackBar(error,null);
                sendErrorReportToServer(className,error.toString());
                cancelProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId);
                params.put("ids", ids);
                params.put("status", status);
                params.put("deviceid", deviceId);
                params.put("remove_old_status", remove_previous_device);
                params.put("token",token=getSharedPreferences().getString("token",""));
                params.put("filter_record",filterRecord);
                return GeneralUtility.filterParams(params);
            }

        };

        stringRequest.setTag(className);

        //setting timeout of 30 seconds
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding String request to request queue
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);

    }

    @Override
    public void changestatus(String status, String id, int pos) {
        if (api != null && api.toLowerCase().contains("app_mobile_active")) {
            activateDeactivateDevice(status, id, pos);
        } else {
            activateDeactivateDevice(status, id, pos);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //slide in back animation
        overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
    }
}
