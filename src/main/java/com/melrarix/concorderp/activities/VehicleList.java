/*
 * Shows the GPS vehicles returned by the gps_veh_list endpoint, keeping only the online ones or
 * only the offline ones according to the online_or_offline extra, with search by registration
 * number and pull-to-refresh. onResume and onRefresh both call getJsonData, which rebuilds the
 * vehicles array from the response and passes it to a new adapter in setRecyclerLayout.
 * onQueryTextChange then filters that same array into the adapter. A receiver for
 * ACTION_SESSION_EXPIRED is registered in onCreate and removed in onDestroy, and onStop cancels
 * any pending request by tag.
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
import android.widget.TextView;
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
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterVehicleList;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleList extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener{
    RecyclerView recyclerView;
    TextView onlineOfflineText;
    RequestQueue requestQueue;
    SearchView searchView;
    ImageView filterIcon;
    /**
     * Vehicles kept after the online/offline filter; both the adapter and the search filter read
     * this array.
     */
    JSONArray vehicles;
    SwipeRefreshLayout swipeLayout;
    RecyclerViewAdapterVehicleList vehicleAdapter;
    String userId, token, mainUrl="";
    /**
     * Static, so it holds the mode of the most recently created instance; the response filter
     * reads it when each response arrives.
     */
    public static String online_or_offline;

    SharedPreferences sharedPrefs;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Tag used by cancelAll in onStop and in the error reports.
     */
    String requestTag = this.getClass().getSimpleName();
    BroadcastReceiver broadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);

        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // Finishing on ACTION_SESSION_EXPIRED closes this list whenever any screen, this one
        // included, broadcasts an expired session. The receiver is kept in a field so onDestroy
        // can unregister it.
        registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VehicleList.this.finish();
            }
        }, filter);
        searchView = findViewById(R.id.searchbox);
        EditText searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Integer.MAX_VALUE lets the search box take all the available width instead of
        // SearchView's default maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.requestFocusFromTouch();
        searchView.setOnTouchListener(this);
        searchView.setOnQueryTextListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        onlineOfflineText = findViewById(R.id.online_offline_vehicles);
        online_or_offline = getIntent().getStringExtra("online_or_offline");
        // The extra decides both the header text and the response filter; a value other than
        // online or offline leaves the header unchanged and later yields an empty list.
        if (online_or_offline.equalsIgnoreCase("online")){
            onlineOfflineText.setText(R.string.online_vehicles);
        }
        if (online_or_offline.equalsIgnoreCase("offline")){
            onlineOfflineText.setText(R.string.offline_vehicles);
        }
        filterIcon = findViewById(R.id.filter);
        filterIcon.setOnTouchListener(this);
        swipeLayout = findViewById(R.id.swipeView);
        swipeLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on every resume, so returning from another screen always refreshes the list.
        getJsonData();
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
    }

    public void getJsonData() {
        // Reset before the request, so a failed or non-1 response leaves an empty array for
        // search, while the adapter keeps whatever array it was last given.
        vehicles = new JSONArray();

        showProgressDialog(getString(R.string.wait_loading_data));
        final String apiname = "gps_veh_list";
        final String apiUrl = mainUrl + "/app/api.php?s=" + apiname;
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println("response print payment req" + response);

                        try {
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            if (res_code.equals("1")) {
                                JSONArray records = jsonObject.getJSONArray("data");
                                // Online keeps records whose gps_in is "1", and offline keeps
                                // those with "0"; gps_in values 1, 0, 1 give two online vehicles
                                // or one offline vehicle. A record without gps_in throws, and
                                // control jumps to the catch block before the list is shown.
                                if (online_or_offline.equalsIgnoreCase("online")) {
                                    for (int i = 0; i < records.length(); i++) {
                                        JSONObject object = records.getJSONObject(i);
                                        if (object.getString("gps_in").equalsIgnoreCase("1")) {
                                            vehicles.put(object);
                                        }
                                    }
                                }

                                if (online_or_offline.equalsIgnoreCase("offline")) {
                                    for (int i = 0; i < records.length(); i++) {
                                        JSONObject object = records.getJSONObject(i);
                                        if (object.getString("gps_in").equalsIgnoreCase("0")) {
                                            vehicles.put(object);
                                        }
                                    }
                                }
                                // A new adapter is built on each success and given the filtered
                                // array.
                                setRecyclerLayout();

                            } else if (res_code.equals("0")) {
                                Toast.makeText(VehicleList.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                // This broadcast also reaches this activity's own receiver, so the
                                // list finishes while PIN entry opens.
                                Toast.makeText(VehicleList.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);
                                Intent pinIntent = new Intent(VehicleList.this, EnterCpin.class);
                                startActivity(pinIntent);

                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(requestTag, response, e.toString());
                            cancelProgressDialog();
                            GeneralUtility.log(e.toString());
                            Toast.makeText(VehicleList.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", (userId == null ? "" : userId));
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);

                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(requestTag);
        // Timeout of 30 seconds with one retry, using Volley's default backoff multiplier.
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
            // Cancels any gps_veh_list request still pending, so its callbacks are not delivered
            // while the screen is stopped; onResume requests again.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Builds the adapter over the current vehicles array and sets a vertical linear layout.
     */
    private void setRecyclerLayout() {
        vehicleAdapter = new RecyclerViewAdapterVehicleList(VehicleList.this, vehicles);
        recyclerView.setAdapter(vehicleAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (view.getId() == R.id.searchbox) {
                // Expands the search box on the first touch; returning true below consumes every
                // touch on both the search box and the filter icon.
                searchView.onActionViewExpanded();

            }
        }

        return true;
    }

    @Override
    public void onRefresh() {
        getJsonData();
        // The swipe spinner stops at once, and the progress dialog shown by getJsonData indicates
        // the load instead.
        swipeLayout.setRefreshing(false);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to SearchView's default handling; filtering happens as the
        // text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Case-insensitive substring match on rto_no: typing mh12 keeps MH12AB1234 and MH12CD5678
        // but not KA01EF0001, and an empty query keeps every vehicle.
        JSONArray suggest = new JSONArray();
        if (vehicles != null) {
            for (int i = 0; i < vehicles.length(); i++) {
                try {
                    JSONObject obj = vehicles.getJSONObject(i);

                    if (obj.getString("rto_no").toLowerCase().contains(s.toLowerCase()))
                        suggest.put(obj);
                } catch (JSONException e) {
                    sendJsonErrorToServer(requestTag, vehicles.toString(), e.toString());
                    e.printStackTrace();
                }
            }
            if (vehicleAdapter != null) {
                vehicleAdapter.updateList(suggest);
            }
            // True tells SearchView the change was handled; false is returned only before any load
            // has created the array.
            return true;
        }
        return false;
    }
}
