/*
 * Shows the signed-in user's attendance punches for the current or previous month. Above them, it
 * lists today's central attendance records that are still pending. onResume reloads the month
 * named in the header and the pending records, and the bottom bar switches months by swapping two
 * labels. The filter icon opens DynamicFilterPage with the controls the server last sent, and its
 * returned filter string is stored and sent with later requests. A receiver finishes the screen on
 * ACTION_SESSION_EXPIRED, which this class itself broadcasts when the server answers code "3".
 */
package com.melrarix.concorderp.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.CircularTextView;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import im.r_c.android.commonrecyclerviewadapter.CommonRecyclerViewAdapter;
import im.r_c.android.commonrecyclerviewadapter.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceHistory extends CommonBaseActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {

    ArrayList<JSONObject> attendanceRecords;
    RecyclerView recyclerView;
    String mainUrl = "";
    String userId;
    RequestQueue requestQueue;
    String className = this.getClass().getSimpleName();
    TextView noRecordsView;
    SharedPreferences sharedPreferences;
    ImageView filterIcon;
    /**
     * Filter controls from the last response that carried a filter_record array. It is null until
     * such a response arrives, and the filter icon does nothing while it is null.
     */
    JSONArray filterControl;
    String token;
    /**
     * Sent as filter_record by both requests. It starts as "none" and is replaced by the value
     * DynamicFilterPage returns.
     */
    String filterRecord = "none";
    MaterialRippleLayout backButton;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView recordTypeView;
    LinearLayout pendingRecordsLayout;
    BroadcastReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_history);
        // The receiver is registered here and unregistered in onDestroy. The screen therefore
        // finishes on a session-expired broadcast for its whole life, including one sent by its
        // own response handlers.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               finish();
            }
        };
        registerReceiver(receiver, filter);
        recyclerView = findViewById(R.id.recyclerView);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        backButton = findViewById(R.id.backicon);
        pendingRecordsLayout = findViewById(R.id.current_day_pending_records);


        filterIcon = findViewById(R.id.filter);
        noRecordsView = findViewById(R.id.no_records);
        recordTypeView = findViewById(R.id.record_type);
        filterIcon.setOnTouchListener(this);

        swipeRefreshLayout = findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.bottombar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is looked up inside the clicked bar itself.
                TextView paging = v.findViewById(R.id.tv_bottom);

                // The bar's text names the month it will switch to. If it reads previous month,
                // the history is loaded with "pre", the bar then offers current month, and the
                // header shows previous month; the other branch reverses this. onResume later
                // reads the header to pick the month to reload. Any other text leaves everything
                // unchanged.
                if (paging.getText().toString().equalsIgnoreCase(getString(R.string.previous_month))) {
                    getJsonData("pre");
                    paging.setText(getString(R.string.current_month));
                    recordTypeView.setText(getString(R.string.previous_month));
                } else if (paging.getText().toString().equalsIgnoreCase(getString(R.string.current_month))) {
                    getJsonData("");
                    paging.setText(getString(R.string.previous_month));
                    recordTypeView.setText(getString(R.string.current_month));
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Both requests are built before the preferences are read again below. They therefore use
        // the mainUrl and userId already held, and the values read here only affect later calls.
        // The month reloaded is the one the header names.
        getJsonData(recordTypeView.getText().toString().equalsIgnoreCase(getString(R.string.previous_month)) ? "pre" : "");
        getJsonDataCurrentDayUnprocessedRecords();
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
    }


    public void getJsonData(final String previousPaging) {
        // The dialog is dismissed in the response handler, in its JSON catch and in the error
        // listener.
        showProgressDialog(getString(R.string.wait_loading_data));
        // A new list is created on every call. The list shown is emptied at once and the adapter
        // told, so rows from an earlier load never remain, even when this load fails.
        if (attendanceRecords != null)
            attendanceRecords.clear();
        if (recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
        attendanceRecords = new ArrayList<>();

        String URL_DATA = mainUrl + "/app/api.php?s=hrm_attend_punch_history";

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_DATA,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        try {
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            // Code "1" fills the list. Code "0" leaves it empty with no message.
                            // Code "3" reports the ended session, broadcasts
                            // ACTION_SESSION_EXPIRED (which also finishes this screen through its
                            // own receiver), and opens the PIN screen.
                            if (res_code.equals("1")) {
                                JSONArray jArray = jsonObject.getJSONArray("data");
                                // The empty notice depends only on this response's count: it is
                                // shown for zero rows and hidden otherwise.
                                if (jArray.length() == 0) {
                                    noRecordsView.setVisibility(View.VISIBLE);
                                } else {
                                    noRecordsView.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject item = jArray.getJSONObject(i);
                                    attendanceRecords.add(item);
                                }
                                // The icon becomes visible whenever the key is present, even when
                                // its value is "none". filterControl is replaced only by an actual
                                // array, so a "none" answer keeps the controls from an earlier
                                // load.
                                if (jsonObject.has("filter_record")) {
                                    filterIcon.setVisibility(View.VISIBLE);
                                    if (!jsonObject.getString("filter_record").equalsIgnoreCase("none")) {
                                        filterControl = jsonObject.getJSONArray("filter_record");
                                    }
                                }
                                // Rebuilds the adapter over the list that was just filled.
                                setRecyclerLayout();

                            } else if (res_code.equals("0")) {

                            } else if (res_code.equals("3")) {
                                Toast.makeText(AttendanceHistory.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);
                                Intent intent2 = new Intent(AttendanceHistory.this, EnterCpin.class);
                                startActivity(intent2);
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(className, response, e.toString());
                            cancelProgressDialog();
                            Toast.makeText(AttendanceHistory.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        GeneralUtility.showError(error, AttendanceHistory.this);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", (userId == null) ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("filter_record", filterRecord);
                // formonth is added only for "pre", in any letter case. For the current month no
                // formonth key is sent at all.
                if (previousPaging.equalsIgnoreCase("pre"))
                    params.put("formonth", previousPaging);

                return GeneralUtility.filterParams(params);
            }

        };
        // The tag lets onStop cancel this request. The timeout is 30000 ms, with Volley's default
        // retries and backoff multiplier.
        stringRequest.setTag(className);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES
                , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    public void getJsonDataCurrentDayUnprocessedRecords() {

        // Reads today's pending records. This call shows no progress dialog of its own.
        String URL_DATA = mainUrl + "/app/api.php?s=central_attendance_list";

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_DATA,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        try {


                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");


                            if (res_code.equals("1")) {
                                // This endpoint returns its rows under "records", not "data".
                                JSONArray dataArray = jsonObject.getJSONArray("records");

                                // The panel is hidden when there are no records. Its old rows are
                                // always removed before new ones are added, so a reload never
                                // doubles them.
                                if (dataArray.length() > 0) {
                                    pendingRecordsLayout.setVisibility(View.VISIBLE);
                                } else {
                                    pendingRecordsLayout.setVisibility(View.GONE);
                                }
                                pendingRecordsLayout.removeAllViews();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject item = dataArray.getJSONObject(i);

                                    TextView textView = new TextView(AttendanceHistory.this);
                                    textView.setPadding(10, 10, 10, 10);
                                    // Each row is a bullet followed by time_in_date, converted
                                    // from 24-hour yyyy-MM-dd HH:mm:ss to dd-MM-yyyy hh:mm a. For
                                    // example, a time of 14:05:00 shows as 02:05 PM.
                                    textView.setText(Html.fromHtml("&#8226; ") +
                                            getUi_date_format("dd-MM-yyyy hh:mm a").format(getUi_date_format("yyyy-MM-dd HH:mm:ss")
                                                    .parse(item.getString("time_in_date"))));
                                    pendingRecordsLayout.addView(textView);
                                }
                            } else if (res_code.equals("0")) {
                                Toast.makeText(AttendanceHistory.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(AttendanceHistory.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);
                                Intent intent2 = new Intent(AttendanceHistory.this, EnterCpin.class);
                                startActivity(intent2);
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(className, response, e.toString());
                            cancelProgressDialog();
                            Toast.makeText(AttendanceHistory.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        GeneralUtility.showError(error, AttendanceHistory.this);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Unlike getJsonData, this request takes the user and token from the base-class
                // getters. The status "0" and today's date in yyyy/MM/dd form select the pending
                // records.
                params.put("user_id", getUser_id());
                params.put("status", "0");
                params.put("cdate", getUi_date_format("yyyy/MM/dd").format(new Date()));
                params.put("token", getToken());
                params.put("filter_record", filterRecord);
                return GeneralUtility.filterParams(params);
            }

        };
        stringRequest.setTag(className);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES
                , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancels both requests of this screen, since both carry the class name as their tag.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    private void setRecyclerLayout() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter holds attendanceRecords by reference. That is why the clear-and-notify at
        // the start of getJsonData empties the rows on screen before the reload.
        CommonRecyclerViewAdapter c = new CommonRecyclerViewAdapter<JSONObject>(this, attendanceRecords, R.layout.recyclerview_attendancehistory_row_layout) {
            @Override
            public void onPostBindViewHolder(ViewHolder holder, JSONObject jsonObject) {
                try {
                    holder.itemView.setTag("" + holder.getAdapterPosition());
                    Calendar calendar = Calendar.getInstance();
                    // punch_date supplies both the weekday name and the short date shown on the
                    // row.
                    Date date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault())
                            .parse(jsonObject.getString("punch_date"));
                    calendar.setTime(date);

                    holder.setViewText(R.id.day, new SimpleDateFormat("EEEE", Locale.getDefault())
                            .format(calendar.getTime()));

                    // intime counts as not punched when it is the text "null", is empty, or its
                    // time part after the first space is midnight. Otherwise that time part is
                    // shown in 12-hour form.
                    if ("null".equalsIgnoreCase(jsonObject.getString("intime")) || TextUtils.isEmpty(jsonObject.getString("intime"))
                            || "00:00".equalsIgnoreCase(jsonObject.getString("intime").split(" ")[1])
                            || "00:00:00".equalsIgnoreCase(jsonObject.getString("intime").split(" ")[1])) {
                        holder.setViewText(R.id.intime, getString(R.string.not_punched));

                    } else {
                        holder.setViewText(R.id.intime, GeneralUtility.convertTo12Hour(jsonObject.getString("intime").split(" ")[1]));

                    }
                    // outtime counts as not punched the same way as intime.
                    if ("null".equalsIgnoreCase(jsonObject.getString("outtime")) || TextUtils.isEmpty(jsonObject.getString("outtime")) ||
                            "00:00".equalsIgnoreCase(jsonObject.getString("outtime").split(" ")[1])
                            || "00:00:00".equalsIgnoreCase(jsonObject.getString("outtime").split(" ")[1])) {
                        holder.setViewText(R.id.out_time, getString(R.string.not_punched));

                    } else {
                        holder.setViewText(R.id.out_time, GeneralUtility.convertTo12Hour(jsonObject.getString("outtime").split(" ")[1]));

                    }
                    ColorGenerator generator = ColorGenerator.DEFAULT;
                    // A new random colour is picked at each bind, so a row's circle may change
                    // colour when it scrolls back into view.
                    int color = generator.getRandomColor();
                    // A missing holyday_status shows as blank text.
                    holder.setViewText(R.id.holyday_status, (jsonObject.has("holyday_status")) ? jsonObject.getString("holyday_status") : "");
                    CircularTextView ivConsignment = holder.getView(R.id.left_icon);
                    ivConsignment.setStrokeWidth(0);
                    ivConsignment.setSolidColor(color);
                    ivConsignment.setText(jsonObject.getString("status"));
                    holder.setViewText(R.id.date, new SimpleDateFormat("dd MMM yy", Locale.getDefault()).format(date));

                } catch (JSONException e) {
                    // A missing key or a bad date leaves the row with only the fields set before
                    // the failure. JSON errors are also logged to Crashlytics.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };
        c.setOnItemClickListener(new CommonRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View parent, int position) {
            }
        });

        recyclerView.setAdapter(c);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the press-down event acts. true is returned for every event, so the filter icon
        // consumes all of its touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.filter:
                    // the server may send filter_record "none", leaving no filter controls to show
                    if (filterControl == null)
                        break;
                    Intent intent = new Intent(AttendanceHistory.this, DynamicFilterPage.class);
                    intent.putExtra("filter_control", filterControl.toString());
                    // Request code 1 is matched in onActivityResult.
                    startActivityForResult(intent, 1);
                    break;

                default:
                    break;
            }
        }

        return true;
    }

    @Override
    public void onRefresh() {
        // Only stops the refresh spinner; a pull does not reload any data.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so the new filter is already stored when onResume
        // reloads both lists with it.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                filterRecord = data.getStringExtra("filter");
            }
        }
    }
}
