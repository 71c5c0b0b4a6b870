/*
 * Shows the signed-in user's pending leave applications, fetched from the server by a POST request
 * and listed in a RecyclerView that the user can search locally, filter on the server side and
 * refresh by swiping. Each onResume reloads the list through getJsonData, which rebuilds leaveList
 * and then a new adapter in setRecyclerLayout. The debounced search subscriber and the filter page
 * both read state that this load sets: leaveList, adapter and filterRecords. A filter picked on
 * the filter page is stored in filterRecord and goes to the server on the next load. A
 * session-expired reply is broadcast, and this activity's own receiver then finishes it.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterLeaveDetailsActivity;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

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

public class MyLeaveDetailsActivity extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, RecyclerviewAdapterLeaveDetailsActivity.ItemClickListener {

    String token;
    String mainUrl = "";
    RecyclerviewAdapterLeaveDetailsActivity adapter;
    String userId;
    /**
     * Filter controls sent by the server; stays null until a reply carries a "filter_record"
     * array, and the filter icon opens nothing until then.
     */
    JSONArray filterRecords;
    RecyclerView recyclerView;
    SearchView searchView;
    LinearLayout searchLayout;
    SwipeRefreshLayout refreshLayout;
    ImageView filterIcon;
    /**
     * Full list from the last load; the search filters copies of it and never changes it.
     */
    ArrayList<JSONObject> leaveList;
    SharedPreferences preferences;
    /**
     * Sent as "filter_record" on each load; "none" until the filter page returns a choice.
     */
    String filterRecord = "none";
    String showAlert = "0";
    String activityName = getClass().getSimpleName();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in onTouch. onResume runs after
        // this, so the new filter is sent on the reload that follows at once.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            filterRecord = data.getStringExtra("filter");
        }
    }
    private BroadcastReceiver broadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_details);

        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }

        };
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(broadcastReceiver, intentFilter);

        preferences = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);

        recyclerView = findViewById(R.id.recyclerView);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        filterIcon = findViewById(R.id.filter);
        refreshLayout = findViewById(R.id.swipeView);
        refreshLayout.setOnRefreshListener(this);
        filterIcon.setOnTouchListener(this);
        searchLayout = findViewById(R.id.search);

        searchView = findViewById(R.id.searchbox);
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchView.setOnTouchListener(this);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        // Query changes are debounced by 400 ms, so a row is filtered only after typing pauses.
        // Delivery is switched to the main thread because the adapter is updated here.
        RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<CharSequence>() {
                            @Override
                            public void accept(@NonNull CharSequence charSequence) throws Exception {
                                // Both are null until the first load succeeds, so queries typed
                                // before then are dropped.
                                if (leaveList != null && adapter != null) {
                                    // An empty query also falls through to the loop below, where
                                    // contains("") matches every row, so the full list is shown
                                    // either way.
                                    if (charSequence.length() == 0) {
                                        adapter.updateList(leaveList);
                                    }
                                    // the fields are compared in lower case, so the query is too
                                    String query = charSequence.toString().toLowerCase();
                                    ArrayList<JSONObject> addlist = new ArrayList();
                                    for (int i = 0; i < leaveList.size(); i++) {
                                        JSONObject data = leaveList.get(i);
                                        // A row is kept if any one of the three fields contains
                                        // the query. A missing field throws JSONException and
                                        // stops the filter for that query.
                                        if (data.getString("employee_name").toLowerCase().contains(query) ||
                                                data.getString("site_name").toLowerCase().contains(query) ||
                                                data.getString("employee_code").toLowerCase().contains(query)) {
                                            addlist.add(data);
                                        }
                                    }
                                    adapter.updateList(addlist);
                                }

                            }
                        }
                );

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Credentials and server address are re-read on each resume, so a change made while away
        // is picked up before the reload.
        token = getSharedPreferences().getString("token", "");
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        showAlert = getIntent().getStringExtra("show_alert");
        getJsonData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    public void getJsonData() {
        showProgressDialog("Please wait...Loading data");
        // The endpoint is built from the stored base URL. With an empty "main_url" the URL has no
        // host.
        String url = mainUrl + "/app/api.php?s=my_leave_pend";
        // The list is replaced before the request is sent, so rows from an earlier load never mix
        // with the new reply.
        leaveList = new ArrayList();
        StringRequest myReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject mainRowJsonObject = new JSONObject(response);
                    String resCode = mainRowJsonObject.getString("res_code");
                    String resMsg = mainRowJsonObject.getString("res_msg");
                    if (resCode.equals("1")) {
                        JSONArray mainJsonArray = mainRowJsonObject.getJSONArray("data");
                        for (int i = 0; i < mainJsonArray.length(); i++) {
                            JSONObject object = mainJsonArray.getJSONObject(i);
                            // total_day arrives as a string. A non-numeric value throws
                            // NumberFormatException, which the JSONException handler below does
                            // not catch.
                            double days = Double.parseDouble(object.getString("total_day"));

                            // Rows of three days or more get mark=true, for the adapter to read.
                            // For example, "2.5" gives false and "3" gives true.
                            if (days >= 3) {
                                object.put("mark", true);
                            } else {
                                object.put("mark", false);

                            }
                            leaveList.add(object);
                        }

                        if (mainRowJsonObject.has("filter_record")) {
                            filterIcon.setVisibility(View.VISIBLE);
                            // The key can hold the string "none" instead of an array. In that case
                            // the icon is still shown, but filterRecords keeps its earlier value.
                            if (!mainRowJsonObject.getString("filter_record").equalsIgnoreCase("none")) {
                                filterRecords = mainRowJsonObject.getJSONArray("filter_record");
                            }
                        }

                        setRecyclerLayout();


                    } else if (resCode.equals("0")) {
                        Toast.makeText(MyLeaveDetailsActivity.this, resMsg, Toast.LENGTH_SHORT).show();

                    } else if (resCode.equals("3")) {
                        Toast.makeText(MyLeaveDetailsActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent2 = new Intent(MyLeaveDetailsActivity.this, EnterCpin.class);
                        startActivity(intent2);
                    }
                } catch (JSONException e) {
                    cancelProgressDialog();
                    sendJsonErrorToServer(activityName, response, e.toString());
                    GeneralUtility.log(e.toString());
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
                        getJsonData();
                    }
                });
                sendErrorReportToServer(activityName, error.toString());

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", (userId == null) ? "" : userId);
                // The token is read again from preferences when the request is sent, not taken
                // from the field set in onResume.
                token = preferences.getString("token", "");
                map.put("token", token);
                map.put("filter_record", filterRecord);
                // Missing extras become the defaults the server gets: an empty user id and
                // show_alert "0".
                map.put("show_alert", (showAlert == null) ? "0" : showAlert);
                return GeneralUtility.filterParams(map);
            }
        };
        // The tag lets onStop cancel this activity's requests that are still pending.
        myReq.setTag(activityName);
        int socketTimeout = 30000;
        // Each attempt gets a 30-second timeout, and Volley's default retry count and backoff
        // apply.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        myReq.setRetryPolicy(policy);
        MyApplicationClass.getInstance().getRequestQueue().add(myReq);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(activityName);
        }
    }



    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Parses both dates as yyyy-MM-dd and truncates the millisecond gap to whole days. For
     * example, a start one day before the end gives 1, and an end before the start gives a
     * negative count.
     */
    public long getDaysBetweenDates(String startDateIn, String endDateIn) {
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = dateFormat.parse(startDateIn);
            endDate = dateFormat.parse(endDateIn);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diffSeconds = endDate.getTime() - startDate.getTime();
        return TimeUnit.MILLISECONDS.toDays(diffSeconds);
    }

    private void setRecyclerLayout() {
        if (leaveList.size() == 0) {
            findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_records_available).setVisibility(View.GONE);
        }

        // A new adapter is built on each load. The search subscriber reads the adapter field, so
        // it always works on the latest one.
        adapter = new RecyclerviewAdapterLeaveDetailsActivity(this, this, leaveList);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);


    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN acts, so one tap launches the filter page once rather than once per
        // move or up event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.filter && filterRecords != null) {
                Intent i = new Intent(this, DynamicFilterPage.class);
                i.putExtra("filter_control", filterRecords.toString());
                startActivityForResult(i, 1);
            }
            if (v.getId() == R.id.searchbox) {
                searchView.onActionViewExpanded();
            }
        }
        // Returning true consumes every touch on both views. This is why the search box is
        // expanded by hand above.
        return true;
    }

    @Override
    public void onRefresh() {
        getJsonData();
        // The swipe indicator is cleared as soon as the request is queued, without waiting for the
        // reply.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userid", userId);
        outState.putString("token", token);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved user id and token are pushed into the application object, not back into this
        // activity's fields.
        super.onRestoreInstanceState(savedInstanceState);
        ((MyApplicationClass) getApplication()).setToken(savedInstanceState.getString("token"));
        ((MyApplicationClass) getApplication()).setUser_id(savedInstanceState.getString("userid"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void onClicked(JSONObject jsonObject) {
        Intent intentn = new Intent(this, LeaveApproval.class);
        try {
            String leavefrom = jsonObject.getString("leave_from");
            // Only the text before the first space is kept, dropping any time part, before the
            // date is reordered for display.
            leavefrom = leavefrom.split(" ")[0];
            String leaveto = jsonObject.getString("leave_to");
            leaveto = leaveto.split(" ")[0];
            intentn.putExtra("empname", jsonObject.getString("employee_name"));
            intentn.putExtra("sitename", jsonObject.getString("site_name"));
            intentn.putExtra("leave_contact_no", jsonObject.getString("leave_contact_no"));
            intentn.putExtra("leavedays", GeneralUtility.trimTrailingZeroes(jsonObject.getString("total_day")) + " From " + DateReverse.reverseDateyyyytodd(leavefrom) + " to " + DateReverse.reverseDateyyyytodd(leaveto));
            intentn.putExtra("reason", jsonObject.getString("leave_reason"));
            intentn.putExtra("leavebalance", jsonObject.getString("leave_balance"));
            intentn.putExtra("leave_app_id", jsonObject.getString("leave_app_id"));
            intentn.putExtra("my_list", true);
            // A missing key throws before this line, and the catch ignores it, so no approval
            // screen opens for that row.
            startActivity(intentn);
        } catch (Exception e) {

        }
    }
}
