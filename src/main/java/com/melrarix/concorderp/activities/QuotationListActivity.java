/*
 * Lists quotations for the user's last chosen site from the server's quotation_list endpoint, with
 * a debounced text search and a server-driven filter page. getJsonData posts user, site, token and
 * filter value and rewrites each returned record for display. The rewrite joins the number and
 * sno, fills a placeholder vendor and reformats the date. The rewritten array goes to a single
 * adapter that lives as long as the activity. The search stream filters that same stored array in
 * memory, so it does anything only after a successful load. Tapping a row calls itemClicked, which
 * asks quotation_list_view.php for a document path and opens it in PDFViewer. Response code 3 on
 * either request broadcasts ACTION_SESSION_EXPIRED, which finishes this screen, and opens
 * EnterCpin.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.melrarix.concorderp.adapters.QuotationListRecyclerviewAdapter;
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
 * Handles touches on its own filter icon, swipe refreshes and row clicks from the adapter. The
 * SearchView query callbacks return false; the actual search runs through RxSearchView in
 * initSearch.
 */
public class QuotationListActivity extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, RvItemClicked {
    SwipeRefreshLayout swipeRefresh;
    ArrayList<JSONObject> records;

    RecyclerView recyclerView;
    ImageView filterIcon;
    /**
     * Set only when a response carries a non-empty filter_record array, and kept through later
     * loads that send none or an empty array.
     */
    JSONArray filterRecord;
    MaterialRippleLayout backButton;
    SharedPreferences prefs;
    /**
     * Every request is tagged with this name so onStop can cancel the ones still pending.
     */
    String tagName = getClass().getSimpleName();
    String mainUrl = "";
    String userId;
    String siteId;
    String token;
    /**
     * Sent as filter_record on both the list and view requests. It stays "none" until the filter
     * page returns a value through onActivityResult.
     */
    String filterValue = "none";
    /**
     * Records of the last successful load, after the display rewrite. Both the search filter and
     * setRecyclerLayout read it, and it stays null until a load succeeds.
     */
    private JSONArray jsonArray;
    Paint paint = new Paint();
    private TextView title;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private QuotationListRecyclerviewAdapter quotationListRecyclerviewAdapter;
    SearchView searchBox;

