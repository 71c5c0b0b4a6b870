/*
 * Loads the GRN list from the server every time the screen resumes, rewrites each record in place
 * with display-ready fields, and hands the array to the adapter. The loaded array is shared state:
 * the debounced search filters it by number, serial number and account name, and swipe refresh and
 * the error snackbar's retry both re-run the same load. The filter icon opens DynamicFilterPage
 * with the filter controls from the last load. Its result sets filterRecord, which the reload in
 * onResume then sends. A session-expired broadcast finishes this screen, and a res_code of 3 sends
 * that broadcast itself before opening EnterCpin.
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
import com.melrarix.concorderp.adapters.GRNListRecyclerviewAdapter;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.interfaces.RvItemClicked;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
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
 * Search is driven by the Rx stream set up in initSearch; the two query-text callbacks below just
 * return false.
 */
public class GRNListActivity extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, RvItemClicked {
    RecyclerView recyclerView;
    private AlertDialog alertDialog;
    String userId, token, siteId;
    /**
     * Used as the Volley request tag, so onStop cancels only the requests this screen queued.
     */
    String activityName = getClass().getSimpleName();
    ImageView filterIcon;
    MaterialRippleLayout backIcon;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Base address read from preferences; getJsonData prefixes it to the API path.
     */
    String mainUrl = "";
    private TextView title;

