/*
 * Fetches the employee list from the server and shows it in a RecyclerView, filtering it locally
 * as the user types. A filter screen can return a filter value, which is then sent with the next
 * list request so the server returns a narrowed list. Tapping an employee requests that employee's
 * detail, whose data field is turned into a document URL and opened in DocViewer. Both requests
 * share the same response handling: "1" is success, "0" shows the message, and "3" broadcasts
 * ACTION_SESSION_EXPIRED and opens EnterCpin. The api field is rewritten by every request method.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.GenericRecyclerviewAdapter;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeSearchActivity extends CommonBaseActivity implements GenericRecyclerviewAdapter.OnItemClicked {

    JSONArray dataArray;
    SearchView searchView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    private GenericRecyclerviewAdapter genericRecyclerviewAdapter;
    private String api;
    private ImageView filter;
    private JSONArray filter_control;
    /**
     * These keys are handed to the adapter so it knows which JSON fields hold each row's id and
     * display name.
     */
    private String id_key = "id";
    private String id_name = "name";
    /**
     * The value "none" is sent until DynamicFilterPage returns a result, and later results replace
     * it for every reload.
     */
    String filterRecord = "none";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_employee);
        searchView = (SearchView) findViewById(R.id.searchbox);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeView);

        filter = this.findViewById(R.id.filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmployeeSearchActivity.this, DynamicFilterPage.class);
                // Before the first successful list response, filter_control is null and
                // String.valueOf passes the text "null".
                intent.putExtra("filter_control", String.valueOf(filter_control));
                startActivityForResult(intent, 1);

            }
        });

        api = getMain_url() + "/app/api.php?s=emp_list";

        /*RecyclerView Settings*/
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        /*Attached Adapter to the RecyclerView*/
        genericRecyclerviewAdapter = new GenericRecyclerviewAdapter(dataArray, id_key, id_name, false);
        genericRecyclerviewAdapter.setOnItemClicked(this);
        recyclerView.setAdapter(genericRecyclerviewAdapter);



        // Typing only triggers filtering after 400 ms without a change, and results are applied on
        // the main thread because they touch the adapter.
        RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        // An empty query restores the full server list without filtering.
                        if (charSequence.length() == 0) {
                            genericRecyclerviewAdapter.updateList(dataArray);
                        } else {
                            // Before the list response arrives dataArray is null, and typed text
                            // is ignored.
                            if (dataArray != null) {
                                if (charSequence.length() == 0) {
                                    genericRecyclerviewAdapter.updateList(dataArray);
                                }
                                JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObject = dataArray.getJSONObject(i);
                                    String name = jsonObject.getString("name");
                                    // The match is a case-insensitive substring test, so the query
                                    // "AN" keeps any name containing "an" anywhere.
                                    if (name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                        jsonArray.put(jsonObject);
                                    }
                                }
                                genericRecyclerviewAdapter.updateList(jsonArray);
                            }
                        }

                    }
                });


        getListFast();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when the filter screen is opened. A cancelled filter
        // screen leaves the current filter and list unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                filterRecord = data.getStringExtra("filter");
                getListFast();
            }

        }
    }


    /**
     * Shows a progress dialog and POSTs the token, user id and current filter to emp_list. The
     * dialog is closed on both the response and the error path.
     */
    private void getListFast() {
        showProgressDialog("");
        api = getMain_url() + "/app/api.php?s=emp_list";
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    if (res_code.equals("1")) {
                        if (jsonObject.has("filter_record")) {
                            // The string check comes first, so a plain "none" value stops the test
                            // before getJSONArray, which would throw on a non-array. An empty
                            // array leaves the filter button as it was.
                            if (!(jsonObject.getString("filter_record").equalsIgnoreCase("none"))&&!(jsonObject.getJSONArray("filter_record").length() == 0)){
                                filter_control = jsonObject.getJSONArray("filter_record");
                                filter.setVisibility(View.VISIBLE);
                            }

                        } else {
                            filter.setVisibility(View.INVISIBLE);
                        }
                        // The full list is replaced and shown as is. Any text still in the search
                        // box is not reapplied until the query changes.
                        dataArray = jsonObject.getJSONArray("data");
                        genericRecyclerviewAdapter.updateList(dataArray);
                    } else if (res_code.equals("0")) {
                        Toast.makeText(EmployeeSearchActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(EmployeeSearchActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(EmployeeSearchActivity.this, EnterCpin.class);
                        startActivity(intent1);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(EmployeeSearchActivity.this, "Could not load the employee list", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged to Crashlytics, and nothing is shown to the
                // user.
                Crashlytics.logException(error);
                cancelProgressDialog();
            }

        });
        request.setShouldCache(false);
        HashMap<String, String> stringHashMap = new HashMap<String, String>();
        stringHashMap.put("token", getToken());
        stringHashMap.put("user_id", getUser_id());
        stringHashMap.put("filter_record",filterRecord);
        request.setmParams(stringHashMap);
        // tag2 is inherited from the base class.
        request.setTag(tag2);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(JSONObject jsonObject) {
        try {
            // The id is read from the "id" key, the same field id_key names for the adapter.
            getEmployeeDetails(jsonObject.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * POSTs the selected employee id to employee_detail and on success opens DocViewer on the
     * returned file.
     */
    private void getEmployeeDetails(final String employee_id) {
        showProgressDialog("");
        api = getMain_url() + "/app/api.php?s=employee_detail";
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    if (res_code.equals("1")) {
                        // For data "../upload_vchrdoc/a.pdf", the replace gives
                        // "/upload_vchrdoc/a.pdf", so the URL becomes the main URL followed by
                        // "//upload_vchrdoc/a.pdf". Paths without that prefix are appended
                        // unchanged after a single "/".
                        String file_url = getMain_url() + "/" + jsonObject.getString("data").replace("../upload_vchrdoc", "/upload_vchrdoc");
                        Intent intent = new Intent(EmployeeSearchActivity.this, DocViewer.class);
                        intent.putExtra("file_url", file_url);
                        startActivity(intent);

                    } else if (res_code.equals("0")) {
                        Toast.makeText(EmployeeSearchActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(EmployeeSearchActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(EmployeeSearchActivity.this, EnterCpin.class);
                        startActivity(intent1);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    cancelProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Unlike the list request, failures here are reported through
                // sendErrorReportToServer under the "common" category.
                sendErrorReportToServer("common", error.toString());
                cancelProgressDialog();
            }

        });
        request.setShouldCache(false);
        HashMap<String, String> stringHashMap = new HashMap<String, String>();
        stringHashMap.put("token", getToken());
        stringHashMap.put("user_id", getUser_id());
        stringHashMap.put("employee_id", employee_id);
        request.setmParams(stringHashMap);
        request.setTag(tag2);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }


}
