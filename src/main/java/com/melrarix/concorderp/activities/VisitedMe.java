/*
 * Fetches the visitors requested for the signed-in user from the server, lists them in a
 * RecyclerView and filters that list locally as the user types. onCreate calls findViews, which
 * reads main_url, user_id and token from shared preferences, wires the views, subscribes a
 * debounced search stream and then starts checkVisitorEntry. A successful response fills the
 * visitors list, and setRecyclerView builds the adapter over it. The search stream reads that same
 * visitors field and adapter, so filtering has an effect only after the first successful load.
 * Swipe-to-refresh and the error snackbar's retry both rerun checkVisitorEntry.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterVisitorApprovals;
import com.melrarix.concorderp.interfaces.OutTimeUpdateCallback;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitedMe extends CommonBaseActivity implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    /**
     * Holds every record from the latest load; checkVisitorEntry replaces it with an empty list
     * before each request, and both the adapter and the search filter read from it.
     */
    ArrayList<JSONObject> visitors;
    JSONArray records;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    final String logTag = VisitedMe.class.getSimpleName();
    private String token;
    private String user_id;
    HashMap<String, String> requestParams;
    RecyclerviewAdapterVisitorApprovals adapter;
    SearchView searchView;
    private String main_url;
    TextView foundView;
    LinearLayout searchLayout;
    private String visitor_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visited_me);
        findViews();
    }

    private void findViews() {
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeView);
        progressBar = findViewById(R.id.progress);
        swipeRefreshLayout.setOnRefreshListener(this);
        searchView = findViewById(R.id.searchbox);
        foundView = findViewById(R.id.found);
        searchLayout = findViewById(R.id.linear_search);
        // The inner EditText is looked up by its AppCompat id so the typed text and the hint can
        // take the same colour.
        EditText search_text = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        search_text.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        search_text.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Lifts the SearchView's width cap so it can stretch across the search row.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // setting search listener
        searchView.setOnQueryTextListener(this);

        // A finger lift anywhere on the SearchView expands it, and returning true consumes every
        // touch event on the view itself.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchView.onActionViewExpanded();
                }
                return true;
            }
        });


        // Filtering runs here rather than in onQueryTextChange. debounce waits for 400 ms with no
        // new query, so typing "ab" quickly gives one pass for "ab" instead of one each for "a"
        // and "ab". Results are delivered on the main thread because they touch the adapter.
        RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)//spped of searching
                .observeOn(AndroidSchedulers.mainThread())//main thread
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        // visitors is null only before checkVisitorEntry first runs. An empty
                        // query first restores the full list, and since every string contains the
                        // empty string, the loop below then matches every record as well.
                        if (visitors != null) {
                            // clearing the existing suggestions
                            if (charSequence.length() == 0 && adapter != null)
                                adapter.updateList(visitors);

                            ArrayList<JSONObject> tempList = new ArrayList<>();
                            JSONObject object;
                            // Both the query and each field are lowercased, so the query "MOB"
                            // becomes "mob" and matches a contact_type_name of "Mobile".
                            String query = charSequence.toString().toLowerCase();
                            // looping thorugh complete objects
                            for (int i = 0; i < visitors.size(); i++) {
                                object = visitors.get(i);

                                // The non-short-circuit | evaluates all three optString calls for
                                // every record. A missing key reads as an empty string.
                                if (object.optString("contact_type_name").toLowerCase().contains(query)
                                        | object.optString("tel_mob").toLowerCase().contains(query)
                                        | object.optString("industry_name").toLowerCase().contains(query)
                                ) {
                                    tempList.add(object);
                                }
                            }
                            // adapter stays null until the first response with res_code "1"
                            // reaches setRecyclerView.
                            if (adapter != null) {
                                adapter.updateList(tempList);
                            }
                        }
                    }
                });

        // Loading starts only after the search stream is subscribed, so keystrokes made during the
        // request are already observed.
        checkVisitorEntry();
    }

    private void checkVisitorEntry() {
        // A new list on each call keeps a refresh from appending a second copy of the records.
        visitors = new ArrayList<>();

        requestParams = new HashMap<>();
        requestParams.put("user_id", user_id);
        requestParams.put("token", token);
        requestParams.put("list", "requested_visitor");

        String url = main_url + "/app/api.php?s=visitor_list";

        showProgressDialog(getString(R.string.wait_loading_data));

        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog shown before the request is dismissed first, whatever res_code says.
                cancelProgressDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    System.out.println("response printaaa " + object);
                    String code = object.getString("res_code");
                    String message = object.getString("res_msg");
                    // res_code "1" carries records, "0" means none were found, and "3" means the
                    // session has expired. Any other code leaves the screen unchanged apart from
                    // the dismissed dialog.
                    if (code.equals("1")) {

                        records = object.getJSONArray("records");

                        // Each element of records is appended in server order, so list positions
                        // match the array index.
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject visitor = records.getJSONObject(i);
                            visitors.add(visitor);

                        }

                        foundView.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.VISIBLE);

                        // A new adapter is created on every successful load, including refreshes.
                        setRecyclerView();
                    } else if (code.equals("0")) {
                        foundView.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.GONE);
                    } else if (code.equals("3")) {
                        Toast.makeText(VisitedMe.this, message, Toast.LENGTH_SHORT).show();
                        // The session-expired broadcast goes out before EnterCpin is started; this
                        // activity is not finished.
                        final Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);

                        Intent intent1 = new Intent(VisitedMe.this, EnterCpin.class);
                        startActivity(intent1);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or that lacks res_code or res_msg, is
                    // reported to the server together with the raw response and shown in a toast.
                    cancelProgressDialog();
                    sendJsonErrorToServer(logTag, response, e.toString());
                    Toast.makeText(VisitedMe.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar's action reruns checkVisitorEntry, which resets visitors and shows
                // the progress dialog again.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkVisitorEntry();
                    }
                });
                sendErrorReportToServer(logTag, error.toString());
                cancelProgressDialog();
            }
        });


        concordNetworkRequests.setTag(logTag);
        concordNetworkRequests.setmParams(requestParams);


        // Adding request to request queue
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);

    }

    public void setRecyclerView() {
        adapter = new RecyclerviewAdapterVisitorApprovals(VisitedMe.this, visitors, new OutTimeUpdateCallback() {
            @Override
            public void changestatus(String visitor_id, String status, int position) {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped straight away. The progress dialog that checkVisitorEntry
        // opens shows the loading instead, and the list is rebuilt when the response arrives.
        checkVisitorEntry();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves a submit to the SearchView's default handling, since results
        // already follow the typed text.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Returns true without filtering; the debounced RxSearchView stream in findViews does that
        // work.
        return true;
    }
}
