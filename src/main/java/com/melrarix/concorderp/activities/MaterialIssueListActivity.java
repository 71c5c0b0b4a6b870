/*
 * Shows a searchable, filterable list of material issue records fetched from the server for the
 * current user and site. onCreate reads the server URL, user id and site id from shared
 * preferences, wires the adapter and search box, then calls getJsonData. getJsonData posts to the
 * material_issue endpoint and rewrites each row's date, quantity, amount and loading fields for
 * display before handing the array to the adapter. The fetched array is kept in jsonArray so the
 * debounced search can filter it locally. The filter icon opens a filter page whose result is
 * stored in filterParam and sent with the next fetch, and tapping a row opens a detail page built
 * from that row's fields.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.MaterialIssueListRecyclerviewAdapter;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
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
 * Serves as the touch listener for the filter icon, the refresh listener for the swipe layout and
 * the row-click listener for the adapter.
 */
public class MaterialIssueListActivity extends CommonBaseActivity implements View.OnTouchListener,
        SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, MaterialIssueListRecyclerviewAdapter.OnItemClicked {
    RecyclerView recyclerView;
    String userId, siteId, token;
    private BroadcastReceiver broadcastReceiver;
    MaterialRippleLayout backIcon;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView filterIcon;
    /**
     * The simple class name tags every fetch from this screen so onStop can cancel them all in one
     * call; mainUrl is the base server address the API path is appended to.
     */
    String requestTag = getClass().getSimpleName(), mainUrl = "";
    /**
     * Starts as "none" and is replaced only by a value returned from the filter page; it is sent
     * as filter_record with every fetch, so a chosen filter stays in force across refreshes.
     */
    String filterParam = "none";
    SharedPreferences sharedPrefs;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    Paint paint = new Paint();
    /**
     * Holds the rows from the last successful fetch, already reformatted for display; it is null
     * until then, which the search consumer checks before filtering.
     */
    private JSONArray jsonArray;
    SearchView searchView;
    /**
     * The filter definition from the last response that carried one, passed as JSON text to the
     * filter page; it stays null while no response has supplied one.
     */
    JSONArray filterRecord;
    ArrayList<JSONObject> records;
    private MaterialIssueListRecyclerviewAdapter materialIssueListRecyclerviewAdapter;
    private AlertDialog alertDialog;
    private TextView title;
    private BottomSheetListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_issue_list_activity);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        backIcon = (MaterialRippleLayout) findViewById(R.id.backicon);
        filterIcon = (ImageView) findViewById(R.id.filter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        filterIcon.setOnTouchListener(MaterialIssueListActivity.this);

        // Any screen that gets res_code 3 broadcasts ACTION_SESSION_EXPIRED, and this receiver
        // closes the list when it arrives, including when getJsonData sends it itself just before
        // opening the PIN screen.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, filter);
        // This handle to the named preference file is what getParams reads the token from at send
        // time, so each fetch, including a retry, uses the latest stored token.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        // lastsiteid is sent as site_id, so the list covers that site.
        siteId = getSharedPreferences().getString("lastsiteid", "");

        materialIssueListRecyclerviewAdapter = new MaterialIssueListRecyclerviewAdapter(this);
        recyclerView.setAdapter(materialIssueListRecyclerviewAdapter);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        initSearch();
        // The first fetch starts as soon as the views are ready; typing in the search box has no
        // effect until it returns.
        getJsonData();
    }

    private void initSearch() {
        searchView = (SearchView) findViewById(R.id.searchbox);

        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));

        // Consuming every event and expanding on ACTION_UP lets a tap anywhere on the collapsed
        // box open the text field.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchView.onActionViewExpanded();
                }
                return true;
            }
        });

        // Removing the default width cap lets the expanded box take the full width it is given.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);

        // debounce emits only after 400 ms pass without a new keystroke, so typing "MR12" quickly
        // gives one filter pass; results are moved to the main thread because debounce emits on a
        // background scheduler and updateList touches views.
        io.reactivex.Observable<CharSequence> stringObservable = RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());

        stringObservable.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@NonNull CharSequence charSequence) throws Exception {
                // Filtering starts only once a fetch has returned its rows, since jsonArray is
                // set from the response.
                if (jsonArray != null) {
                    // An empty query restores the full fetched array.
                    if (charSequence.length() == 0) {
                        materialIssueListRecyclerviewAdapter.updateList(jsonArray);
                    } else {
                        // A row matches when any of mr_no, mr_sno or account_name contains the
                        // query, ignoring case; for example, the query "ab" matches account_name
                        // "Abc Traders". The non-short-circuit | evaluates all three fields for
                        // every row.
                        JSONArray queryArray = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (object.getString("mr_no").toLowerCase().contains(charSequence.toString().toLowerCase())
                                    | object.getString("mr_sno").toLowerCase().contains(charSequence.toString().toLowerCase()) |
                                    object.getString("account_name").toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                queryArray.put(object);
                            }
                        }
                        materialIssueListRecyclerviewAdapter.updateList(queryArray);
                    }
                }
            }
        });
    }

    public void getJsonData() {
        // The dialog opened here is closed by both the success and the error listener.
        showProgressDialog("");
        records = new ArrayList<>();
        // Every listing fetch goes to this POST endpoint with the parameters built in getParams.
        String url = mainUrl + "/app/api.php?s=material_issue";
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String resCode = object.getString("res_code");
                    String resMsg = object.getString("res_msg");
                    // "1" is success, "0" carries an error message and "3" means the session has
                    // expired; any other code does nothing beyond closing the dialog.
                    switch (resCode) {
                        case "1":
                            // The new array replaces the old one, and setRecyclerLayout below
                            // shows all of it even if the search box still holds text, until the
                            // query next changes.
                            jsonArray = object.getJSONArray("data");
                            if (jsonArray.length() == 0) {
                                // An empty array shows the placeholder, and setRecyclerLayout
                                // still runs, so the adapter receives the empty list and earlier
                                // rows disappear.
                                showNoRecordsAvailable(findViewById(R.id.no_records_available));
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // The date is parsed with the server pattern yyyy-MM-dd
                                    // HH:mm:ss and re-formatted with the base class's UI
                                    // formatter; a date in another shape throws ParseException,
                                    // which skips the remaining rows, the filter setup and the
                                    // list update.
                                    jsonObject.put("mr_date", getUi_date_format().format(getServer_date_format("yyyy-MM-dd HH:mm:ss").parse(jsonObject.getString("mr_date"))));
                                    // qty becomes an HTML snippet with a grey label and black
                                    // value, and a null or blank qty shows 0; for example, "12"
                                    // becomes "<font color=#888888>Qty: </font> <font
                                    // color=#000000>12</font>". Since fields are rewritten in
                                    // place, onClick later passes these HTML strings on rather
                                    // than raw numbers.
                                    jsonObject.put("qty", "<font color=#888888>Qty: </font> <font color=#000000>" + ((!jsonObject.isNull("qty") && !TextUtils.isEmpty(jsonObject.getString("qty").trim())) ? jsonObject.getString("qty") : "0") + "</font>");
                                    jsonObject.put("amount", "<font color=#888888>" + getString(R.string.rs_) + " </font> <font color=#000000>" + ((!jsonObject.isNull("amount") && !TextUtils.isEmpty(jsonObject.getString("amount").trim())) ? jsonObject.getString("amount") : "0") + "</font>");
                                    // The loading code maps S to Self and P to Party, ignoring
                                    // case, and anything else to N.A.
                                    jsonObject.put("loaded_via", (jsonObject.getString("loaded_via").equalsIgnoreCase("S") | jsonObject.getString("loaded_via").equalsIgnoreCase("P")) ? jsonObject.getString("loaded_via").equalsIgnoreCase("S") ? "Self" : "Party" : "N.A.");
                                }
                                hideNoRecordsAvailable(findViewById(R.id.no_records_available));
                            }
                            // The icon is shown only when filter_record is a non-empty array; the
                            // "none" test runs first and short-circuits before getJSONArray is
                            // called. If the key is present but "none" or empty, the icon's
                            // visibility and filterRecord are left as they were.
                            if (object.has("filter_record")) {
                                if (!(object.getString("filter_record").equalsIgnoreCase("none") || object.getJSONArray("filter_record").length() == 0)) {
                                    filterRecord = object.getJSONArray("filter_record");
                                    filterIcon.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // An absent key hides the icon, but filterRecord keeps any value
                                // from an earlier response, so touches still open the filter page.
                                filterIcon.setVisibility(View.INVISIBLE);
                            }
                            setRecyclerLayout();
                            break;
                        case "0":
                            Toast.makeText(MaterialIssueListActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            Toast.makeText(MaterialIssueListActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                            // The broadcast closes every registered screen, this one included, and
                            // then the PIN entry screen starts.
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            intent = new Intent(MaterialIssueListActivity.this, EnterCpin.class);
                            startActivity(intent);
                            break;
                    }
                } catch (JSONException e) {
                    cancelProgressDialog();
                    // On a JSON error the list is left as it was, and the exception is reported to
                    // Crashlytics; the ParseException branch below only prints the trace.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // The snackbar action calls getJsonData again, repeating the whole fetch with the
                // current filter.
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
                Map<String, String> paramV = new HashMap<>();
                // A null user id is sent as an empty string; siteId is sent as it is.
                paramV.put("user_id", userId == null ? "" : userId);
                paramV.put("site_id", siteId);
                // The token is read again here at send time instead of reusing the value loaded in
                // onCreate.
                token = sharedPrefs.getString("token", "");
                paramV.put("token", token);
                paramV.put("filter_record", filterParam);
                return GeneralUtility.filterParams(paramV);
            }
        };
        stringRequest.setTag(requestTag);
        // Each attempt gets 30 seconds, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            // Cancelling by tag drops pending fetches once the screen is hidden, so their
            // listeners never run; a cancelled fetch is not restarted when the screen returns, but
            // a swipe refresh starts a new one.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
        }
    }

    private void setRecyclerLayout() {
        // The whole stored array replaces whatever list, filtered or not, the adapter was showing.
        materialIssueListRecyclerviewAdapter.updateList(jsonArray);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the filter page launch in onTouch; only RESULT_OK applies the returned
        // filter and refetches, and a cancel keeps the previous filterParam.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                filterParam = data.getStringExtra("filter");
                getJsonData();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This listener is attached only to the filter icon, and returning true for every event
        // means the icon consumes them all.
        int id = v.getId();
        switch (id) {
            case R.id.filter:
                // Acts on ACTION_DOWN only, so one touch opens the filter page once. Until a
                // response sets filterRecord there is no filter page to open.
                if (event.getAction() == MotionEvent.ACTION_DOWN && filterRecord != null) {
                    Intent intentFilter = new Intent(MaterialIssueListActivity.this, DynamicFilterPage.class);
                    intentFilter.putExtra("filter_control", filterRecord.toString());
                    startActivityForResult(intentFilter, 1);
                }
                break;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once, while the progress dialog opened by getJsonData
        // stays up until the response arrives.
        getJsonData();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back icon also routes here, so both exits use this slide animation.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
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
    public void onClick(JSONObject jasonObject) {
        Intent intent = new Intent(MaterialIssueListActivity.this, MaterialIssueDetail.class);
        try {
            intent.putExtra("title", jasonObject.getString("mr_no") + "-" + jasonObject.getString("mr_sno"));
            intent.putExtra("account_name", !jasonObject.isNull("account_name") ? jasonObject.getString("account_name") : "Vendor Not Selected");
            intent.putExtra("mr_id", jasonObject.getString("mr_id"));
            intent.putExtra("mr_date", jasonObject.getString("mr_date"));
            intent.putExtra("rec_by", "<font color=#888888>Rec. by: </font> <font color=#000000>"+((!jasonObject.isNull("employee_name") && !TextUtils.isEmpty(jasonObject.getString("employee_name").trim())) ? jasonObject.getString("employee_name") : "N.A." )+ "</font>");
            intent.putExtra("qty", jasonObject.getString("qty"));
            intent.putExtra("amount", jasonObject.getString("amount"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }
}
