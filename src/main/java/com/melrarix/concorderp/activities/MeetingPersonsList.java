/*
 * Loads a list of people from the server and shows it in a searchable RecyclerView. onCreate reads
 * the stored base URL, user id and token, sets up the search box, and uses the "flag" extra to
 * choose the endpoint and one extra POST parameter before it calls checkVisitorEntry. On res_code
 * "1" that request stores the records and builds the adapter through setRecyclerView;
 * onQueryTextChange then filters those stored records by employee_name. onStop cancels the
 * requests tagged with the class name, and onRestart sends the request again if requestPending is
 * still set.
 */
package com.melrarix.concorderp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterForMeetingPerson;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingPersonsList extends CommonBaseActivity implements SearchView.OnQueryTextListener {


    /**
     * Full array from the last successful response, null until one arrives. Filtering always
     * starts from this array, not from the adapter's current list, so deleting characters from the
     * query brings matches back.
     */
    JSONArray records;
    ArrayList<JSONObject> persons;

    RecyclerView recyclerView;
    RecyclerviewAdapterForMeetingPerson adapter;
    SharedPreferences prefs;
    ProgressBar progressBar;
    TextView foundText;
    String mainUrl = "";
    String userId, token;
    SearchView searchBox;
    LinearLayout searchLayout;
    HashMap<String, String> params;
    String apiPath = null;
    String listKey, listValue;
    /**
     * Set true when a request is queued and false in either callback. onRestart relies on it to
     * tell whether onStop cancelled a request before it answered.
     */
    boolean requestPending;
    /**
     * Used as the Volley tag, so onStop's cancelAll removes only this screen's requests, and as
     * the source name in error reports.
     */
    String className = getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_persons_list);

        prefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progress);
        foundText = findViewById(R.id.found);
        searchLayout = findViewById(R.id.linear_search);
        searchBox = findViewById(R.id.searchbox);

        // Reaches into the SearchView's inner EditText through the appcompat id so that both its
        // text and its hint can be recoloured.
        EditText searchEdit = searchBox.findViewById(R.id.search_src_text);
        searchEdit.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEdit.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Removes the SearchView's default width cap so the expanded box can fill its row.
        searchBox.setMaxWidth(Integer.MAX_VALUE);
        searchBox.setOnQueryTextListener(this);
        // Every touch is consumed because the listener returns true, and lifting the finger
        // expands the view, so a tap anywhere on the box opens it for typing.
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        searchBox.onActionViewExpanded();
                        break;
                }
                return true;
            }
        });

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // "true" lists the industries of the given type, anything else the employees
        if (getIntent().hasExtra("flag")) {

            if (getIntent().getStringExtra("flag").equalsIgnoreCase("true")) {

                apiPath = "/app/api.php?s=get_industry";
                listKey = "type_id";
                listValue = getIntent().getStringExtra("id");

            } else {

                apiPath = "/app/api.php?s=visitor_list";
                listKey = "list";
                listValue = "employee";
            }

        }

        // Sends the first request as soon as the views, credentials and endpoint are ready.
        checkVisitorEntry();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop cancelled a request that had not yet answered, so send it again
        if (requestPending) {
            checkVisitorEntry();
        }
    }

    /**
     * Posts user_id, token and the listKey/listValue pair chosen in onCreate to mainUrl plus
     * apiPath. For example, a flag other than "true" posts list=employee to the visitor_list path.
     * res_code "1" hides the not-found text and rebuilds the list, "0" shows that text, and "3"
     * ends the session; any other code only hides the progress bar.
     */
    private void checkVisitorEntry() {
        requestPending = true;
        params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put(listKey, listValue);
        String url = mainUrl + apiPath;
        persons = new ArrayList<>();
        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing, so a body that is not valid JSON does not make
                        // onRestart resend a request that has already been answered.
                        requestPending = false;
                        progressBar.setVisibility(View.GONE);
                        System.out.println("response print" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String resCode = object.getString("res_code");
                            String resMessage = object.getString("res_msg");
                            if (resCode.equals("1")) {
                                foundText.setVisibility(View.GONE);
                                records = object.getJSONArray("records");
                                setRecyclerView();
                                System.out.println("response printaaa " + records);
                            } else if (resCode.equals("0")) {
                                foundText.setVisibility(View.VISIBLE);
                            } else if (resCode.equals("3")) {
                                Toast.makeText(MeetingPersonsList.this, resMessage, Toast.LENGTH_SHORT).show();
                                // Activities registered for ACTION_SESSION_EXPIRED can close
                                // themselves before the PIN screen opens.
                                Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(broadcastIntent);
                                Intent sessionExp = new Intent(MeetingPersonsList.this, EnterCpin.class);
                                startActivity(sessionExp);
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or one without res_code or res_msg, ends up
                            // here. The raw body is reported under the class name and shown in the
                            // toast.
                            sendJsonErrorToServer(className, response, e.toString());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(MeetingPersonsList.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestPending = false;
                        // The snackbar's retry action calls checkVisitorEntry again, which sets
                        // requestPending and rebuilds params from the current fields.
                        showVolleyErrorSnackBar(error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkVisitorEntry();
                            }
                        });
                        sendErrorReportToServer(className, error.toString());
                        progressBar.setVisibility(View.GONE);
                    }
                });

        // This tag must match the one passed to cancelAll in onStop.
        concordNetworkRequests.setTag(className);
        concordNetworkRequests.setmParams(params);
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);

    }


    /**
     * Each successful load creates a new adapter over the current records and a new vertical
     * layout manager, so the list is replaced rather than updated in place.
     */
    public void setRecyclerView() {
        adapter = new RecyclerviewAdapterForMeetingPerson(MeetingPersonsList.this, records);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(MeetingPersonsList.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            // Volley delivers neither callback for a cancelled request, so requestPending stays
            // true and onRestart resends the request.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling, because filtering
        // already runs on every keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // nothing loaded yet, nothing to filter
        if (records == null) {
            return true;
        }
        // Case-insensitive substring match: the query "an" keeps both "Anita" and "Ryan". An empty
        // query keeps every record because contains("") is true. A record without employee_name
        // throws and is left out.
        JSONArray filteredRecords = new JSONArray();
        JSONObject filteredRecord = null;
        for (int i = 0; i < records.length(); i++) {
            try {
                filteredRecord = records.getJSONObject(i);
                String matchString = filteredRecord.getString("employee_name").toLowerCase();
                if (matchString.contains(query.toLowerCase())) {
                    filteredRecords.put(filteredRecord);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (adapter != null)
            adapter.updateList(filteredRecords);
        return true;
    }


}