    private BroadcastReceiver broadcastReceiver;
    private GRNListRecyclerviewAdapter grnListRecyclerviewAdapter;
    /**
     * Holds the last successful load and is mutated in place with display keys. It is null until
     * the first success, so both the search and the adapter work from this one array.
     */
    private JSONArray jsonArray;
    /**
     * Filter definitions from the server. It stays null until a response carries a non-empty
     * filter_record array, and onTouch checks for that.
     */
    JSONArray filterControl;
    ArrayList<JSONObject> jsonList;
    SharedPreferences sharedPrefs;
    /**
     * Sent with every load. It stays "none" until the filter page returns a result.
     */
    String filterRecord = "none";
    private BottomSheetListView listView;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    Paint paint = new Paint();
    SearchView searchBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grnlist);
        recyclerView = findViewById(R.id.recyclerView);

        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        backIcon = findViewById(R.id.backicon);
        filterIcon = findViewById(R.id.filter);
        swipeRefreshLayout = findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        filterIcon.setOnTouchListener(this);

        // The receiver finishes this screen whenever a session-expired broadcast arrives,
        // including the one getJsonData sends itself on res_code 3.
        final IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        // Unregistered in onDestroy, so registration spans the whole lifetime of the activity.
        registerReceiver(broadcastReceiver, intentFilter);
        // getParams reads the token from this named preferences file on every request.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        siteId = getSharedPreferences().getString("lastsiteid", "");

        // The adapter starts empty and only receives rows through updateList after a load.
        grnListRecyclerviewAdapter = new GRNListRecyclerviewAdapter();
        recyclerView.setAdapter(grnListRecyclerviewAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Row taps come back to itemClicked below.
        grnListRecyclerviewAdapter.setClickListener(this);

        initSearch();
    }

    /**
     * Reloading here covers the first show, returning from the detail screen, and returning from
     * the filter page, whose result is applied before onResume runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getJsonData();

    }

    private void initSearch() {
        searchBox = findViewById(R.id.searchbox);
        EditText et = searchBox.findViewById(R.id.search_src_text);
        et.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        et.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));

        // Expands the search view when the finger lifts, and returns true so the view itself never
        // handles the touch.
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchBox.onActionViewExpanded();
                }
                return true;
            }
        });

        // Lifts the default width cap so the expanded box can take all available width.
        searchBox.setMaxWidth(Integer.MAX_VALUE);
        searchBox.setIconifiedByDefault(true);
        // Only text that stays unchanged for 400 ms is applied. Typing "ab" quickly filters once
        // for "ab" rather than once for "a" and once for "ab".
        RxSearchView.queryTextChanges(searchBox)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        // jsonArray is set from the first successful load, so text typed before
                        // it arrives is ignored.
                        if (jsonArray != null) {
                            // Clearing the query restores the full loaded array.
                            if (charSequence.length() == 0) {
                                grnListRecyclerviewAdapter.updateList(jsonArray);
                            } else {
                                // fields are lowercased, so the query is too for a case-insensitive match
                                String query = charSequence.toString().toLowerCase();
                                JSONArray array = new JSONArray();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    // A record matches if any of the three fields contains the
                                    // query. The non-short-circuit | runs all three lookups for
                                    // every record. account_name has already been replaced with
                                    // "Vendor Not Selected" for null vendors, so searching
                                    // "vendor" finds those rows.
                                    if (obj.getString("grnno").toLowerCase().contains(query)
                                            | obj.getString("grnsrno").toLowerCase().contains(query)
                                            | (obj.getString("account_name")).toLowerCase().contains(query)
                                    )
                                        array.put(obj);
                                }
                                // The filtered array holds the same JSONObject instances as
                                // jsonArray, so rows keep their display keys.
                                grnListRecyclerviewAdapter.updateList(array);
                            }
                        }
                    }
                });
    }

    /**
     * Shows the progress dialog and POSTs to grn_list with the parameters from getParams.
     * onResponse fills the list, and onErrorResponse offers a retry.
     */
    public void getJsonData() {
        showProgressDialog("");
        jsonList = new ArrayList<>();
        String url = mainUrl + "/app/api.php?s=grn_list";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String jsonObject) {
                        // Cancelled before parsing, so the dialog closes whatever the outcome.
                        cancelProgressDialog();
                        try {
                            JSONObject object = new JSONObject(jsonObject);
                            String resCode = object.getString("res_code");
                            String resMsg = object.getString("res_msg");

                            // "1" means data, "0" shows the server message, and "3" is an expired
                            // session. Any other code only closes the dialog.
                            if (resCode.equals("1")) {
                                // Replacing the field here means later searches filter the new
                                // data.
                                jsonArray = object.getJSONArray("data");
                                if (jsonArray.length() == 0) {
                                    showNoRecordsAvailable(findViewById(R.id.no_records_available));
                                } else {
                                    // Adds display keys to each record while keeping grnno,
                                    // grnsrno and grndate, which the search and itemClicked read
                                    // raw.
                                    for (int quantity = 0; quantity < jsonArray.length(); quantity++) {
                                        JSONObject object1 = jsonArray.getJSONObject(quantity);
                                        // For example, grnno "15" and grnsrno "2" give grn_no
                                        // "15-2".
                                        object1.put("grn_no", object1.getString("grnno") + "-" + object1.getString("grnsrno"));
                                        object1.put("account_name", object1.isNull("account_name") ? "Vendor Not Selected" : object1.getString("account_name"));
                                        String inputDate = object1.getString("grndate");
                                        // The server sends "yyyy-MM-dd HH:mm:ss". A date in any
                                        // other form throws ParseException, which jumps to the
                                        // catch below and skips the remaining records, the filter
                                        // icon update and setRecyclerLayout.
                                        inputDate = getUi_date_format().format(getServer_date_format("yyyy-MM-dd HH:mm:ss").parse(inputDate));
                                        object1.put("grn_date", inputDate);
                                        // Each of these builds a grey label and a black value in
                                        // font markup. A null or blank value shows "N.A.".
                                        object1.put("rec_by", "<font color=#888888>Rec. by: </font> <font color=#000000>" + (object1.isNull("rec_emp_name") || TextUtils.isEmpty(object1.getString("rec_emp_name").trim()) ? "N.A." : object1.getString("rec_emp_name")) + "</font>");
                                        object1.put("rec_loc", "<font color=#888888>Rec. loc: </font> <font color=#000000>" + (object1.isNull("location_name") || TextUtils.isEmpty(object1.getString("location_name").trim()) ? "N.A." : object1.getString("location_name")) + "</font>");
                                        object1.put("veh_no", "<font color=#888888>Vehicle No: </font> <font color=#000000>" + (object1.isNull("truck_no") || TextUtils.isEmpty(object1.getString("truck_no").trim()) ? "N.A." : object1.getString("truck_no")) + "</font>");
                                        // qty and amount are overwritten in place with markup
                                        // strings, and a null or blank value becomes "0".
                                        object1.put("qty", "<font color=#888888>Qty: </font> <font color=#000000>" + (object1.isNull("qty") || TextUtils.isEmpty(object1.getString("qty").trim()) ? "0" : object1.getString("qty")) + "</font>");
                                        object1.put("amount", "<font color=#888888>" + getString(R.string.rs_) + " </font> <font color=#000000>" + (object1.isNull("amount") || TextUtils.isEmpty(object1.getString("amount").trim()) ? "0" : object1.getString("amount")) + "</font>");
                                    }
                                    // Reached only when the array is non-empty; the empty case
                                    // shows the placeholder instead.
                                    hideNoRecordsAvailable(findViewById(R.id.no_records_available));
                                }

                                // A missing key hides the icon. A key whose value is "none" or an
                                // empty array leaves the visibility as it was, and the && stops
                                // getJSONArray from being called on the string "none".
                                if (object.has("filter_record")) {
                                    if (!object.getString("filter_record").equalsIgnoreCase("none") && object.getJSONArray("filter_record").length() != 0) {
                                        filterControl = object.getJSONArray("filter_record");
                                        filterIcon.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    filterIcon.setVisibility(View.INVISIBLE);
                                }
                                // Runs for an empty array too, so stale rows from a previous load
                                // are cleared.
                                setRecyclerLayout();

                            } else if (resCode.equals("0")) {
                                Toast.makeText(GRNListActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                            } else if (resCode.equals("3")) {
                                Toast.makeText(GRNListActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                                // This broadcast also reaches this screen's own receiver, which
                                // finishes it before EnterCpin opens.
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);
                                Intent intent1 = new Intent(GRNListActivity.this,EnterCpin.class);
                                startActivity(intent1);
                            }

                        } catch (JSONException e) {
                            cancelProgressDialog();
                            // The dialog was already cancelled above; the JSON error is only
                            // logged.
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // The snackbar action repeats the whole load, including a fresh progress dialog.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // A null userId is sent as an empty string; siteId is passed as read.
                params.put("user_id", userId == null ? "" : userId);
                params.put("site_id", siteId);
                token = sharedPrefs.getString("token", "");
                params.put("token", token);
                params.put("filter_record", filterRecord);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(activityName);
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Goes on the app-wide queue, where the tag set above lets onStop find it.
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);

    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            // Drops pending loads from this screen so no response arrives for a stopped activity.
            // onResume reloads anyway.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(activityName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    private void setRecyclerLayout() {
        // Always passes the full array; filtering happens only in the search stream.
        grnListRecyclerviewAdapter.updateList(jsonArray);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 matches the startActivityForResult call in onTouch.
            case 1: // filter
                if (resultCode == RESULT_OK) {
                    // A cancelled filter page keeps the previous filter. The new value takes
                    // effect on the reload in onResume.
                    filterRecord = data.getStringExtra("filter");
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts on the press alone and returns true, so the filter icon consumes every touch event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.filter:
                        // Until a load brings the filter controls there is no filter page to open.
                        if (filterControl == null) break;
                        Intent intent = new Intent(this, DynamicFilterPage.class);
                        intent.putExtra("filter_control", filterControl.toString());
                        startActivityForResult(intent, 1);
                        break;
                }
                break;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        getJsonData();
        // The swipe spinner is hidden at once, and the progress dialog shows the load instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide animation as the screen closes.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void itemClicked(Object clickedObject) {
        // Builds the detail intent from the tapped record: title "grnno-grnsrno", the id and the
        // raw grndate. If a key is missing, the exception is caught and the intent still starts
        // with the extras set so far.
        JSONObject obj=(JSONObject)clickedObject;
        Intent intent = new Intent(this, GRNDetail.class);
        try {
            intent.putExtra("title", obj.getString("grnno") + "-" + obj.getString("grnsrno"));
            intent.putExtra("account_name", obj.isNull("account_name") ? "Vendor Not Selected" : obj.getString("account_name"));
            intent.putExtra("grn_id", obj.getString("id"));
            intent.putExtra("grn_date", obj.getString("grndate"));
            intent.putExtra("rec_by", "<font color=#888888>Rec. by: </font> <font color=#000000>" + (obj.isNull("rec_emp_name") || TextUtils.isEmpty(obj.getString("rec_emp_name").trim()) ? "N.A." : obj.getString("rec_emp_name")) + "</font>");
            intent.putExtra("rec_loc", "<font color=#888888>Rec. loc: </font> <font color=#000000>" + (obj.isNull("location_name") || TextUtils.isEmpty(obj.getString("location_name").trim()) ? "N.A." : obj.getString("location_name")) + "</font>");
            intent.putExtra("veh_no", "<font color=#888888>Vehicle No: </font> <font color=#000000>" + (obj.isNull("truck_no") || TextUtils.isEmpty(obj.getString("truck_no").trim()) ? "N.A." : obj.getString("truck_no")) + "</font>");
            intent.putExtra("qty",obj.getString("qty"));
            intent.putExtra("amount",obj.getString("amount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }
}
