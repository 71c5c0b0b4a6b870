/*
 * Lists the user's notifications, fetched from the server by POST and grouped under date headers
 * with the newest day first. The shared params map holds user_id and token from onCreate, plus
 * fromdate and todate once a radio button picks a range. Each request sends the current map,
 * whether it comes from onResume, pull-to-refresh or a range change. A res_code of 1 passes the
 * data array to createHashmap, which builds a mixed list of DateItem headers and GeneralItem rows
 * and installs a fresh adapter. Requests carry the class name as a tag so onStop can cancel any
 * that are still pending.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AlertsRecyclerviewAdapter;
import com.melrarix.concorderp.beans.AlertsListItem;
import com.melrarix.concorderp.beans.DateItem;
import com.melrarix.concorderp.beans.GeneralItem;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertsActivity extends CommonBaseActivity {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    ArrayList<AlertsListItem> alertsItems;
    private HashMap<String, String> params;
    /**
     * The tag is the simple class name, "AlertsActivity", and is shared by every request this
     * screen queues.
     */
    String tag = getClass().getSimpleName();
    SharedPreferences sharedPrefs;
    String mainUrl;
    String userId;
    RadioGroup radioGroup;
    Calendar fromCalendar;
    Calendar toCalendar;
    Calendar nowCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        radioGroup = findViewById(R.id.radioGroup);

        // The three calendars are separate copies taken when the screen is created. Calendar.add
        // mutates in place, so every range is cloned from nowCalendar, and nowCalendar itself
        // never moves. Ranges are therefore measured from creation time, even if the screen stays
        // open past midnight.
        fromCalendar = Calendar.getInstance();
        toCalendar = (Calendar) fromCalendar.clone();
        nowCalendar = (Calendar) fromCalendar.clone();
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        params = new HashMap<>();
        // Until a range is chosen, requests carry only user_id and token, with no date bounds.
        params.put("user_id",getUser_id());
        params.put("token",getToken());

        ((SwipeRefreshLayout) findViewById(R.id.swipeView)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


            @Override
            public void onRefresh() {
                // The refresh spinner is cleared right after the request is queued, before any
                // response arrives.
                getJsonData();
                ((SwipeRefreshLayout) findViewById(R.id.swipeView)).setRefreshing(false);
            }
        });


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For weekly, subtracting one WEEK_OF_MONTH moves back seven days, so a range
                // ending on the 15th starts on the 8th. For monthly, Calendar clamps the day: from
                // the 31st into a 30-day month gives the 30th. An id not listed here keeps the
                // previous bounds.
                switch (checkedId) {
                    case R.id.todaystr:
                        fromCalendar = (Calendar) nowCalendar.clone();
                        toCalendar = (Calendar) nowCalendar.clone();
                        break;

                    case R.id.yesterday:
                        toCalendar = (Calendar) nowCalendar.clone();
                        fromCalendar = (Calendar) nowCalendar.clone();
                        fromCalendar.add(Calendar.DATE, -1);
                        toCalendar.add(Calendar.DATE, -1);
                        break;

                    case R.id.weekly:
                        toCalendar = (Calendar) nowCalendar.clone();
                        fromCalendar = (Calendar) nowCalendar.clone();
                        fromCalendar.add(Calendar.WEEK_OF_MONTH, -1);
                        break;

                    case R.id.monthly:
                        toCalendar = (Calendar) nowCalendar.clone();
                        fromCalendar = (Calendar) nowCalendar.clone();
                        fromCalendar.add(Calendar.MONTH, -1);
                        break;
                }

                // Both bounds are rewritten on every change, and the request below reads the
                // updated map.
                params.put("fromdate", getUi_date_format("yyyy-MM-dd").format(fromCalendar.getTime()));
                params.put("todate", getUi_date_format("yyyy-MM-dd").format(toCalendar.getTime()));
                getJsonData();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are read on every resume, before getJsonData, because the request URL is built
        // from mainUrl.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        getJsonData();
    }

    private void getJsonData() {

        String url = mainUrl + "/app/api.php?s=notifications";

        final RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The progress dialog and progress bar are hidden first, so they
                            // disappear whatever the response holds.
                            cancelProgressDialog();
                            progressBar.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws if res_code or res_msg is missing, and that sends
                            // the response to the catch branch below.
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            if (res_code.equals("1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // An empty array shows the placeholder but still goes through
                                // createHashmap, which installs an empty adapter and clears
                                // earlier rows.
                                if (jsonArray.length() == 0) {
                                    findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.no_records_available).setVisibility(View.GONE);
                                }
                                createHashmap(jsonArray);
                            } else if (res_code.equals("0")) {
                                Toast.makeText(AlertsActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(AlertsActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                                Intent myIntent=new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(myIntent);

                                Intent intent = new Intent(AlertsActivity.this, EnterCpin.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            Crashlytics.logException(e);
                            cancelProgressDialog();
                            // The toast shows both the exception and the raw response text, so a
                            // non-JSON reply is visible on screen.
                            Toast.makeText(AlertsActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                progressBar.setVisibility(View.GONE);
                GeneralUtility.showError(error, AlertsActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the request sends the shared
                // map as it stands at that moment.
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(tag);
        // Each attempt times out after 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to RequestQueue
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check guards the cancel in case the application's queue was never created.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    private void setRecyclerLayout() {
        // A new adapter replaces the previous one on each load instead of updating it.
        AlertsRecyclerviewAdapter alertsRecyclerviewAdapter = new AlertsRecyclerviewAdapter();
        alertsRecyclerviewAdapter.updateList(alertsItems);
        recyclerView.setAdapter(alertsRecyclerviewAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    public void createHashmap(final JSONArray jsonArray) {
        alertsItems = new ArrayList<>();
        // Keys are the date part of senddate. For zero-padded year-month-day strings, string order
        // matches date order, so the reversed comparator puts the newest day first.
        Map<String, ArrayList<JSONObject>> treeMap = new TreeMap<>(Collections.<String>reverseOrder());

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The text before the first space is the day key, and the text after it is the
                // time used in the row below. Rows within one day keep the server's order.
                String date = jsonObject.getString("senddate").split(" ")[0];
                if (treeMap.containsKey(date)) {
                    final ArrayList<JSONObject> jsonObjects = treeMap.get(date);
                    jsonObjects.add(jsonObject);
                } else {
                    ArrayList<JSONObject> jsonObjects = new ArrayList<>();
                    jsonObjects.add(jsonObject);
                    treeMap.put(date, jsonObjects);
                }
            } catch (JSONException e) {
                GeneralUtility.sendErrorReportToServer("",e,getApplicationContext());
                e.printStackTrace();
            }
        }

        for (String key : treeMap.keySet()) {
            DateItem date = new DateItem();
            Date dateFull = null;
            // The key is parsed only to test for today. If parsing fails, dateFull stays null and
            // the header falls back to the reformatted key.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
            try {
                dateFull = sdf.parse(key);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (dateFull != null && DateUtils.isToday(dateFull.getTime())) {
                date.setDate("Today");
            } else {
                date.setDate(DateReverse.reverseDateyyyytodd(key));
            }

            // Each header is added immediately before its own rows, so the adapter receives a day
            // header followed by that day's notifications.
            alertsItems.add(date);
            final ArrayList<JSONObject> jsonObjects = treeMap.get(key);
            for (JSONObject jsonObject1 : jsonObjects) {
                GeneralItem item = new GeneralItem();
                try {
                    // The row date is the reformatted day, three spaces, then the time in 12-hour
                    // form.
                    item.setDate(DateReverse.reverseDateyyyytodd(jsonObject1.getString("senddate").split(" ")[0]) + "   " + GeneralUtility.convertTo12Hour(jsonObject1.getString("senddate").split(" ")[1]));
                    item.setTitle(jsonObject1.getString("title"));
                    item.setMessage(jsonObject1.getString("message"));
                    item.setColor(jsonObject1.getString("color"));
                } catch (JSONException e) {
                    GeneralUtility.sendErrorReportToServer("",e,getApplicationContext());
                    e.printStackTrace();
                }
                alertsItems.add(item);
            }
        }

        // The adapter is rebuilt only after every group has been added to alertsItems.
        setRecyclerLayout();
    }
}
