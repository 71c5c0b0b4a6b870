/*
 * Lists pending leave applications fetched from the leave_pend endpoint and opens LeaveApproval
 * for a tapped row. Each onResume reloads credentials and calls getJsonData, which rebuilds
 * leaveList and installs a fresh adapter, so returning from any child screen refetches. A
 * debounced search narrows the adapter's list locally, and a server-defined filter screen returns
 * a value in filterRecord that the next fetch sends. A session-expired broadcast finishes the
 * screen, and a res_code of 3 sends that broadcast itself and opens EnterCpin.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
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

public class LeaveDetailsActivity extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, RecyclerviewAdapterLeaveDetailsActivity.ItemClickListener {
    RecyclerView recyclerView;
    String mainUrl = "";
    String userId, token;
    SharedPreferences sharedPrefs;
    ArrayList<JSONObject> leaveList;
    RecyclerviewAdapterLeaveDetailsActivity adapter;
    ImageView filterIcon;
    SwipeRefreshLayout swipeRefresh;
    SearchView searchView;
    LinearLayout searchLayout;
    /**
     * Used only by getDaysBetweenDates.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Filter definitions from the server; stays null until a response carries a list rather than
     * "none".
     */
    JSONArray filterRecords;
    /**
     * Sent as the filter_record parameter; "none" until DynamicFilterPage returns a choice.
     */
    String filterRecord = "none";
    private BroadcastReceiver broadcastReceiver;
    /**
     * Taken from the launching intent's show_alert extra; null is sent as "0".
     */
    String showAlert = "0";

    /**
     * Tags every request from this screen so onStop cancels only these.
     */
    String tag = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_details);
        IntentFilter iff = new IntentFilter("ACTION_SESSION_EXPIRED");
        // Kept in a field so onDestroy can unregister the same instance.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, iff);

        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaveDetailsActivity.this.onBackPressed();
            }
        });

        filterIcon = (ImageView) findViewById(R.id.filter);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeView);
        swipeRefresh.setOnRefreshListener(this);
        filterIcon.setOnTouchListener(this);
        searchLayout = (LinearLayout) findViewById(R.id.search);

        searchView = (SearchView) findViewById(R.id.searchbox);
        EditText searchtext = (EditText) searchView.findViewById(R.id.search_src_text);
        searchtext.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchtext.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchView.setOnTouchListener(this);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);


        // Debouncing waits until typing pauses for 400 ms before filtering; results are delivered
        // on the main thread because updating the adapter touches views.
        RxSearchView.queryTextChanges(searchView).debounce(400, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@NonNull CharSequence charSequence) throws Exception {

                // Skips queries that arrive before the first fetch has built the list and adapter.
                if (leaveList != null && adapter != null) {

                    // With an empty query the loop below still runs and every name contains "", so
                    // filterList ends up holding all items and the final update shows the full
                    // list again.
                    if (charSequence.length() == 0) {
                        adapter.updateList(leaveList);
                    }
                    ArrayList<JSONObject> filterList = new ArrayList<>();

                    for (int i = 0; i < leaveList.size(); i++) {

                        JSONObject jsonObject = leaveList.get(i);

                        // Matching is case-insensitive on any of three fields; for example the
                        // query "ram" keeps an entry whose employee_name is "Ramesh" even if site
                        // and code don't match.
                        if (jsonObject.getString("employee_name").toLowerCase().contains(charSequence.toString().toLowerCase()) || jsonObject.getString("site_name").toLowerCase().contains(charSequence.toString().toLowerCase()) || jsonObject.getString("employee_code").toLowerCase().contains(charSequence.toString().toLowerCase()))
                            filterList.add(jsonObject);
                    }

                    adapter.updateList(filterList);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Credentials are reread on every resume so the fetch that follows uses the latest stored
        // token and URL.
        token = getSharedPreferences().getString("token", "");
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        showAlert = getIntent().getStringExtra("show_alert");
        getJsonData();

    }


    @Override
    public void onClicked(JSONObject item) {
        Intent intent = new Intent(this, LeaveApproval.class);
        try {
            // Keeps only the text before the first space, dropping any time part from a "date
            // time" value before DateReverse reorders it.
            String leave_from = item.getString("leave_from").split(" ")[0];
            String leave_to = item.getString("leave_to").split(" ")[0];
            intent.putExtra("empname", item.getString("employee_name"));
            intent.putExtra("sitename", item.getString("site_name"));
            intent.putExtra("leave_contact_no", item.getString("leave_contact_no"));
            // Builds text of the form "<days> From <from> to <to>", with trailing zeroes trimmed
            // from total_day and each date passed through DateReverse.
            intent.putExtra("leavedays", GeneralUtility.trimTrailingZeroes(item.getString("total_day")) + " From " + DateReverse.reverseDateyyyytodd(leave_from) + " to " + DateReverse.reverseDateyyyytodd(leave_to));
            intent.putExtra("reason", item.getString("leave_reason"));
            intent.putExtra("leavebalance", item.getString("leave_balance"));
            intent.putExtra("leave_app_id", item.getString("leave_app_id"));
            // Flags the row as the user's own application when its employee_id matches the
            // logged-in employee, ignoring case.
            if (item.getString("employee_id").equalsIgnoreCase(getEmployee_id()))
                intent.putExtra("my_list", true);
            startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Posts the user id, token, chosen filter and alert flag, then rebuilds the list from the
     * "data" array when res_code is "1".
     */
    public void getJsonData() {
        showProgressDialog("Please wait...Loading data");

        String url = mainUrl + "/app/api.php?s=leave_pend";
        // The list is replaced before the request is sent, so a search during loading sees no rows
        // until the response fills it.
        leaveList = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            if (res_code.equals("1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    // Rows of three or more days are marked, for example "3.0"
                                    // gives true and "2.5" gives false; the adapter receives this
                                    // as the "mark" key.
                                    if (Double.parseDouble(object.getString("total_day")) >= 3) {

                                        object.put("mark", true);
                                    } else {
                                        object.put("mark", false);
                                    }

                                    leaveList.add(object);
                                }

                                // The filter icon appears whenever the key is present, but
                                // filterRecords is set only for a real list, which is why onTouch
                                // checks it for null.
                                if (jsonObject.has("filter_record")) {
                                    filterIcon.setVisibility(View.VISIBLE);
                                    if (!jsonObject.getString("filter_record").equalsIgnoreCase("none"))
                                        filterRecords = jsonObject.getJSONArray("filter_record");

                                }
                                // Only a successful response rebuilds the list and adapter; codes
                                // 0 and 3 leave the previous adapter in place.
                                setRecyclerLayout();

                            } else if (res_code.equals("0")) {
                                Toast.makeText(LeaveDetailsActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                            } else if (res_code.equals("3")) {
                                Toast.makeText(LeaveDetailsActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent1);
                                Intent intent2 = new Intent(LeaveDetailsActivity.this, EnterCpin.class);
                                startActivity(intent2);

                            }

                        } catch (JSONException e) {
                            cancelProgressDialog();
                            Crashlytics.logException(e);
                            GeneralUtility.log(e.toString());
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        showVolleyErrorSnackBar(error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry reissues the same request with the current filter and
                                // credentials.
                                getJsonData();
                            }
                        });
                        // Failures are reported to the server under this screen's class name.
                        sendErrorReportToServer(tag,error.toString());
                    }
                }
        ) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId == null ? "":userId);
                // Read from sharedPrefs at body-building time and stored in the field for
                // onSaveInstanceState.
                params.put("token", token = sharedPrefs.getString("token", ""));
                params.put("filter_record", filterRecord);
                params.put("show_alert", showAlert == null ? "0" : showAlert);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(tag);
        // 20 * 1500 gives a 30000 ms timeout for each attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onStop() {
        // Pending requests are cancelled when the screen stops so no response arrives for a hidden
        // screen; onResume fetches again on return.
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Parses both "yyyy-MM-dd" strings and returns whole days between them, truncated; the fourth
     * day of a month minus the first gives 3.
     */
    public long getDaysBetweenDates(String leave_from, String leave_to) {
        Date startDate = null, endDate = null;
        try {

            startDate = dateFormat.parse(leave_from);
            endDate = dateFormat.parse(leave_to);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        long different = endDate.getTime() - startDate.getTime();
        return TimeUnit.MILLISECONDS.toDays(different);
    }


    private void setRecyclerLayout() {
        // Shows the empty-state view when the fetch returned no rows.
        if (leaveList.size() == 0)
            findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
        else findViewById(R.id.no_records_available).setVisibility(View.GONE);

        // A new adapter is built on every fetch, so any previous search result is replaced by the
        // full list.
        adapter = new RecyclerviewAdapterLeaveDetailsActivity(this, this, leaveList);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {


        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // the server may send "none" instead of a filter list
            if (v.getId() == R.id.filter && filterRecords != null) {

                Intent intent = new Intent(this, DynamicFilterPage.class);
                intent.putExtra("filter_control", filterRecords.toString());
                // Request code 1 is the one onActivityResult checks for the chosen filter.
                startActivityForResult(intent, 1);
            }

            if (v.getId() == R.id.searchbox) {

                searchView.onActionViewExpanded();
            }

        }


        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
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
            if (resultCode == RESULT_OK) {
                // The choice is only stored here; it is sent by the getJsonData call that onResume
                // makes when this screen comes back.
                filterRecord = data.getStringExtra("filter");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only user id and token are saved; the base URL is reread from preferences in onResume.
        super.onSaveInstanceState(outState);
        outState.putString("userid", userId);
        outState.putString("token", token);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);


        ((MyApplicationClass) getApplication()).setToken(savedInstanceState.getString("token"));
        ((MyApplicationClass) getApplication()).setUser_id(savedInstanceState.getString("userid"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies a slide transition after the default back handling finishes the screen.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