    private AlertDialog alertDialog;
    private BottomSheetListView listView;
    private BroadcastReceiver broadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotationlist);
        recyclerView = findViewById(R.id.recyclerView);
        // main_url and user_id are read again below. siteId comes from the lastsiteid preference,
        // so the list follows the last chosen site rather than an intent extra.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        backButton = findViewById(R.id.backicon);
        filterIcon = findViewById(R.id.filter);
        swipeRefresh = findViewById(R.id.swipeView);
        swipeRefresh.setOnRefreshListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        filterIcon.setOnTouchListener(this);

        // The receiver is kept in a field so onDestroy can unregister the same instance.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
        // getParams reads the token from this named preferences file each time a request is sent.
        prefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        siteId = getSharedPreferences().getString("lastsiteid", "");
        // One adapter serves the whole life of the activity. Loads and searches replace its
        // contents through updateList instead of creating new adapters.
        quotationListRecyclerviewAdapter = new QuotationListRecyclerviewAdapter();
        recyclerView.setAdapter(quotationListRecyclerviewAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Row taps come back to itemClicked with the record of the tapped row.
        quotationListRecyclerviewAdapter.setClickListener(this);
        initSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up a filterValue set in onActivityResult, which runs just
        // before onResume on return from the filter page.
        getJsonData();
    }

    private void initSearch() {
        searchBox = findViewById(R.id.searchbox);
        EditText edittext = searchBox.findViewById(R.id.search_src_text);
        edittext.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        edittext.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Expanding on ACTION_UP lets a tap anywhere on the collapsed box open it. Returning true
        // consumes every touch.
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchBox.onActionViewExpanded();

                }
                return true;
            }
        });
        // Integer.MAX_VALUE removes the width cap so the expanded box can take the full available
        // width.
        searchBox.setMaxWidth(Integer.MAX_VALUE);
        searchBox.setIconifiedByDefault(true);
        // Text changes are debounced by 400 ms, so filtering runs once typing pauses. Results are
        // observed on the main thread because they update the adapter.
        RxSearchView.queryTextChanges(searchBox)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence textViewTextChangeEvent) throws Exception {
                        // Before the first successful load there is nothing to search, so typing
                        // is ignored.
                        if (jsonArray != null) {
                            // An empty query restores the full loaded list.
                            if (textViewTextChangeEvent.length() == 0) {
                                quotationListRecyclerviewAdapter.updateList(jsonArray);
                            } else {
                                // the fields are lower-cased, so the query must be too
                                String query = textViewTextChangeEvent.toString().toLowerCase();
                                JSONArray jsonArray1 = new JSONArray();
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    boolean isFound = false;
                                    // quotation_no already holds number-sno after getJsonData's
                                    // rewrite, and null vendors became Vendor Not Selected. So
                                    // typing "vendor" matches every quotation without a vendor.
                                    isFound |= object.getString("quotation_no").toLowerCase().contains(query);
                                    isFound |= object.getString("quotation_sno").toLowerCase().contains(query);
                                    isFound |= object.getString("account_name").toLowerCase().contains(query);
                                    if (isFound) {
                                        jsonArray1.put(object);
                                    }
                                }
                                // The matches go into a new array, so jsonArray keeps every record
                                // for the next query.
                                quotationListRecyclerviewAdapter.updateList(jsonArray1);
                            }
                        }
                    }
                });
    }

    public void getJsonData() {
        showProgressDialog("");
        records = new ArrayList<>();
        String url = mainUrl + "/app/api.php?s=quotation_list";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject respObj = new JSONObject(response);
                    String resCode = respObj.getString("res_code");
                    String resMsg = respObj.getString("res_msg");
                    if (resCode.equals("1")) {
                        // Stored before the loop, so jsonArray holds the rewritten records that
                        // search and setRecyclerLayout read.
                        jsonArray = respObj.getJSONArray("records");
                        // An empty array shows the no-records view, and setRecyclerLayout still
                        // runs below and clears the list.
                        if (jsonArray.length() == 0) {
                            showNoRecordsAvailable(findViewById(R.id.no_records_available));
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Number and sno are joined for display, so quotation_no Q12 with
                                // sno 3 becomes Q12-3. Each load parses fresh objects, so the join
                                // is never applied twice.
                                object.put("quotation_no", object.getString("quotation_no") + "-" + object.getString("quotation_sno"));
                                object.put("account_name", object.isNull("account_name") ? "Vendor Not Selected" : object.getString("account_name"));
                                // Server timestamps in yyyy-MM-dd HH:mm:ss are reformatted with
                                // the UI date format. A value that fails to parse throws
                                // ParseException, which ends this branch before the adapter is
                                // updated.
                                object.put("quotation_date", getUi_date_format().format(getServer_date_format("yyyy-MM-dd HH:mm:ss").parse(object.getString("quotation_date"))));
                            }
                            hideNoRecordsAvailable(findViewById(R.id.no_records_available));
                        }
                        // The icon is shown only for a non-empty filter array and made invisible
                        // when the key is absent. A value of none, or an empty array, leaves the
                        // icon and filterRecord as they were.
                        if (respObj.has("filter_record")) {
                            if (!respObj.getString("filter_record").equalsIgnoreCase("none") && respObj.getJSONArray("filter_record").length() != 0) {
                                filterRecord = respObj.getJSONArray("filter_record");
                                filterIcon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            filterIcon.setVisibility(View.INVISIBLE);
                        }
                        setRecyclerLayout();
                    } else if (resCode.equals("0")) {
                        Toast.makeText(QuotationListActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                    } else if (resCode.equals("3")) {
                        Toast.makeText(QuotationListActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent loginIntent = new Intent(QuotationListActivity.this, EnterCpin.class);
                        startActivity(loginIntent);
                    }
                } catch (JSONException e) {
                    cancelProgressDialog();
                    // JSON errors are reported to Crashlytics and logged, without any message to
                    // the user.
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
                // The snackbar's action retries by calling getJsonData again.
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
                Map<String, String> params = new HashMap<>();
                // Volley builds the parameters when it sends the request, so the token is read
                // from prefs at send time. filter_record carries the last value from the filter
                // page, or none.
                params.put("user_id", userId == null ? "" : userId);
                params.put("site_id", siteId);
                token = prefs.getString("token", "");
                params.put("token", token);
                params.put("filter_record", filterValue);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(tagName);
        // Thirty-second timeout with one retry. With the default multiplier of 1, the retry's
        // timeout becomes 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Cancelled requests deliver no callbacks, so list and view responses stop reaching this
        // activity once it has stopped.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tagName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver is released with the activity.
        unregisterReceiver(broadcastReceiver);
    }

    private void setRecyclerLayout() {
        // Shows the current jsonArray. After an empty load this is an empty array, which clears
        // the list.
        quotationListRecyclerviewAdapter.updateList(jsonArray);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the filter page started in onTouch. The stored value is sent by
        // the reload that onResume starts.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            filterValue = data.getStringExtra("filter");
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts on ACTION_DOWN, so the page opens as soon as the icon is pressed. True is returned
        // for every event, so the icon consumes its touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Until a load brings the filter controls there is no filter page to open.
            if (v.getId() == R.id.filter && filterRecord != null) {
                Intent intent = new Intent(QuotationListActivity.this, DynamicFilterPage.class);
                intent.putExtra("filter_control", filterRecord.toString());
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
    public void onBackPressed() {
        // Called after super so the slide animation applies to this activity's closing transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Returning false leaves these callbacks with no effect. Query changes are handled by the
     * RxSearchView stream set up in initSearch.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void itemClicked(Object object) {
        // The dialog stays up until the view request answers.
        showProgressDialog("");
        JSONObject jsonObject = (JSONObject) object;
        try {
            // quotation_id comes from the clicked record. If it is missing, the JSONException is
            // caught at the end and no request is queued.
            String quotation_id = jsonObject.getString("quotation_id");
            String url = mainUrl + "/app/quotation_list_view.php";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    cancelProgressDialog();
                    try {
                        JSONObject respObj = new JSONObject(response);
                        String resCode = respObj.getString("res_code");
                        String resMsg = respObj.getString("res_msg");
                        if (resCode.equals("1")) {
                            String data = respObj.getString("data");
                            // The returned path is relative to the server. Its ../upload_vchrdoc
                            // prefix is rewritten to /upload_vchrdoc and joined to mainUrl with a
                            // slash to form the link PDFViewer opens.
                            data = mainUrl + "/" + data.replace("../upload_vchrdoc", "/upload_vchrdoc");
                            Intent intent = new Intent(QuotationListActivity.this, PDFViewer.class);
                            intent.putExtra("pdf_link", data);
                            startActivity(intent);
                        } else if (resCode.equals("0")) {
                            Toast.makeText(QuotationListActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                        } else if (resCode.equals("3")) {
                            Toast.makeText(QuotationListActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            Intent loginIntent = new Intent(QuotationListActivity.this, EnterCpin.class);
                            startActivity(loginIntent);
                        }
                    } catch (JSONException e) {
                        cancelProgressDialog();
                        Crashlytics.logException(e);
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
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", userId == null ? "" : userId);
                    // Sends the same user, token and filter value as the list load, with the
                    // quotation id in place of the site id.
                    params.put("quotation_id", quotation_id);
                    token = prefs.getString("token", "");
                    params.put("token", token);
                    params.put("filter_record", filterValue);
                    return GeneralUtility.filterParams(params);
                }
            };
            // Tagged like the list request, so onStop cancels a pending document lookup as well.
            stringRequest.setTag(tagName);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
