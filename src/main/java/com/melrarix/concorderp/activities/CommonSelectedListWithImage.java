/*
 * Shows a searchable list of JSON records with images, and returns the user's pick to the calling
 * activity through setResult. onCreate reads its setup from intent extras: endpoint, POST params,
 * the JSON keys for id, name and image, and the single or multi select mode. It then either loads
 * a list passed in the intent or fetches one with getListFast, whose response goes through
 * parseResponse into jsonList and the adapter. The search box filters jsonList by name. In single
 * mode a tap finishes at once. In multi mode taps build up selectedIds and selectedNames until
 * Done returns them comma-joined. listPending and resendOnStart let a fetch cancelled in onStop be
 * sent again in onStart.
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
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.GenericRecyclerviewAdapterWithImage;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for touches on the search box, pull-to-refresh, and the adapter's row
 * and image click callbacks.
 */
public class CommonSelectedListWithImage extends CommonBaseActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener, GenericRecyclerviewAdapterWithImage.OnItemClicked {

    TextView titleText, noticeText;
    /**
     * idKey and nameKey do double duty: they are the JSON field names read from each record and
     * the extra names under which results are put in the returned Intent.
     */
    String apiUrl, title, nameKey, idKey;
    private String image_key, image_base_url;
    /**
     * POST body for the list request, taken from the "params" extra; it is also appended to the
     * cache key and forwarded to the add activity.
     */
    HashMap<String, String> params;
    RequestQueue requestQueue;
    RecyclerView recyclerView;
    SearchView searchView;
    LinearLayout searchLayout;
    /**
     * Full, unfiltered list; search results are built from it and Done returns it as "json_array".
     */
    JSONArray jsonList;
    boolean isMultiSelect;

    View addButton;
    boolean isClickable = true;
    GenericRecyclerviewAdapterWithImage adapter;
    com.koonat.easyfont.TextView doneButton;

    /**
     * Built up by row taps in multi-select mode; on Done an empty list is sent as the single
     * placeholder "0".
     */
    ArrayList<String> selectedNames;
    ArrayList<String> selectedIds;

    com.koonat.easyfont.TextView noRecordsText;
    /**
     * Record from the "jsonObject" extra that parseResponse moves to the top of every fetched
     * list.
     */
    JSONObject pinnedObject;
    final int timeoutMillis = (10 * 1000) / 2; // 5 seconds
    /**
     * Every list request is tagged with this, so onStop can cancel all of them with one cancelAll
     * call.
     */
    String tag = getClass().getSimpleName();
    /**
     * -1 means the caller sent no position; it is echoed back only when set.
     */
    int position = -1;
    /**
     * listPending is true from enqueue until a response or error arrives. onStop copies it into
     * resendOnStart so a request cancelled mid-flight is sent again in onStart.
     */
    boolean listPending, resendOnStart;


