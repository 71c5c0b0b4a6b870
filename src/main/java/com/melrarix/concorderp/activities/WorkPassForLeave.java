/*
 * Lists employees fetched from the server and filters them by name as the user types. Each
 * onResume calls getJsonData, which replaces employeeList, posts to the app_fill_employee endpoint
 * and, on res_code "1", fills the list and attaches a fresh adapter. An RxBinding stream on the
 * SearchView debounces query changes and pushes a filtered copy of employeeList into that adapter.
 * Requests carry the class-name tag, so onStop cancels any load still pending.
 */
package com.melrarix.concorderp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterWorkPassForLeave;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkPassForLeave extends CommonBaseActivity implements View.OnTouchListener{

    SearchView searchView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * mainUrl, userId and token are read once in onCreate; getParams re-reads the token on each
     * request.
     */
    String mainUrl = "",userId,token;
    SharedPreferences sharedPreferences;
    RequestQueue requestQueue;
    String tag = getClass().getSimpleName();
    /**
     * Full unfiltered server result; the search filter always reads from here, never from what the
     * adapter currently shows.
     */
    ArrayList<JSONObject> employeeList;
    RecyclerviewAdapterWorkPassForLeave adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_pass_for_leave_fragment);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeView);
        searchView = (SearchView) findViewById(R.id.searchbox);

        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Reaches the SearchView's inner EditText through the appcompat search_src_text id to
        // recolour its text and hint.
        final EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        editText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));

        searchView.setOnTouchListener(this);
        // Without a max width the expanded search box stays narrower than the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);

        // debounce emits only after the query has been still for 400 ms and delivers on a
        // background scheduler. observeOn moves the result to the main thread before the adapter
        // is touched.
        RxSearchView.queryTextChanges(searchView).debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {

                        // Queries typed before the first successful load are ignored because no
                        // adapter exists yet.
                        if (employeeList == null || adapter == null)
                            return;
                        if (charSequence.length() == 0) {
                            adapter.updateList(employeeList);
                        }

                        // Case-insensitive substring match on each entry's "name": query "help"
                        // keeps "Site Helper". An empty query is contained in every name, so the
                        // full list is pushed either way.
                        ArrayList<JSONObject> filteredList = new ArrayList<>();
                        for (int i = 0; i < employeeList.size(); i++) {
                            JSONObject employee = employeeList.get(i);
                            if (employee.getString("name").toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                filteredList.add(employee);
                            }
                        }
                        adapter.updateList(filteredList);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getJsonData runs on every resume, so returning to this screen always reloads the list.
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        getJsonData();
    }

    public void getJsonData() {
        showProgressDialog(getString(R.string.wait_loading_data));
        String url = mainUrl + "/app/api.php?s=app_fill_employee";
        // The list is replaced before the request is sent. Until the response arrives, a search
        // filters this new, still-empty list.
        employeeList = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                System.out.println("response print payment req" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resCode = jsonObject.getString("res_code");
                    String resMsg = jsonObject.getString("res_msg");

                    if (resCode.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subJsonObject = jsonArray.getJSONObject(i);
                            employeeList.add(subJsonObject);
                        }
                        // A "filter_record" value equal to "none" is skipped; only other values
                        // are read as an array.
                        if (jsonObject.has("filter_record") && !jsonObject.getString("filter_record").
                                equalsIgnoreCase("none")) {
                            jsonObject.getJSONArray("filter_record").length();
                        }

                        // A new adapter is created on every successful load, so the adapter field
                        // always points at the latest list.
                        setRecyclerLayout();
                    } else if (resCode.equals("0")) {
                        Toast.makeText(WorkPassForLeave.this, resMsg, Toast.LENGTH_SHORT).show();
                    } else if (resCode.equals("3")) {
                        Toast.makeText(WorkPassForLeave.this, resMsg, Toast.LENGTH_SHORT).show();
                        Intent intnt = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intnt);
                        Intent cPinIntent = new Intent(WorkPassForLeave.this, EnterCpin.class);
                        startActivity(cPinIntent);
                    }
                } catch (JSONException e) {
                    // A malformed body is reported with the tag, raw response and parse error
                    // through sendJsonErrorToServer.
                    sendJsonErrorToServer(tag, response, e.toString());
                    cancelProgressDialog();
                    Toast.makeText(WorkPassForLeave.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                cancelProgressDialog();
                // The snackbar's action calls getJsonData again, which starts a new load with a
                // fresh list.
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
                params.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };

        // The tag lets onStop cancel this request if the screen stops before the server answers.
        postRequest.setTag(tag);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null)
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
    }


    private void setRecyclerLayout() {

        adapter = new RecyclerviewAdapterWorkPassForLeave(WorkPassForLeave.this, employeeList);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (view.getId() == R.id.searchbox) {
                    searchView.onActionViewExpanded();
                }
                break;
        }
        return true;

    }
}
