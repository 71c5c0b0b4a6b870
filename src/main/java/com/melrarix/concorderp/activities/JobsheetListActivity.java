/*
 * Shows the user's job sheets in a list, fetched from the server with a Volley POST, and opens a
 * detail screen when a row is tapped. onResume calls getJsonData every time the screen becomes
 * visible. The response handler adds HTML display strings to each record, keeps the array in
 * jsonArray and passes it to the adapter. The filter icon opens DynamicFilterPage with the
 * server's filter definition, and the value it returns in onActivityResult goes out as
 * filter_record on the next fetch. A session-expired broadcast closes the screen, and onStop
 * cancels its pending requests by tag.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.JobSheetListRecyclerviewAdapter;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.interfaces.RvItemClicked;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the touch listener for the filter icon, the swipe-to-refresh listener and the adapter's
 * row-click callback.
 */
public class JobsheetListActivity extends CommonBaseActivity implements View.OnTouchListener,
        SearchView.OnQueryTextListener,SwipeRefreshLayout.OnRefreshListener, RvItemClicked {
    RecyclerView recyclerView;
    String userId;
    String siteId;
    String token;
    private BottomSheetListView listView;
    ImageView filterIcon;
    MaterialRippleLayout backButton;
    SwipeRefreshLayout swipeRefresh;
    private JobSheetListRecyclerviewAdapter jobSheetListRecyclerviewAdapter;
    /**
     * Records from the last successful response, with display fields written into each object in
     * place before the adapter gets them.
     */
    private JSONArray jsonArray;
    private AlertDialog alertDialog;
    /**
     * Stays null until a response carries a non-empty filter_record array, and onTouch opens
     * nothing while it is null.
     */
    JSONArray filterRecords;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Tags every request from this screen so that onStop can cancel them together.
     */
    String requestTag = this.getClass().getSimpleName();
    String mainUrl = "";
    /**
     * Sent as the filter_record parameter: "none" until the filter page returns a value with
     * RESULT_OK.
     */
    String filterValue = "none";
    SharedPreferences prefs14;
    SearchView searchBox;
    private TextView title;
    ArrayList<JSONObject> jobSheets;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    Paint paint = new Paint();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobsheetlist);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The token read here is read again from prefs14 in getParams each time a request is sent.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token","");
        backButton = (MaterialRippleLayout) findViewById(R.id.backicon);
        filterIcon = (ImageView) findViewById(R.id.filter);
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipeView);
        swipeRefresh.setOnRefreshListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        filterIcon.setOnTouchListener(this);
        // getJsonData broadcasts this same action on res_code 3, so this screen closes itself
        // along with any other receivers.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Registered here and unregistered in onDestroy, and the two calls must stay paired.
        registerReceiver(broadcastReceiver, filter);

        prefs14 = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        siteId = getSharedPreferences().getString("lastsiteid", "");
        // The adapter starts empty and is filled only through updateList in setRecyclerLayout.
        jobSheetListRecyclerviewAdapter = new JobSheetListRecyclerviewAdapter();
        recyclerView.setAdapter(jobSheetListRecyclerviewAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        jobSheetListRecyclerviewAdapter.setClickListener(this);

        initSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list whenever the screen comes back,
        // for example after the filter page has set a new filterValue.
        getJsonData();
    }

    //Initialise search box
    private void initSearch() {
        searchBox = (SearchView) findViewById(R.id.searchbox);
        EditText editText = (EditText) searchBox.findViewById(R.id.search_src_text);
        editText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        editText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Expands the search view on finger lift, and returning true consumes every touch event on
        // it.
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    searchBox.onActionViewExpanded();}
                return true;
            }
        });
        searchBox.setMaxWidth(Integer.MAX_VALUE);

        searchBox.setIconifiedByDefault(true);
        // Debounced so that a query is emitted only after 400 ms without typing, then delivered on
        // the main thread.
        RxSearchView.queryTextChanges(searchBox)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence query) throws Exception {
                    }
                });
    }

    /**
     * Posts user, site, token and filter to get_jobsheet_list and, on res_code 1, rebuilds the
     * list. On a network error it offers a retry that calls this method again.
     */
    public void getJsonData() {
        // Both the response listener and the error listener cancel this dialog on every path.
        showProgressDialog("");
        jobSheets = new ArrayList<>();
        String url = mainUrl +"/app/api.php?s=get_jobsheet_list";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cancelProgressDialog();
                        // response
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // A missing res_code or res_msg throws JSONException, which the catch
                            // below handles.
                            String rescode = jsonObject.getString("res_code");
                            String resmsg = jsonObject.getString("res_msg");
                            if (rescode.equals("1")) {
                                jsonArray = jsonObject.getJSONArray("records");
                                if (jsonArray.length() == 0)
                                    showNoRecordsAvailable(findViewById(R.id.no_records_available));
                                else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // For example, js_no "12" and js_sno "3" give serviceno
                                        // "12-3".
                                        object.put("serviceno",object.getString("js_no") + "-" + object.getString("js_sno"));
                                        // A null or blank js_for shows as "N.A.". The label is
                                        // grey and the value black, in font tags.
                                        object.put("servicetype", "<font color=#888888>Service. type: </font>" + " <font color=#000000>" + (!object.isNull("js_for") && !TextUtils.isEmpty(object.getString("js_for").trim()) ? object.getString("js_for") : "N.A.") + "</font>");
                                        // A js_type of "Y" in any case gives "Yes", and anything
                                        // else gives "No". The result is stored under the key
                                        // is_closed.
                                        object.put("is_closed", "<font color=#888888>Job Sheet Type: </font>" + " <font color=#000000>" + (object.getString("js_type").equalsIgnoreCase("Y") ? "Yes" : "No") + "</font>");
                                        // Overwrites the raw amount with an HTML string, so
                                        // itemClicked passes on the formatted text. A null or
                                        // blank amount becomes "0".
                                        object.put("amount","<font color=#888888>"+getString(R.string.rs_) + " "+ "</font>" + " <font color=#000000>" + (!object.isNull("amount") && !TextUtils.isEmpty(object.getString("amount").trim()) ? object.getString("amount") : "0")+"</font>");
                                    }
                                    hideNoRecordsAvailable(findViewById(R.id.no_records_available));
                                }
                                // The "none" check comes first, so a string value of "none" skips
                                // getJSONArray by short-circuit.
                                if (jsonObject.has("filter_record")) {
                                    if (!jsonObject.getString("filter_record").equalsIgnoreCase("none") && jsonObject.getJSONArray("filter_record").length() != 0) {
                                        filterRecords = jsonObject.getJSONArray("filter_record");
                                        filterIcon.setVisibility(View.VISIBLE);
                                    }
                                } else
                                    filterIcon.setVisibility(View.INVISIBLE);
                                // Runs even when there are no records, so an empty response
                                // replaces the rows shown before.
                                setRecyclerLayout();
                            } else if (rescode.equals("0")) {
                                Toast.makeText(JobsheetListActivity.this, resmsg, Toast.LENGTH_SHORT).show();
                            } else if (rescode.equals("3")) {
                                Toast.makeText(JobsheetListActivity.this, resmsg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);
                                Intent intent1 = new Intent(JobsheetListActivity.this, EnterCpin.class);
                                startActivity(intent1);
                            }
                        } catch (JSONException e) {
                            cancelProgressDialog();
                            Crashlytics.logException(e);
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
                            public void onClick(View view) {
                                getJsonData();
                            }
                        });
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // A null userId is sent as an empty string.
                params.put("user_id", userId == null ? "" : userId);
                params.put("site_id", siteId);
                // The assignment also updates the token field as it builds the parameter.
                params.put("token", token= prefs14.getString("token", ""));
                params.put("filter_record", filterValue);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(requestTag);
        // The timeout is 30 seconds, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag stops response callbacks from reaching a screen that is no longer
        // visible.
        EventBus.getDefault().unregister(this);
        if (MyApplicationClass.getInstance().getRequestQueue() != null)
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void setRecyclerLayout() {
        jobSheetListRecyclerviewAdapter.updateList(jsonArray);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used in onTouch. The stored value is sent by the fetch
        // that onResume starts right after this.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                filterValue = data.getStringExtra("filter");
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts on ACTION_DOWN and returns true, so no click follows. The icon shows from the
        // start, so until a response sets filterRecords there is no filter page to open.
        if (event.getAction() == MotionEvent.ACTION_DOWN && filterRecords != null) {
            switch (v.getId()) {
                case R.id.filter: {
                    Intent intent = new Intent(this, DynamicFilterPage.class);
                    // The filter definition is passed to the filter page as a JSON string.
                    intent.putExtra("filter_control", filterRecords.toString());
                    startActivityForResult(intent, 1);
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        getJsonData();
        // Clears the swipe spinner right away, because the progress dialog already shows that the
        // request is running.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void itemClicked(Object data) {
        // The adapter passes the row's JSONObject, the same object changed in getJsonData.
        JSONObject object = (JSONObject) data;
        Intent intent = new Intent(this, JobSheetDetail.class);
        try {
            // For example, "Jobsheet No.-12-3".
            intent.putExtra("title", "Jobsheet No.-" + object.getString("js_no") + "-" + object.getString("js_sno"));
            // is_closed, servicetype and amount carry the HTML strings built in getJsonData, not
            // raw server values.
            intent.putExtra("is_closed", object.getString("is_closed"));
            intent.putExtra("servicetype", object.getString("servicetype"));
            intent.putExtra("machine_no", object.getString("machine_no"));
            intent.putExtra("jobsheet_detail",object.getString("jobsheet_detail"));
            intent.putExtra("amount",object.getString("amount"));
            intent.putExtra("date",object.getString("js_date"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(intent);

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }
}
