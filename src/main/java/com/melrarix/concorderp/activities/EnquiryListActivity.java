/*
 * Loads the purchase enquiry list from the server and filters it locally as the user types in the
 * search box. onCreate reads the server base URL and user id from shared preferences, registers a
 * receiver that closes the screen on a session-expired broadcast, and calls getJsonData. A
 * successful response fills records, and setRecyclerLayout attaches a new adapter over that list.
 * onQueryTextChange builds a filtered copy of records and passes it to the adapter. listPending
 * links the request to the lifecycle: onStop cancels requests tagged with the class name, and
 * onRestart sends the load again if it had not finished.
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
import android.widget.TextView;
import android.widget.Toast;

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
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterEnquiryList;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnquiryListActivity extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Base server address from shared preferences; every request URL is built by appending a path
     * to it.
     */
    String mainUrl = "";
    String userId;
    String token;
    TextView filterView;

    RecyclerView recyclerView;
    RequestQueue requestQueue;
    /**
     * Full list from the latest load; getJsonData replaces it with a new empty list, the adapter
     * is built over it, and search results are passed to the adapter as separate lists.
     */
    ArrayList<JSONObject> records;
    SwipeRefreshLayout swipeRefreshLayout;

    TextView companyAccountNameView;
    RecyclerviewAdapterEnquiryList recyclerAdapter;
    SharedPreferences sharedPreferences;
    SearchView searchView;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());

    /**
     * Simple class name used as the Volley request tag, so onStop can cancel this screen's
     * requests, and as the source label in JSON error reports.
     */
    String tag = getClass().getSimpleName();
    BroadcastReceiver broadcastReceiver;
    /**
     * True from the moment a list request is sent until either of its callbacks runs; onStop reads
     * it to close the dialog and onRestart reads it to resend the load.
     */
    private boolean listPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_list);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        filterView = (TextView) findViewById(R.id.filter);
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeView);

        companyAccountNameView = (TextView) findViewById(R.id.company_account_name);

        searchView = (SearchView) findViewById(R.id.searchbox);
        // The SearchView's inner text field is looked up by its AppCompat id so its text and hint
        // colours can be set directly.
        EditText searchEditText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));

        // Removes the SearchView's default width cap so the expanded box can take all available
        // width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(this);

        swipeRefreshLayout.setOnRefreshListener(this);
        filterView.setOnTouchListener(this);

     /* register receiver for session expiry */
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // The receiver is kept in a field so onDestroy can unregister the same instance; any
        // ACTION_SESSION_EXPIRED broadcast closes this screen, including the one this screen sends
        // on res_code 3.
        this.registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, filter);

        // The named preferences file is kept in a field, while the URL and user id are read again
        // through the base class's getSharedPreferences().
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");

        userId = getSharedPreferences().getString("user_id", "");

        getJsonData();

    }

    /**
     * Shows a progress dialog and posts the list request. res_code "1" copies each element of
     * "records" into records and builds the adapter; "0" only shows res_msg; "3" shows res_msg,
     * broadcasts session expiry, which also closes this screen, and opens EnterCpin. Any other
     * code just closes the dialog. A network error offers a retry that calls this method again.
     */
    public void getJsonData() {
        listPending = true;
        showProgressDialog("Please wait...Loading data");

        String url = mainUrl + "/app/api.php?s=purchase_enquiry_list";
        // A new list, so a reload does not append to the earlier records; the adapter built on the
        // old list keeps showing it until setRecyclerLayout runs again.
        records = new ArrayList<>();

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listPending = false;
                cancelProgressDialog();
                System.out.println("response print payment req" + response);

                try {
                    GeneralUtility.log("Devon 007 " + response);

                    // A missing res_code or res_msg throws JSONException, handled below by
                    // reporting the raw response to the server and showing it in a toast.
                    JSONObject jsonObj = new JSONObject(response);
                    String responseCode = jsonObj.getString("res_code");
                    String response_message = jsonObj.getString("res_msg");

                    if (responseCode.equals("1")) {
                        JSONArray jsonArr = jsonObj.getJSONArray("records");
                        for (int i = 0; i < jsonArr.length(); i++) {
                            records.add(jsonArr.getJSONObject(i));
                        }
                        // The adapter is created only after every record has been added.
                        setRecyclerLayout();

                    } else if (responseCode.equals("0")) {
                        Toast.makeText(EnquiryListActivity.this, response_message, Toast.LENGTH_SHORT).show();


                    } else if (responseCode.equals("3")) {
                        Toast.makeText(EnquiryListActivity.this, response_message, Toast.LENGTH_SHORT).show();
                        Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(broadcastIntent);
                        Intent  i = new Intent (getApplicationContext(), EnterCpin.class);
                        startActivity(i);
                    }


                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, response, e.toString());

                    Toast.makeText(EnquiryListActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listPending = false;
                cancelProgressDialog();
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token", "");

                params.put("token", token);

                return GeneralUtility.filterParams(params);
            }
        };
        // Tagging lets onStop cancel this request with cancelAll(tag).
        request.setTag(tag);
        // First attempt times out after 60 seconds and one retry is allowed; Volley adds timeout
        // times the multiplier before retrying, so the retry waits 120 seconds.
        request.setRetryPolicy(new

                DefaultRetryPolicy(60000,
                1, 1.0f));
        requestQueue.add(request);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The list request that onStop cancelled is sent again.
        if (listPending) {
            getJsonData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled requests deliver no callback, so this is the only place their pending state is
        // dealt with.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
        // The dialog is closed only while a load is in flight, because the cancelled request's own
        // callback never runs to close it.
        if (listPending) {
            cancelProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * A new adapter is built on each successful load, which discards whatever filtered list search
     * had set on the previous one.
     */
    private void setRecyclerLayout() {
        recyclerAdapter = new RecyclerviewAdapterEnquiryList(EnquiryListActivity.this, records);
        recyclerView.setAdapter(recyclerAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Only ACTION_DOWN opens AmountDebitCredit; returning true consumes every touch event on
        // the filter view, including the move and up events.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.filter:

                    Intent intent = new Intent(this, AmountDebitCredit.class);

                    startActivity(intent);

                    break;
            }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is turned off as soon as the request is queued, so loading is shown by
        // the progress dialog instead.
        getJsonData();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the user id and token are saved; the list itself is not.
        super.onSaveInstanceState(outState);
        outState.putString("userid", userId);
        outState.putString("token", token);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved values are written to the application object rather than to this activity's
        // fields, which onCreate reads from shared preferences.
        super.onRestoreInstanceState(savedInstanceState);

        ((MyApplicationClass) getApplication()).setToken(savedInstanceState.getString("token"));
        ((MyApplicationClass) getApplication()).setUser_id(savedInstanceState.getString("userid"));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; filtering
        // happens on each text change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList<JSONObject> newList = new ArrayList<>();
        for (JSONObject jobject : records) {
            try {
                if (jobject.getString("value_1").toLowerCase().contains(newText.toLowerCase())
                        | jobject.getString("date1").toLowerCase().contains(newText.toLowerCase())) {
                    newList.add(jobject);
                }
            } catch (JSONException e) {
                sendJsonErrorToServer(tag, jobject.toString(), e.toString());
                e.printStackTrace();
            }
        }

        // Before the first successful load there is no adapter, so the filtered list is dropped.
        if (recyclerAdapter != null) {
            recyclerAdapter.updateList(newList);
        }
        return false;
    }

}
