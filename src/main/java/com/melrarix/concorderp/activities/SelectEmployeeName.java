/*
 * Lets the user pick one entry from an employee list fetched from the server and returns it to the
 * caller. onResume calls getJsonData, which posts the user id and token and passes the records to
 * the adapter. Typing in the search box filters those records by employee_name. A
 * CommonItemClickEvent delivered over EventBus ends the screen with RESULT_OK, putting the chosen
 * record as a JSON string in the jsonObject extra. EventBus registration follows onStart and
 * onStop, and onStop also cancels this screen's pending requests.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.CommonRecyclerviewAdapter;
import com.melrarix.concorderp.events.CommonItemClickEvent;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectEmployeeName extends CommonBaseActivity implements SearchView.OnQueryTextListener {
    private String main_url;
    private String user_id;
    private String token;
    private SharedPreferences sharedPreferences;
    private RequestQueue requestQueue;
    /**
     * Holds the full, unfiltered records from the last load. Search filters copy from it, and
     * setRecyclerLayout restores it.
     */
    private ArrayList<JSONObject> arrayList;
    private CommonRecyclerviewAdapter adapter;
    TextView noRecordsView;
    TextView titleView;
    RecyclerView recyclerView;
    SearchView searchView;
    String activityName = getClass().getSimpleName();

    /**
     * onCreate calls the base class's initWithLayout instead of super.onCreate directly, which is
     * why the lint check for a missing super call is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.initWithLayout(savedInstanceState, R.layout.common_list_with_searchview);
        titleView = findViewById(R.id.title);
        searchView = (SearchView) findViewById(R.id.searchbox);
        noRecordsView = (TextView) findViewById(R.id.no_records_available);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // The adapter is created empty so that both search results and load results can reach it
        // through updateList.
        adapter = new CommonRecyclerviewAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        searchView = (SearchView) findViewById(R.id.searchbox);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again each time the screen comes to the foreground.
        getJsonData();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Matching is case-insensitive and by substring in the default locale. For example, the
        // query "AN" keeps any record whose name contains "an" anywhere, and an empty query keeps
        // every record.
        ArrayList<JSONObject> filteredList = new ArrayList<>();
        // Before the first getJsonData call the list is null, and the adapter is left as it is.
        if (arrayList != null) {
            for (final JSONObject jsonObject : arrayList) {
                try {
                    String searchText = jsonObject.getString("employee_name");
                    searchText = searchText.toLowerCase();
                    if (searchText.contains(newText.toLowerCase()))
                        filteredList.add(jsonObject);

                } catch (JSONException e) {
                    // A record with no employee_name is reported and left out of the filtered
                    // list.
                    sendJsonErrorToServer(activityName, jsonObject.toString(), e.toString());

                    e.printStackTrace();
                }


            }
            if (adapter != null)
                adapter.updateList(filteredList);
        }

        // Returning true tells the SearchView the change was handled here.
        return true;
    }
    public void getJsonData() {
        showProgressDialog(getString(R.string.wait_loading_data));
        String url = main_url + "/app/api.php?s=spt_get_advice_by";
        // Replaced before the request goes out, so a search typed while loading filters an empty
        // list.
        arrayList = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    // Cancelled first, so the dialog closes for every res_code, including codes
                    // not handled below.
                    cancelProgressDialog();
                    JSONObject response = new JSONObject(res);
                    String res_code = response.getString("res_code");
                    String res_msg = response.getString("res_msg");
                    if (res_code.equals("1")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            arrayList.add(jsonObject);
                        }
                        // The null check means a layout without a found view shows nothing extra
                        // for an empty result.
                        if (jsonArray.length() == 0) {
                            if (findViewById(R.id.found) != null)
                                findViewById(R.id.found).setVisibility(View.VISIBLE);
                        }
                        // Also runs for an empty array, so any earlier list in the adapter is
                        // replaced.
                        setRecyclerLayout();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(SelectEmployeeName.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(SelectEmployeeName.this, res_msg, Toast.LENGTH_SHORT).show();
                        // Sends the session-expired broadcast, which screens such as SalaryDetails
                        // answer by finishing, then opens EnterCpin.
                        Intent localIntent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(localIntent);
                        Intent intent = new Intent(SelectEmployeeName.this, EnterCpin.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(activityName, res, e.toString());
                    cancelProgressDialog();
                    GeneralUtility.log(e.toString());
                    Toast.makeText(SelectEmployeeName.this, e.toString() + " " + res, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar's action reruns the full load with a fresh list.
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id == null ? "" : user_id);
                // Read at send time, because Volley calls getParams when it builds the request
                // body.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };
        strReq.setTag(activityName);
        // The timeout is 30000 ms with one retry. Volley adds the timeout times the 1.0
        // multiplier, so the retry allows 60000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(strReq);
    }

    /**
     * Because the subscription is sticky, the latest CommonItemClickEvent already posted is
     * delivered as soon as onStart registers, not only events posted later.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommonItemClickEvent commonItemClickEvent) {
        JSONObject jsonObject = commonItemClickEvent.getJsonObject();
        Intent intent = new Intent();
        // The record is sent as a string under the jsonObject key, so a receiver must parse it
        // back into a JSONObject.
        intent.putExtra("jsonObject", jsonObject.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        System.out.println("Event unresistered");
        // While unregistered, click events are not handled; because the subscription is sticky,
        // the latest one is delivered when onStart registers again.
        EventBus.getDefault().unregister(this);
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            // Cancels only requests tagged with this class name on the shared queue.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(activityName);
        }

    }

    private void setRecyclerLayout() {
        // Passes the full list, so any active search filter is replaced until the search text
        // changes again.
        adapter.updateList(arrayList);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
