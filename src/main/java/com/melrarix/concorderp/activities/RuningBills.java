/*
 * Loads the list of pending running bills from the server, shows them in a list, and filters that
 * list locally as the user types in the search box. Each resume posts the user id, the stored
 * token and the current filter value, then replaces `bills` with the rows returned. The filter
 * icon opens a filter page; the value it returns is stored in `filterValue` and sent on the next
 * load, which the following resume triggers. A session-expired broadcast from any screen closes
 * this one, and stopping the screen cancels its pending requests.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.balysv.materialripple.MaterialRippleLayout;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterRuningBills;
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

public class RuningBills extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    RequestQueue requestQueue;
    String mainUrl = "";
    String token;
    String userId;
    private RecyclerviewAdapterRuningBills billsAdapter;
    /**
     * All rows from the latest successful load; the search box filters a copy of this list, and
     * the list itself stays unchanged.
     */
    ArrayList<JSONObject> bills;
    ImageView filterIcon;
    /**
     * Filter definitions from the server, passed as text to the filter page; stays null while the
     * server sends no usable list.
     */
    JSONArray filterRecord;
    SharedPreferences prefs;
    MaterialRippleLayout backIcon;
    SwipeRefreshLayout swipeRefreshLayout;
    SearchView searchView;
    /**
     * Pattern used by getDaysBetweenDates for both of its inputs.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Sent as "filter_record" on every load; it stays "none" until the filter page returns a
     * value.
     */
    String filterValue = "none";
    /**
     * Marks each request this screen sends, so onStop cancels only these requests; also names the
     * screen in JSON error reports.
     */
    String tag = getClass().getSimpleName();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runing_bills);


        // This activity also receives its own broadcast on response code 3, so a session-expired
        // response closes it as well as other open screens.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        BroadcastReceiver bR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(bR, intentFilter);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The shared-preference values read further down replace `mainUrl` and `userId` set here.
        token = ((MyApplicationClass) getApplication()).getToken();
        mainUrl = ((MyApplicationClass) getApplication()).getMain_url();
        userId = ((MyApplicationClass) getApplication()).getUser_id();

        backIcon = (MaterialRippleLayout) findViewById(R.id.backicon);
        filterIcon = (ImageView) findViewById(R.id.filter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        filterIcon.setOnTouchListener(this);

        prefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");

        // The adapter starts with no list; setRecyclerLayout fills it after each successful load.
        billsAdapter = new RecyclerviewAdapterRuningBills(RuningBills.this, null);
        recyclerView.setAdapter(billsAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        initSearch();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume. After the filter page closes, onActivityResult runs before
        // onResume, so this request already carries the new filter value.
        getJsonData();
    }


    private void initSearch() {
        searchView = (SearchView) findViewById(R.id.searchbox);
        // Inner text field of the SearchView; it is recoloured so the query and hint match the
        // screen's colours.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));

        // Any touch on the box expands it when the finger lifts. Returning true consumes the
        // event.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchView.onActionViewExpanded();
                }
                return true;
            }
        });
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        // queryTextChanges emits the current query when subscribed and then on every edit.
        // debounce passes a value only after 400 ms without a change, so quickly typing "12" runs
        // one filter pass, not two. Debounce delivers on a background scheduler, so results are
        // moved to the main thread before the adapter is touched.
        RxSearchView.queryTextChanges(searchView).debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        // `bills` is still null on the first emission, because initSearch runs in
                        // onCreate before onResume starts the first load.
                        if (bills != null) {
                            if (charSequence.length() == 0) {
                                billsAdapter.updateList(bills);
                            } else {
                                ArrayList<JSONObject> filteredModelList = new ArrayList<>();
                                for (int i = 0; i < bills.size(); i++) {
                                    JSONObject jsonObject = bills.get(i);
                                    // Case-insensitive substring match on "indent_sno"; for
                                    // example, the query "ab" matches "IND-AB12". A row without
                                    // that key throws.
                                    if (jsonObject.getString("indent_sno").toLowerCase().contains(charSequence.toString().toLowerCase()))
                                        filteredModelList.add(jsonObject);
                                }
                                billsAdapter.updateList(filteredModelList);
                            }
                        }
                    }
                });
    }


   public void getJsonData() {
        String url = mainUrl + "/app/api.php?s=prj_rabill_pend";
        // The list is replaced before the request is sent. Until the response arrives, searches
        // filter an empty list, while the adapter keeps showing the previous rows.
        bills = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("response print payment req" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("res_code");
                            String msg = jsonObject.getString("res_msg");
                            // "1" means success, "0" shows the server message, and "3" means the
                            // session has expired. Any other code is ignored.
                            if (code.equals("1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    bills.add(jsonObject1);
                                }
                                if (jsonArray.length() == 0) {
                                    findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
                                }
                                if (jsonObject.has("filter_record")) {
                                    filterIcon.setVisibility(View.VISIBLE);
                                    // getString is used only to test for the "none" marker. Any
                                    // other value is read as an array, and on "none" the previous
                                    // `filterRecord` is kept.
                                    if (!jsonObject.getString("filter_record").equalsIgnoreCase("none"))
                                        filterRecord = jsonObject.getJSONArray("filter_record");
                                }
                                setRecyclerLayout();

                            } else if (code.equals("0")) {
                                Toast.makeText(RuningBills.this, msg, Toast.LENGTH_SHORT).show();
                            } else if (code.equals("3")) {
                                Toast.makeText(RuningBills.this, msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);
                                Intent i = new Intent(RuningBills.this, EnterCpin.class);
                                startActivity(i);
                            }

                        } catch (JSONException e) {
                            // A response that is not JSON, or lacks a required key, is reported to
                            // the server with this screen's tag and is also shown in a toast.
                            sendJsonErrorToServer(tag, response, e.toString());
                            cancelProgressDialog();
                            Toast.makeText(RuningBills.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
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
                        // The retry action on the snackbar sends the same request again.
                        getJsonData();
                    }
                });

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>(); //Create new hash map
               // Volley calls getParams when it sends the request, so the token is read from
               // preferences at send time and any token saved since the call is used.
               params.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("filter_record", filterValue);
                return GeneralUtility.filterParams(params);
            }

        };
        stringRequest.setTag(tag);
        // 30 s timeout and one retry. With multiplier 1.0 the retry's timeout doubles to 60 s, so
        // a silent server takes about 90 s to reach the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Volley does not deliver responses to cancelled requests, so no UI updates run after the
        // screen stops.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Parses both strings as yyyy-MM-dd and converts the millisecond gap to whole days, truncating
     * toward zero. An end four days after the start gives 4; an end before the start gives a
     * negative count.
     */
    public long getDaysBetweenDates(String startDateString, String endDateString) {
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = dateFormat.parse(startDateString);
            endDate = dateFormat.parse(endDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long diff = endDate.getTime() - startDate.getTime();

        return TimeUnit.MILLISECONDS.toDays(diff);
    }

    private void setRecyclerLayout() {
        if (bills != null) {
            // The "no records" view is shown for an empty or null list and hidden otherwise; the
            // adapter always receives the full unfiltered list.
            if (bills.size() == 0) {
                findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.no_records_available).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
        }
        billsAdapter.updateList(bills);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts on finger down only, and returns true for every event so the icon consumes the
        // whole gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.filter:
                    // The server may send "none" instead of a filter list.
                    if (filterRecord == null)
                        break;
                    Intent i = new Intent(this, DynamicFilterPage.class);
                    i.putExtra("filter_control", filterRecord.toString());
                    // Request code 1 is the one onActivityResult checks for.
                    startActivityForResult(i, 1);
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Only an accepted result changes the filter. A cancelled filter page leaves the
            // previous value in place for the next load.
            filterValue = data.getStringExtra("filter");
        }
    }

    @Override
    public void onRefresh() {
        getJsonData();
        // The swipe spinner is cleared at once, not when the response arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied after the activity is finished by the back press.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

}
