/*
 * Android screen that shows a pickable list of JSON items and returns the chosen item's id and
 * name to the caller as an activity result. onCreate reads the intent extras into fields, builds
 * the adapter, and then either parses a supplied "json_array" or fetches the list by POST through
 * getListFast, whose response goes through parseResponse into dataArray and the adapter. A
 * debounced search subscription filters dataArray by the display field. In single-select mode the
 * first item click returns at once; in multi-select mode onClick collects selectedIds and
 * selectedNames, and the done button returns them joined with commas. onStop cancels requests
 * carrying this screen's tag and records whether a load was still pending, so that onStart can
 * fetch again.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.GenericRecyclerviewAdapter;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonSelectedList extends CommonBaseActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener, GenericRecyclerviewAdapter.OnItemClicked {
    /**
     * JSON field holding each item's display name; the same string is the extra key under which
     * names are returned.
     */
    String idName;
    /**
     * JSON field holding each item's id; also the extra key under which ids are returned.
     */
    String idKey;
    /**
     * Full, unfiltered list; search filters always read from this rather than from the adapter's
     * current contents.
     */
    JSONArray dataArray;
    RequestQueue requestQueue;
    ProgressBar progressBar;
    JSONObject jsonObject;
    TextView titleText;
    RecyclerView recyclerView;
    GenericRecyclerviewAdapter adapter;
    SearchView searchView;
    LinearLayout searchLayout;
    SwipeRefreshLayout swipeRefresh;
    boolean multiSelect;
    /**
     * Kept in step with selectedNames: each item click adds to or removes from both lists.
     */
    ArrayList<String> selectedIds;
    com.koonat.easyfont.TextView doneButton;
    View addButton;
    String title;
    ArrayList<String> selectedNames;
    private String Userid;
    com.koonat.easyfont.TextView noRecordsText;
    ViewStub noticeStub;
    TextView noticeText;
    String apiUrl;
    /**
     * POST body parameters for the list request, also forwarded unchanged to the add screen; null
     * when the intent carries no "params".
     */
    HashMap<String, String> params;
    /**
     * Caller-supplied index echoed back on a single-select result; -1 means none was supplied, and
     * then it is not returned.
     */
    int position = -1;
    /**
     * listPending is true while a list request is in flight; onStop copies it into reloadOnStart
     * so an interrupted load is retried.
     */
    boolean listPending, reloadOnStart;
    boolean clickable = true;
    final int requestTimeout = 5000;
    /**
     * Used as the Volley request tag, so onStop can cancel exactly this screen's requests, and as
     * the label in error reports.
     */
    String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_selected_list);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        swipeRefresh = findViewById(R.id.swipeView);
        swipeRefresh.setOnRefreshListener(this);
        doneButton = findViewById(R.id.done);
        addButton = findViewById(R.id.add);
        noticeStub = findViewById(R.id.viewstub_commonlist);
        noticeStub.setLayoutResource(R.layout.notice_text);
        noRecordsText = findViewById(R.id.no_records_available);
        selectedIds = new ArrayList<String>();
        selectedNames = new ArrayList<String>();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                // an empty selection is returned as "0"
                if (selectedIds != null && selectedIds.size() == 0) {
                    selectedIds.add("0");
                } else {
                    // remove("0") drops only the first "0". For example, if ids "0" were passed in
                    // and item 5 was then selected, the list ["0","5"] becomes ["5"] and the
                    // result is "5".
                    selectedIds.remove("0");
                }
                if (selectedNames != null && selectedNames.size() == 0) {
                    selectedNames.add("0");
                } else {
                    selectedNames.remove("0");
                }
                // Lists are joined with commas, so ids ["3","7"] become "3,7". The current list
                // also goes back as "json_array", which this screen accepts in place of a fetch
                // when it is reopened.
                returnIntent.putExtra(idKey, TextUtils.join(",", selectedIds));
                returnIntent.putExtra(idName, TextUtils.join(",", selectedNames));
                returnIntent.putExtra("json_array", dataArray != null ? dataArray.toString() : "");
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        searchLayout = findViewById(R.id.search);
        searchView = findViewById(R.id.searchbox);
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchView.setOnTouchListener(this);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        if (getIntent() != null) {
            if (getIntent().hasExtra("add_activity")) {
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // "add_activity" names a class in this package.
                            // FLAG_ACTIVITY_FORWARD_RESULT hands this screen's pending result duty
                            // to the started activity, and this screen then finishes.
                            Intent intent = new Intent(CommonSelectedList.this, Class.forName("com.melrarix.concorderp.activities." + getIntent().getStringExtra("add_activity")));
                            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            intent.putExtra("params", params);
                            startActivity(intent);
                            finish();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (getIntent().hasExtra("filter")) {

            }
            // The parsed object is later placed at the head of any fetched list by parseResponse.
            if (getIntent().hasExtra("jsonObject"))
                try {
                    jsonObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, getIntent().getStringExtra("jsonObject"), e.toString());
                    e.printStackTrace();
                }
            if (getIntent().hasExtra("show_notice")) {
                noticeText = findViewById(R.id.notice_tv);
                noticeText.setVisibility(View.VISIBLE);
                noticeText.setText(getIntent().getStringExtra("show_notice"));

            }


            title = getIntent().getStringExtra("title");
            clickable = getIntent().getBooleanExtra("clickable", true);
            apiUrl = getIntent().getStringExtra("api");
            position = getIntent().getIntExtra("position", -1);
            params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
            idKey = getIntent().getStringExtra("id_key");
            idName = getIntent().getStringExtra("id_name");
            // Multi-select needs "ismulti" to be true. The done button is hidden only when
            // "ismulti" is present and false.
            if (getIntent().hasExtra("ismulti")) {
                multiSelect = getIntent().getBooleanExtra("ismulti", false);
                if (multiSelect) {
                    // Preselection happens only when both "names" and "ids" are present; each is
                    // split on commas, so "a,b" gives ["a","b"].
                    if (getIntent().getStringExtra("names") != null && getIntent().getStringExtra("ids") != null) {
                        selectedNames = new ArrayList<>(Arrays.asList(getIntent().getStringExtra("names").split(",")));
                        selectedIds = new ArrayList<>(Arrays.asList(getIntent().getStringExtra("ids").split(",")));
                    } else {
                        selectedNames = new ArrayList<>();
                        selectedIds = new ArrayList<>();
                    }

                } else {
                    doneButton.setVisibility(View.GONE);
                }
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // dataArray is still null at this point; the items arrive later through updateList.
            adapter = new GenericRecyclerviewAdapter(dataArray, idKey, idName, multiSelect);
            adapter.setOnItemClicked(this);
            recyclerView.setAdapter(adapter);
            //if getintents have "json_array" key then there is no need to get list of information from server
            if (getIntent().hasExtra("json_array")) {
                // A "json_array" extra whose value is null still falls back to a network fetch.
                if (getIntent().getStringExtra("json_array") != null) {
                    try {
                        dataArray = new JSONArray(getIntent().getStringExtra("json_array"));
                        adapter.updateList(dataArray);
                    } catch (JSONException e) {
                        sendJsonErrorToServer(tag, getIntent().getStringExtra("json_array"), e.toString());
                        e.printStackTrace();
                    }
                } else {
                    getListFast();
                }
            } else {
                getListFast();
            }
            titleText = findViewById(R.id.title_name);
            titleText.setText(title);

        }
        // Queries are debounced by 400 ms, so a burst of typing triggers one filter pass. debounce
        // emits on a background scheduler, which is why results are moved back to the main thread
        // before touching the adapter.
        RxSearchView.queryTextChanges(searchView).debounce(400, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@NonNull CharSequence charSequence) throws Exception {
                if (dataArray != null) {
                    if (charSequence.length() == 0) {
                        adapter.updateList(dataArray);
                    }
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject tempObject = dataArray.getJSONObject(i);
                        // Case-insensitive substring match on the display field, so "ab" matches
                        // "Cabin". An empty query matches every item, so the full list is shown.
                        // An item without the idName field is treated as an empty name.
                        if (tempObject.optString(idName).toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            jsonArray.put(tempObject);
                        }
                    }

                    adapter.updateList(jsonArray);

                }
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before fetching, so the load is retried only once per interruption.
        if (reloadOnStart) {
            reloadOnStart = false;
            getListFast();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the progress bar and marks the load pending, then POSTs params to apiUrl. On success
     * the response string is parsed and handed to parseResponse. A network error shows a snackbar
     * whose action calls this method again, and reports the error.
     */
    private void getListFast() {
        showProgress();
        listPending = true;
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listPending = false;
                        hideProgress();
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            parseResponse(jsonResponse);
                        } catch (JSONException e) {
                            sendJsonErrorToServer(tag, response, e.toString());
                            Toast.makeText(CommonSelectedList.this, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listPending = false;
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListFast();
                    }
                });
                sendErrorReportToServer("common", error.toString());
                hideProgress();

            }
        }) {
        };
        request.setmParams(params);
        request.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

    /**
     * Concatenates the URL with key=value pairs and no separators, in the map's iteration order.
     * For example, url "u" with {a=1, b=2} gives "ua=1b=2". params must be non-null.
     */
    public static String generateCachefirstKeyWithParam(String url, Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            encodedParams.append(entry.getKey());
            encodedParams.append("=");
            encodedParams.append(entry.getValue());
        }
        return encodedParams.toString();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            // A cancelled Volley request delivers no callbacks, so listPending stays true. That is
            // what lets onStart refetch after the screen returns.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
            reloadOnStart = listPending;
        }
    }

    /**
     * res_code and res_msg are both required; if either is missing, a JSONException is reported
     * and shown as a toast.
     */
    private void parseResponse(JSONObject jsonResponse) {
        try {
            hideProgress();
            String responsecode = jsonResponse.getString("res_code");
            String responseMsg = jsonResponse.getString("res_msg");
            // On code "1", "records" overrides "data" when both are present. If neither is
            // present, dataArray keeps its previous value. Codes other than "1", "0" and "3" are
            // ignored.
            if (responsecode.equals("1")) {
                if (jsonResponse.has("data") && !jsonResponse.isNull("data")) {
                    dataArray = jsonResponse.getJSONArray("data");
                }
                if (jsonResponse.has("records")) {
                    dataArray = jsonResponse.getJSONArray("records");
                }
                // When a preset jsonObject exists, the first item moves to the end and the preset
                // takes index 0. For example, [A,B,C] with preset J becomes [J,B,C,A].
                if (dataArray != null && dataArray.length() != 0) {
                    if (jsonObject != null) {
                        JSONObject tempObject = dataArray.getJSONObject(0);
                        dataArray.put(0, jsonObject);
                        dataArray.put(tempObject);
                    }
                    adapter.updateList(dataArray);
                    noRecordsText.setVisibility(View.GONE);
                } else {
                    noRecordsText.setVisibility(View.VISIBLE);
                }
            } else if (responsecode.equals("0")) {
                Toast.makeText(this, responseMsg, Toast.LENGTH_SHORT).show();
            } else if (responsecode.equals("3")) {
                Toast.makeText(this, responseMsg, Toast.LENGTH_SHORT).show();
                // Code "3" broadcasts ACTION_SESSION_EXPIRED and opens EnterCpin on top of this
                // screen.
                sendBroadcast(new Intent("ACTION_SESSION_EXPIRED"));
                startActivity(new Intent(CommonSelectedList.this, EnterCpin.class));
            }
        } catch (JSONException e) {
            sendJsonErrorToServer(tag, jsonResponse.toString(), e.toString());
            hideProgress();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Visibility is checked first, so repeated calls while loading leave the view untouched.
     */
    void showProgress() {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    void hideProgress() {
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Expands the search box on the first touch-down. Returning true for every event consumes the
     * touches that reach this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int id = v.getId();
            if (id == R.id.searchbox) {
                searchView.onActionViewExpanded();
            }
        }
        return true;
    }

    /**
     * Ignored entirely when the caller passed clickable=false.
     */
    @Override
    public void onClick(JSONObject jsonObject) {
        if (clickable) {
            if (!multiSelect) {
                // The result carries the item's id and name, the optional position, and the whole
                // item as a JSON string. If idKey or idName is missing, the error is reported but
                // the result is still set, with whatever extras were added before the failure.
                Intent intentData = new Intent();
                try {
                    intentData.putExtra(idKey, jsonObject.getString(idKey));
                    intentData.putExtra(idName, jsonObject.getString(idName));
                    if (position != -1) {
                        intentData.putExtra("position", position);
                    }
                    intentData.putExtra("jsonObject",jsonObject.toString());
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, dataArray.toString(), e.toString());
                    e.printStackTrace();
                }
                setResult(RESULT_OK, intentData);
                finish();
            } else {
                try {
                    // The item's "selected" flag decides whether to add or remove. Each list
                    // removes its first matching value, and an item without "selected" throws and
                    // is only reported.
                    if (jsonObject.getBoolean("selected")) {
                        selectedNames.add(jsonObject.getString(idName));
                        selectedIds.add(jsonObject.getString(idKey));
                    } else if (!jsonObject.getBoolean("selected")) {
                        selectedNames.remove(jsonObject.getString(idName));
                        selectedIds.remove(jsonObject.getString(idKey));
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, jsonObject.toString(), e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Fully expires the cache entry keyed by apiUrl before refetching. The swipe spinner is
        // stopped right away because the progress bar shows the load instead.
        MyApplicationClass.getInstance().getRequestQueue().getCache().invalidate(apiUrl, true);
        getListFast();
        swipeRefresh.setRefreshing(false);
    }
}
