/*
 * Shows a two-column grid of approval tiles fetched from the dashboard1 endpoint. Each tile shows
 * a label, today's count and an optional total, and a tap opens the screen matching the label.
 * onResume reads the base URL and user id from shared preferences and the token from the
 * application object, then getJsonData posts them and fills approvals, which setRecyclerLayout
 * binds to a new adapter. A bottom radio group switches to dashboard tabs. A session-expired
 * receiver, registered in onCreate and unregistered in onDestroy, closes the screen.
 */
package com.melrarix.concorderp.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.dgreenhalgh.android.simpleitemdecoration.grid.GridDividerItemDecoration;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.GridRecyclerView;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import im.r_c.android.commonrecyclerviewadapter.CommonRecyclerViewAdapter;
import im.r_c.android.commonrecyclerviewadapter.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalsActivity extends CommonBaseActivity implements View.OnTouchListener,SwipeRefreshLayout.OnRefreshListener {

    String userId,token;
    SharedPreferences sharedPrefs;
    String mainUrl = "";
    ImageView filterIcon;
    /**
     * Assigned only when the response's filter_record is a list and not the string "none".
     */
    JSONArray filterRecord;
    /**
     * Each entry becomes one tile; each load replaces the list.
     */
    ArrayList<JSONObject> approvals;
    GridRecyclerView recyclerView;
    MaterialRippleLayout backIcon;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    RadioGroup bottomView;
    SwipeRefreshLayout swipeRefresh;
    String filterValue = "none"; // Default filter
    /**
     * Request tag, so onStop cancels only requests from this screen.
     */
    String className = getClass().getSimpleName();
    BroadcastReceiver sessionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approvals);
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // Closes this screen when any screen broadcasts ACTION_SESSION_EXPIRED, including this one
        // on res_code 3.
        sessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        registerReceiver(sessionReceiver, intentFilter);

        recyclerView = findViewById(R.id.recyclerView);
        backIcon = findViewById(R.id.backicon);
        filterIcon = findViewById(R.id.filter);
        bottomView = findViewById(R.id.bottomview);
        swipeRefresh = findViewById(R.id.swipeView);
        // The refresh spinner cycles through these ten colours.
        swipeRefresh.setColorSchemeResources(R.color.one, R.color.two, R.color.three, R.color.four, R.color.five, R.color.six, R.color.seven, R.color.eight, R.color.nine, R.color.ten);
        swipeRefresh.setOnRefreshListener(this);
        filterIcon.setOnTouchListener(this);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApprovalsActivity.this.onBackPressed();
            }
        });
        // Consumes every touch on the title, so none is handled further.
        findViewById(R.id.title).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                motionEvent.getAction();
                return true;
            }
        });

        // Switches screens from the bottom bar. The static NewDashboardActivity.pos is set before
        // startActivity, so the value is in place before the dashboard is created: tasks sets 0
        // and dashboard sets 1.
        bottomView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                int checkedId = radioGroup.getCheckedRadioButtonId();
                switch (checkedId){
                    case R.id.tasks:
                        Intent intent = new Intent(ApprovalsActivity.this,NewDashboardActivity.class);
                        NewDashboardActivity.pos = 0;
                        startActivity(intent);
                        break;
                    case  R.id.dashboard:
                        Intent intent1 = new Intent(ApprovalsActivity.this,NewDashboardActivity.class);
                        NewDashboardActivity.pos = 1;
                        startActivity(intent1);
                        break;
                    case R.id.approval:
                        // Selecting the approval tab starts another instance of this screen rather
                        // than staying on the current one.
                        startActivity(new Intent(ApprovalsActivity.this,ApprovalsActivity.class));
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        // Unlike the preference-based values above, the token comes from the application object.
        token = ((MyApplicationClass)getApplication()).getToken();
        getJsonData();
    }

    /**
     * Posts the user id and token to the dashboard1 endpoint and fills approvals from the
     * response's "approval" array. The spinner is turned on here and turned off on the success,
     * parse-failure and network-error paths.
     */
    public void getJsonData() {
        swipeRefresh.setRefreshing(true);
        approvals = new ArrayList<>();
        String url = mainUrl + "/app/api.php?s=dashboard1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    swipeRefresh.setRefreshing(false);
                    String res_code = obj.getString("res_code");
                    String res_msg = obj.getString("res_msg");
                    if (res_code.equals("1")) {
                        JSONArray jsonArray = obj.getJSONArray("approval");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            approvals.add(object);
                        }
                        // The filter icon becomes visible whenever filter_record is present. When
                        // the key is absent, the icon's visibility is left as it was.
                        if (obj.has("filter_record")){
                            filterIcon.setVisibility(View.VISIBLE);
                            if (!obj.getString("filter_record").equalsIgnoreCase("none"))
                                filterRecord = obj.getJSONArray("filter_record");
                        }
                        // The grid is rebuilt only on success. On res_code "0" or "3" the previous
                        // tiles stay on screen.
                        setRecyclerLayout();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(ApprovalsActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(ApprovalsActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(ApprovalsActivity.this, EnterCpin.class);
                        startActivity(intent1);
                    }
                } catch (JSONException e) {
                    swipeRefresh.setRefreshing(false);
                    // Parse failures are reported with the class name so they can be traced to
                    // this screen.
                    GeneralUtility.sendErrorReportToServer(className,e,getApplicationContext());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are reported as text and the spinner is stopped.
                sendErrorReportToServer(className, error.toString());
                swipeRefresh.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                // Unlike the user id, the token is passed as is, without an empty-string default.
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(className);
        // Each attempt has a 30-second timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels pending requests tagged with this class name once the screen is hidden.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver does not outlive the screen.
        unregisterReceiver(sessionReceiver);
    }

    /**
     * Lays out approvals as a two-column grid with dividers and binds a new adapter on every load.
     */
    private void setRecyclerLayout() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ApprovalsActivity.this,2);
        recyclerView.setLayoutManager(gridLayoutManager);
        Drawable horizontalDivider = ContextCompat.getDrawable(ApprovalsActivity.this, R.drawable.approval_recyclerview_border);
        Drawable verticalDivider = ContextCompat.getDrawable(ApprovalsActivity.this, R.drawable.approval_recyclerview_border);
        // Added on the first load only; each later load keeps it rather than stacking another.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new GridDividerItemDecoration(horizontalDivider, verticalDivider, 2));
        // Binds one tile per approval object. The title comes from "label" and today's line is the
        // localized "today" text followed by "counts".
        CommonRecyclerViewAdapter<JSONObject> approvalsAdapter = new CommonRecyclerViewAdapter<JSONObject>(ApprovalsActivity.this,approvals,R.layout.recyclerview_layout_approvals_row){
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPostBindViewHolder(ViewHolder viewHolder, final JSONObject item) {
                try {
                    TextView t = (TextView) (viewHolder.getView(R.id.title));
                    TextView today = (TextView) (viewHolder.getView(R.id.todays));
                    TextView total = (TextView) (viewHolder.getView(R.id.total));
                    t.setText(item.getString("label"));
                    today.setText(getString(R.string.today)+" "+item.getString("counts"));
                    // The total line is filled only when "outof" is present and not "0". For
                    // example, "12" gives the localized "upto" text followed by " 12".
                    if (item.has("outof") && !item.getString("outof").equalsIgnoreCase("0"))
                        total.setText(getString(R.string.upto)+" "+item.getString("outof"));
                    int sdkInt = Build.VERSION.SDK_INT;
                    // open the screen matching the tile's label
                    viewHolder.getView(R.id.custon_touch).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The checks are independent ifs, not else-ifs, so a label
                                // matching several keywords starts every matching screen. A label
                                // containing both "PO" and "Indent" opens PurchaseOrder and
                                // IndentActivity. Matching is case-sensitive except for the leave
                                // check, which lower-cases the label, so "Leave Approval" matches.
                                if (item.getString("label").contains("Requisition")){
                                    Intent intent = new Intent(ApprovalsActivity.this,PaymentRequisitionActivity.class);
                                    startActivity(intent);
                                }
                                if (item.getString("label").contains("Salary")){
                                    Intent intent = new Intent(ApprovalsActivity.this,SalaryDetails.class);
                                    startActivity(intent);
                                }
                                if (item.getString("label").contains("PO")){
                                    Intent intent = new Intent(ApprovalsActivity.this,PurchaseOrder.class);
                                    startActivity(intent);
                                }
                                if (item.getString("label").contains("Indent")){
                                    Intent intent = new Intent(ApprovalsActivity.this,IndentActivity.class);
                                    startActivity(intent);
                                }
                                if (item.getString("label").contains("Material Request")){
                                    Intent intent = new Intent(ApprovalsActivity.this,MaterialRequestList.class);
                                    startActivity(intent);
                                }
                                if (item.getString("label").contains("RA Bill")){
                                    Intent intent = new Intent(ApprovalsActivity.this, RuningBills.class);
                                    startActivity(intent);
                                }
                                if (item.getString("label").toLowerCase().contains("leave")){
                                    Intent intent = new Intent(ApprovalsActivity.this, LeaveDetailsActivity.class);
                                    // Passes "0" as show_alert to the leave screen.
                                    intent.putExtra("show_alert","0");
                                    startActivity(intent);
                                }
                                // A tile with an "api" key opens ActivateDeviceActivity, in
                                // addition to any label match. getString("title") throws when the
                                // tile has no title, and the catch below then reports it.
                                if (item.has("api")){
                                    Intent intent = new Intent(ApprovalsActivity.this,ActivateDeviceActivity.class);
                                    intent.putExtra("api",item.getString("api"));
                                    intent.putExtra("title", item.getString("title"));
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                // Errors raised inside the click are reported with an empty class
                                // name.
                                GeneralUtility.sendErrorReportToServer("",e,getApplicationContext());
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    GeneralUtility.sendErrorReportToServer("",e,getApplicationContext());
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setAdapter(approvalsAdapter);
        // Replays the grid's layout animation, so the tiles animate in on every load.
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Reads the action but acts on nothing, and returns true so the filter icon consumes every
        // touch; no filter page is opened from this screen.
        motionEvent.getAction();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stores the filter returned for request code 1 when the result is OK.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                filterValue = data.getStringExtra("filter");
            }
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the whole grid through getJsonData.
        getJsonData();
        swipeRefresh.setRefreshing(false);
    }
}
