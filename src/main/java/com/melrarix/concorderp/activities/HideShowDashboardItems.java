/*
 * Loads a list of approval entries from the server into a three-column grid, then posts the list
 * back with a "status" key on every entry. loadDashboardItems posts to the dashboard1 endpoint and
 * appends each object of the "approval" array to arrayList1, which the adapter receives. The
 * continue button gives "0" to every object that lacks "status" and then calls saveDashboardItems,
 * which posts the whole list to custom_dashboard and closes the screen on success. Both requests
 * carry requestTag so onStop can cancel them, and onRestart reloads only while the list is still
 * empty.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterEditDashboardApprovals;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HideShowDashboardItems extends CommonBaseActivity {
    private static final String requestTag = "HideShowDashboardItems";
    RecyclerView approvalRecycler;

    ProgressBar progressBar;
    /**
     * Holds the objects parsed from the load response. Save serializes this same list, so the keys
     * each object holds at send time are what the server receives.
     */
    private ArrayList<JSONObject> arrayList1;
    private RecyclerViewAdapterEditDashboardApprovals recyclerViewAdapterEditDashboardApprovals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_dashboard_items);
        approvalRecycler = (RecyclerView) findViewById(R.id.recyclerviewApproval);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        arrayList1 = new ArrayList<>();
        findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries that already have a status keep it. Only missing ones default to "0", so
                // every sent object carries the key.
                for (JSONObject jsonObject : arrayList1) {
                    if (!jsonObject.has("status")) {
                        try {
                            jsonObject.put("status", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                saveDashboardItems();
            }
        });
        recyclerViewAdapterEditDashboardApprovals = new RecyclerViewAdapterEditDashboardApprovals(this);
        approvalRecycler.setAdapter(recyclerViewAdapterEditDashboardApprovals);
        // Three columns per row, so seven entries fill rows of 3, 3 and 1.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        approvalRecycler.setLayoutManager(layoutManager);
        loadDashboardItems();
    }

    private void saveDashboardItems() {
        showProgressDialog("");
        String url = getMain_url() + "/app/api.php?s=custom_dashboard";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Cancelled before parsing so a malformed body still closes the dialog. Any
                    // res_code other than "1", "0" or "3" leaves the screen open with no message.
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    switch (res_code) {
                        // Only this code closes the screen.
                        case "1":
                            Toast.makeText(HideShowDashboardItems.this, "Data saved successfully", Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case "0":
                            Toast.makeText(HideShowDashboardItems.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                        // Code "3" broadcasts ACTION_SESSION_EXPIRED and opens EnterCpin. The load
                        // path sends the same broadcast but opens no screen.
                        case "3":
                            Toast.makeText(HideShowDashboardItems.this, res_msg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            Intent intent1 = new Intent(HideShowDashboardItems.this, EnterCpin.class);
                            startActivity(intent1);
                            break;
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    // The raw response is appended to the toast, so a reply that is not JSON is
                    // visible on screen.
                    Toast.makeText(HideShowDashboardItems.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // The click listener given to the snack bar has an empty body, so nothing here
                // repeats the save; pressing continue again sends a fresh request.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                // String.valueOf joins each object's JSON text inside brackets with ", " between
                // them. For example, two entries give [{"status":"1"}, {"status":"0"}], which
                // parses as a JSON array. Volley calls getParams when it builds the body, so the
                // list is read at send time.
                params.put("approval", String.valueOf(arrayList1));
                return GeneralUtility.filterParams(params);
            }
        };
        // Both requests here share requestTag, so onStop cancels any pending save or load and its
        // response is never handled.
        stringRequest.setTag(requestTag);
        // The timeout is 30000 ms with one retry and a backoff multiplier of 1.0. Volley adds
        // timeout times multiplier before retrying, so the retry waits 60000 ms, about 90 s in
        // all.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels everything tagged with requestTag when the screen stops.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A load cancelled in onStop runs again while the list is still empty.
        if (arrayList1.isEmpty()) {
            // Made visible again in case an earlier reply or error hid it.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            loadDashboardItems();
        }
    }

    void loadDashboardItems() {
        String url = getMain_url() + "/app/api.php?s=dashboard1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Hidden before the switch, so success, error codes and unknown codes all
                    // clear the bar; the catch and error listener clear it too.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    switch (res_code) {
                        case "1":
                            // Entries are appended without clearing. This is safe only because
                            // loading runs again only while the list is empty. The same objects are later updated
                            // and sent on save.
                            final JSONArray jsonArray = jsonObject.getJSONArray("approval");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                arrayList1.add(jsonArray.getJSONObject(i));
                            }
                            // The adapter is handed arrayList1 itself; no copy is made here.
                            recyclerViewAdapterEditDashboardApprovals.updateList(arrayList1);
                            break;
                        case "0":
                            Toast.makeText(HideShowDashboardItems.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            Toast.makeText(HideShowDashboardItems.this, res_msg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            break;
                    }
                } catch (JSONException e) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    Crashlytics.logException(e);
                    Toast.makeText(HideShowDashboardItems.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the bar. No message is shown and arrayList1 stays
                // empty, so the next onRestart loads again.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                params.put("type", "all");
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(requestTag);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }
}
