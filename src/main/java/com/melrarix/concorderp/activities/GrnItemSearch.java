/*
 * Loads a list of records from the acc_ledger endpoint each time the screen resumes and shows them
 * through RecyclerViewAdapterGrnItemSearch. The response may carry a filter_record definition.
 * When it is an array, the filter icon opens DynamicFilterPage with it, and the filter string that
 * page returns is sent as filter_record on the next load. Because onActivityResult runs before
 * onResume, choosing a filter leads straight to a reload with the new value. Pending requests are
 * tagged with the class name and cancelled in onStop.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.melrarix.concorderp.adapters.RecyclerViewAdapterGrnItemSearch;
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

public class GrnItemSearch extends CommonBaseActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    RequestQueue requestQueue;
    String token;
    ImageView filterIcon;
    SwipeRefreshLayout swipeRefresh;
    ArrayList<JSONObject> records;
    String user_id;
    /**
     * onResume replaces this with the application's value before any request is built.
     */
    String main_url = "";
    /**
     * Filter definition from the last response; it stays null until the server sends an array
     * rather than "none".
     */
    JSONArray filterRecord;
    SearchView searchView;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    RecyclerViewAdapterGrnItemSearch adapter;
    /**
     * Sent as filter_record on every request; it stays "none" until DynamicFilterPage returns a
     * choice.
     */
    String filter = "none";
    String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_po);
        // A session-expiry broadcast from any activity finishes this screen, including the one
        // this activity sends on code "3".
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();

            }
        }, intentFilter);
        recyclerView = findViewById(R.id.recyclerView);
        main_url = getSharedPreferences().getString("main_url","");
        user_id = getSharedPreferences().getString("user_id", "");
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        filterIcon = findViewById(R.id.filter);
        filterIcon.setOnTouchListener(this);
        swipeRefresh = findViewById(R.id.swipeView);
        swipeRefresh.setOnRefreshListener(this);
        searchView = findViewById(R.id.searchbox);
        // The SearchView's inner text field is recoloured directly, so both typed text and hint
        // use radiobuttonUnChecked. setMaxWidth lets the view take the full width it is given.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchView.setMaxWidth(Integer.MAX_VALUE);


    }

    /**
     * Rebinds the adapter to the current list, refreshes token and main_url from the application
     * object, then reloads. This runs on first start and again after returning from the filter
     * page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setRecyclerLayout();
        token = ((MyApplicationClass) getApplication()).getToken();
        main_url = ((MyApplicationClass) getApplication()).getMain_url();
        getJsonData();
    }

    /**
     * Starts a fresh records list, posts user_id, token and the current filter, and on code "1"
     * appends each object from "data" before rebuilding the adapter. Code "0" shows the server
     * message; "3" shows it, broadcasts session expiry and opens EnterCpin. JSON errors are
     * reported through sendJsonErrorToServer and shown as a toast with the raw response; network
     * errors offer a snackbar that re-runs this method.
     */
    public void getJsonData() {
        showProgressDialog("Please wait...Loading data");
        String url = main_url + "/app/api.php?s=acc_ledger";
        records = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject object = new JSONObject(response);
                    String res_code = object.getString("res_code");
                    String res_msg = object.getString("res_msg");
                    if (res_code.equals("1")) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            records.add(array.getJSONObject(i));
                        }
                        // The icon is shown whenever the key exists, even when its value is
                        // "none". Only an array value replaces filterRecord, so an earlier array
                        // is kept when "none" comes back.
                        if (object.has("filter_record")) {
                            filterIcon.setVisibility(View.VISIBLE);
                            {
                                if (!object.getString("filter_record").equalsIgnoreCase("none"))
                                    filterRecord = object.getJSONArray("filter_record");
                            }

                        }
                        setRecyclerLayout();

                    } else if (res_code.equals("0")) {
                        Toast.makeText(GrnItemSearch.this, res_msg, Toast.LENGTH_SHORT).show();

                    } else if (res_code.equals("3")) {
                        Toast.makeText(GrnItemSearch.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(GrnItemSearch.this, EnterCpin.class);
                        startActivity(intent1);
                    }

                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, response, e.toString());
                    cancelProgressDialog();
                    GeneralUtility.log(e.toString());
                    Toast.makeText(GrnItemSearch.this, e + " " + response,
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id == null ? "" : user_id);
                // The token set in onResume is overwritten here by the preferences value each time
                // Volley builds the body.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("filter_record", filter);
                return GeneralUtility.filterParams(params);
            }
        };
        request.setTag(tag);
        // 30-second timeout, one retry and a backoff multiplier of 1.0, so the retry waits the
        // same 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                1.0f));

        requestQueue.add(request);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Builds a new adapter over whatever records currently refers to. On the first resume that is
     * null; after a response it is the loaded list.
     */
    private void setRecyclerLayout() {
        adapter = new RecyclerViewAdapterGrnItemSearch((this), records);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Acts only on the press. Returning true consumes every event, so the view gets no further
     * handling. A filter press opens DynamicFilterPage with request code 1 only when a definition
     * exists.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // filterRecord stays null when the server sends "none" as filter_record
            if (view.getId() == R.id.filter && filterRecord != null) {
                Intent intent = new Intent(this, DynamicFilterPage.class);
                intent.putExtra("filter_control", filterRecord.toString());
                startActivityForResult(intent, 1);
            }
            if(view.getId() == R.id.searchbox){
                searchView.onActionViewExpanded();
            }
        }
        return true;

    }

    /**
     * Only clears the spinner; pulling down does not reload the data.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(false);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stores the returned filter; the reload happens in the onResume that follows.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            filter = data.getStringExtra("filter");
        }


    }


}