    /**
     * Shows the progress bar and POSTs params to apiUrl on the shared queue, then hands the parsed
     * body to parseResponse. On a parse error or network error, the snackbar's retry action simply
     * calls this method again.
     */
    private void getListFast() {

        showProgress();
        // Set before enqueueing so an onStop that arrives while the request is in flight knows to
        // resend it.
        listPending = true;
        ConcordNetworkRequests jsonObjectRequest = new ConcordNetworkRequests(Request.Method.POST, apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                listPending = false;
                hideProgress();
                try {
                    JSONObject response = new JSONObject(responseString);
                    parseResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showVolleyErrorSnackBar(new ParseError(e), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getListFast();
                        }
                    });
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
                // Network failures are also reported to the server under the "common" label before
                // the progress bar is hidden.
                sendErrorReportToServer("common", error.toString());

                hideProgress();
            }
        }) {

            // cache key includes the request params
            @Override
            public String getCacheKey() {
                // Example: base key K with params {a=1, b=2} gives "Ka=1b=2". The pairs have no
                // separator and follow HashMap iteration order.
                return generateCacheKeyWithParam(super.getCacheKey(), params);
            }

            // Returns the body as a string and attaches a cache entry whose lifetimes are set
            // here, not taken from the server's cache headers.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Cache.Entry entry;
                try {
                    entry = HttpHeaderParser.parseCacheHeaders(response);
                    // Volley's parseCacheHeaders returns null when the headers forbid caching, so
                    // a fresh entry is made to still carry the custom TTLs.
                    if (entry == null) {
                        entry = new Cache.Entry();
                    }
                    final long cacheHitButRefreshed = 3 * 60 * 1000; // in 3 minutes cache will be hit, but also refreshed on background
                    final long cacheExpired = 24 * 60 * 60 * 1000; // in 24 hours this cache entry expires completely
                    long now = System.currentTimeMillis();
                    // Example: at time T, softTtl is T+180000 ms and ttl is T+86400000 ms.
                    final long softExpire = now + cacheHitButRefreshed;
                    final long ttl = now + cacheExpired;
                    entry.data = response.data;
                    entry.softTtl = softExpire;
                    entry.ttl = ttl;
                    String headerValue;
                    headerValue = response.headers.get("Date");
                    if (headerValue != null) {
                        entry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    headerValue = response.headers.get("Last-Modified");
                    if (headerValue != null) {
                        entry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    entry.responseHeaders = response.headers;
                    // Decodes with the Content-Type charset; Volley's parseCharset falls back to
                    // ISO-8859-1 when none is given.
                    final String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(jsonString, entry);
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setmParams(params);
        jsonObjectRequest.setTag(tag);


        MyApplicationClass.getInstance().getRequestQueue().add(jsonObjectRequest);

    }


    /**
     * Appends each key=value pair to url with no separator, for use as a Volley cache key; params
     * must not be null because its entries are iterated.
     */
    public static String generateCacheKeyWithParam(String url, Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            encodedParams.append(entry.getKey());
            encodedParams.append("=");
            encodedParams.append(entry.getValue());
        }
        return encodedParams.toString();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Field setup below must run before any intent handling, because getListFast and the
        // adapter rely on progressBar, noRecordsText and the key fields.
        setContentView(R.layout.activity_common_selected_list);


        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);
        doneButton = (com.koonat.easyfont.TextView) findViewById(R.id.done);
        addButton = findViewById(R.id.add);
        noticeViewStub = (ViewStub) findViewById(R.id.viewstub_commonlist);
        // The layout is set before inflation; the stub is only inflated if something later calls
        // inflate on it.
        noticeViewStub.setLayoutResource(R.layout.notice_text);
        noRecordsText = (com.koonat.easyfont.TextView) findViewById(R.id.no_records_available);
        selectedIds = new ArrayList<>();
        selectedNames = new ArrayList<>();

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An empty selection is returned as "0"; otherwise one "0" left over from a
                // pre-selection is dropped. Example: ["0","5"] becomes ["5"]. remove(Object) only
                // drops the first match.
                if (selectedIds != null && selectedIds.size() == 0) {
                    selectedIds.add("0");
                } else {
                    selectedIds.remove("0");
                }
                if (selectedNames != null && selectedNames.size() == 0) {
                    selectedNames.add("0");
                } else {
                    selectedNames.remove("0");
                }


                intent.putExtra(idKey, TextUtils.join(",", selectedIds));
                intent.putExtra(nameKey, TextUtils.join(",", selectedNames));
                // Uses the same extra name that onCreate reads, so a launch that passes it back
                // shows this list without fetching.
                intent.putExtra("json_array", jsonList != null ? jsonList.toString() : "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        searchLayout = (LinearLayout) findViewById(R.id.search);
        searchView = (SearchView) findViewById(R.id.searchbox);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // The touch listener expands the search box on any touch, not only on its icon.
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
                            // "add_activity" is a simple class name resolved inside the activities
                            // package. FORWARD_RESULT hands this activity's caller over to the new
                            // one, and this activity then finishes. An unknown name is only
                            // logged.
                            Intent intent = new Intent(CommonSelectedListWithImage.this, Class.forName("com.melrarix.concorderp.activities." + getIntent().getStringExtra("add_activity")));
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

            if (getIntent().hasExtra("jsonObject")) {
                try {
                    // A malformed "jsonObject" leaves pinnedObject null, so no record is pinned.
                    pinnedObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, String.valueOf(getIntent().getStringExtra("jsonObject")), e.toString());
                    e.printStackTrace();
                }
            }

            if(getIntent().hasExtra("show_notice")){
                noticeText = findViewById(R.id.notice_tv);
                noticeText.setVisibility(View.VISIBLE);
                noticeText.setText(getIntent().getStringExtra("show_notice"));
            }

            title = getIntent().getStringExtra("title");
            isClickable = getIntent().getBooleanExtra("clickable", true);
            apiUrl = getIntent().getStringExtra("api");
            position = getIntent().getIntExtra("position", -1);
            // Unchecked cast; whatever was put under "params" is used as the request body and
            // cache-key source.
            params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
            idKey = getIntent().getStringExtra("id_key");
            nameKey = getIntent().getStringExtra("id_name");

            image_key = getIntent().getStringExtra("image_key");
            image_base_url = getIntent().getStringExtra("image_base_url");


            // Done is hidden only when "ismulti" is present and false; if the extra is missing,
            // isMultiSelect stays false but Done stays visible.
            if (getIntent().hasExtra("ismulti")) {
                isMultiSelect = getIntent().getBooleanExtra("ismulti", false);
                if (isMultiSelect) {
                    // Pre-selection needs both strings; each is split on commas, so "a,b" gives
                    // ["a","b"]. They replace the empty lists created above.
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
            // jsonList is still null here; rows appear once updateList is called from the
            // json_array path or from parseResponse.
            adapter = new GenericRecyclerviewAdapterWithImage(jsonList, idKey, nameKey, image_key, image_base_url, isMultiSelect);
            adapter.setOnItemClicked(this);
            recyclerView.setAdapter(adapter);

            // A non-null "json_array" extra is shown directly with no request. On this path
            // pinnedObject is not inserted, because only parseResponse does that.
            if (getIntent().hasExtra("json_array")) {
                if (getIntent().getStringExtra("json_array") != null) {
                    try {
                        jsonList = new JSONArray(getIntent().getStringExtra("json_array"));
                        adapter.updateList(jsonList);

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


            titleText = (TextView) findViewById(R.id.title_name);
            titleText.setText(title);
        }

        // Waits 400 ms after the last keystroke, then filters on the main thread with a
        // case-insensitive substring match on each record's nameKey. An empty query matches every
        // record, so the full list is shown.
        RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)// default Scheduler is Computation
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence s) throws Exception {

                        if (jsonList != null) {
                            if (s.length() == 0) {
                                adapter.updateList(jsonList);
                            }
                            JSONArray filteredJsonArray = new JSONArray();
                            for (int i = 0; i < jsonList.length(); i++) {
                                JSONObject item = jsonList.getJSONObject(i);

                                if (item.getString(nameKey).toLowerCase().contains(s.toString().toLowerCase())) {
                                    filteredJsonArray.put(item);
                                }
                            }
                            adapter.updateList(filteredJsonArray);
                        }
                    }
                });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the fetch so a later stop records the new request's state
        // instead.
        if (resendOnStart) {
            resendOnStart = false;
            getListFast();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Volley does not deliver cancelled requests, so listPending stays true for a request cut
        // off here, and that value is kept for onStart.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
            resendOnStart = listPending;
        }
    }

    ViewStub noticeViewStub;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;

    /**
     * res_code "1" loads the list; "0" shows res_msg; "3" shows it, broadcasts session expiry and
     * opens EnterCpin. Other codes do nothing. A missing res_code or res_msg, or a non-array
     * payload, ends in the catch block, which shows the exception text.
     */
    private void parseResponse(JSONObject response) {
        try {
            hideProgress();
            String res_code = response.getString("res_code");
            String res_msg = response.getString("res_msg");
            if (res_code.equals("1")) {

                // If both keys are present, "records" wins because it is read last. If neither is
                // present, jsonList keeps its previous contents.
                if (response.has("data") && !response.isNull("data")) {
                    jsonList = response.getJSONArray("data");
                }
                if (response.has("records")) {
                    jsonList = response.getJSONArray("records");
                }

                if (jsonList ==null || jsonList.length() == 0) {
                    noRecordsText.setVisibility(View.VISIBLE);
                } else {
                    noRecordsText.setVisibility(View.GONE);




                    if (pinnedObject != null) {
                        // put(0, …) overwrites the first record, so that record is appended at the
                        // end. Example: [A,B,C] becomes [P,B,C,A].
                        JSONObject firstItem = jsonList.getJSONObject(0);
                        jsonList.put(0, pinnedObject);
                        jsonList.put(firstItem);

                    }

                    adapter.updateList(jsonList);
                }


            } else if (res_code.equals("0")) {
                Toast.makeText(CommonSelectedListWithImage.this, res_msg, Toast.LENGTH_SHORT).show();
            } else if(res_code.equals("3")) {
                Toast.makeText(CommonSelectedListWithImage.this, res_msg, Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent("ACTION_SESSION_EXPIRED"));
                startActivity(new Intent(CommonSelectedListWithImage.this, EnterCpin.class));
            }


        } catch (JSONException e) {

            sendJsonErrorToServer(tag, response.toString(), e.toString());
            hideProgress();
            Toast.makeText(CommonSelectedListWithImage.this, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    void showProgress() {
        // Checking the current visibility first makes repeated show and hide calls harmless.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    void hideProgress() {
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the view. Only ACTION_DOWN on the search box
        // expands it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.searchbox) {
                searchView.onActionViewExpanded();
            }
        }
        return true;
    }

    private String Userid;

    @Override
    public void onClick(JSONObject object) {
        if (isClickable) {
            if (!isMultiSelect) {
                Intent intent = new Intent();
                try {
                    intent.putExtra(idKey, object.getString(idKey));
                    intent.putExtra(nameKey, object.getString(nameKey));

                    if (position != -1) {
                        intent.putExtra("position", position);
                    }
                    intent.putExtra("jsonObject", object.toString());
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, jsonList.toString(), e.toString());
                    e.printStackTrace();
                }
                // This still runs after a JSONException, so the caller may get an Intent that
                // lacks some of the extras.
                setResult(RESULT_OK, intent);
                finish();

            } else {
                try {
                    if (object.getBoolean("selected")) {
                        selectedNames.add(object.getString(nameKey));
                        selectedIds.add(object.getString(idKey));
                    } else if (!object.getBoolean("selected")) {
                        // remove(Object) drops only the first matching entry, so a duplicated id
                        // or name keeps its other copies.
                        selectedNames.remove(object.getString(nameKey));
                        selectedIds.remove(object.getString(idKey));
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, object.toString(), e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onImageClicked(String id, String imageUrl, CircleImageView imageView) {

        // Opens the image full-screen, using the row's CircleImageView transition name as the
        // shared-element key.
        Intent intent = new Intent(this, PopupFullImageSharedElementTransition.class);
        intent.putExtra("shared_transition_name", ViewCompat.getTransitionName(imageView));
        intent.putExtra("image_url", imageUrl);

        startActivity(intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, new Pair<View, String>(imageView, ViewCompat.getTransitionName(imageView)), new Pair<View, String>(imageView, ViewCompat.getTransitionName(imageView))).toBundle());
    }

    @Override
    public void onRefresh() {
        // Invalidates the cache entry stored under apiUrl, then fetches again. The swipe spinner
        // is stopped at once; showProgress shows progress while the request runs.
        MyApplicationClass.getInstance().getRequestQueue().getCache().invalidate(apiUrl, true);
        getListFast();
        swipeRefreshLayout.setRefreshing(false);
    }
}
