/*
 * Shows site expense records fetched by POST from the server's daily_expense_list endpoint,
 * filtered by one chosen employee or one chosen site, plus an optional filter value from a filter
 * page. onCreate reads the base URL, user id and token from preferences and wires the radio group
 * and name label to picker screens. onActivityResult stores the picked id in employee_id or
 * siteId, clears the other, and reloads. The edit-date action opens a one-day calendar and posts
 * the chosen day to expense_date_update, then reloads the list. A res_code of "3" from either
 * request broadcasts ACTION_SESSION_EXPIRED, which this activity's own receiver answers by
 * finishing, and opens EnterCpin.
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
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.crashlytics.android.Crashlytics;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.ExpenseRecyclerviewAdapter;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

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

public class ExpenseListlActivity extends CommonBaseActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener, ExpenseRecyclerviewAdapter.OnExpenseClick, ConcordCalenderview.EventHandler {

    /**
     * Request code for the employee picker; onActivityResult matches it to read an employee id and
     * name.
     */
    private static final int EMPLOYEE = 100;
    /**
     * Request code for the site picker; matched in onActivityResult to read a site id and name.
     */
    private static final int SITE = 122;
    TextView emp_name;
    RecyclerView recyclerView;
    ConcordCalenderview calendar;
    ArrayList<JSONObject> expenses;
    String userId;
    SharedPreferences sharedPrefs;
    JSONArray filterControls;
    SearchView searchView;
    ImageView filterIcon;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Base server address from preferences; every endpoint path in this class is appended to it,
     * so an empty preference yields relative URLs.
     */
    String mainUrl = "";
    RequestQueue requestQueue;
    /**
     * Every request is tagged with this value so onStop can cancel all of this screen's pending
     * requests in one call.
     */
    String requestTag = getClass().getSimpleName();
    /**
     * A null siteId means getJsonData sends no site_id parameter at all.
     */
    String token, siteId;
    private RadioGroup radioGroup;
    /**
     * A null employee_id is likewise left out of the request; my_list is non-null only when the
     * launching intent carried that extra.
     */
    private String employee_id, my_list;

    private String fromdate;
    private String todate;
    private String seid;
    private ArrayList<String> months;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Sent as filter_record on every list request; it stays "none" until the filter page returns a
     * value.
     */
    String filterValue = "none";
    ExpenseRecyclerviewAdapter adapter;
    /**
     * Registered in onCreate and unregistered in onDestroy; receiving the session-expired
     * broadcast finishes this screen.
     */
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_list);
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterControls is set only after a response carries a filter_record other than
                // "none", so this click does nothing before then.
                if (filterControls != null) {
                    Intent intent = new Intent(ExpenseListlActivity.this, DynamicFilterPage.class);
                    intent.putExtra("filter_control", filterControls.toString());
                    // Request code 1 is handled in onActivityResult, where the returned filter is
                    // stored and the list reloaded.
                    startActivityForResult(intent, 1);
                }
            }
        });
        registerReceiver(broadcastReceiver, intentFilter);
        recyclerView = findViewById(R.id.recyclerView);
        // Read through the inherited getSharedPreferences(); each value falls back to an empty
        // string when unset.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (months == null) {
            months = new ArrayList<>();
        }
        emp_name = findViewById(R.id.emp_name);
        filterIcon = findViewById(R.id.filter);
        radioGroup = findViewById(R.id.radioGroup);
        TextView title = findViewById(R.id.title_name);
        title.setText("Site Expense List");
        adapter = new ExpenseRecyclerviewAdapter(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching to employee mode clears the site and the list but does not fetch;
                // loading waits for the picker result. Switching to site mode restores the base
                // class's site, drops any employee and reloads at once.
                switch (checkedId) {
                    case R.id.employee:
                        emp_name.setText("Select Employee");
                        siteId = null;
                        adapter.updateList(null);
                        selectEmployee();
                        break;
                    case R.id.site:
                        emp_name.setText(getSite_name());
                        siteId = getSite_id();
                        employee_id = null;
                        getJsonData();
                        break;
                    default:
                        break;
                }
            }
        });
        emp_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name label reopens the picker that matches the current mode, so a
                // new choice replaces the old one through onActivityResult.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.employee:
                        selectEmployee();
                        break;
                    case R.id.site:
                        Intent intent = new Intent(ExpenseListlActivity.this, CommonSelectedList.class);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("user_id", userId);
                        map.put("token", token);
                        map.put("site_id", siteId);
                        intent.putExtra("params", map);
                        intent.putExtra("id_key", "id");
                        intent.putExtra("api", mainUrl + "/app/api.php?s=app_fill_site&company_id=" + getCompany_id());
                        intent.putExtra("ismulti", false);
                        intent.putExtra("id_name", "name");
                        intent.putExtra("title", "Select Employee");
                        startActivityForResult(intent, SITE);
                        break;
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        // With the my_list extra, the mode controls are hidden and the list is fixed to the
        // logged-in employee's id; otherwise the first load sends neither employee_id nor site_id.
        if (getIntent().hasExtra("my_list")) {
            my_list = getIntent().getStringExtra("my_list");
            radioGroup.setVisibility(View.GONE);
            findViewById(R.id.cardView).setVisibility(View.GONE);
            employee_id = getEmployee_id();
            getJsonData();
        } else {
            getJsonData();
        }
    }

    /**
     * Opens the employee picker; a SUPERADMIN user type gets the full employee list for the
     * current site, any other type gets the reporting-manager list. The choice comes back under
     * the EMPLOYEE request code.
     */
    private void selectEmployee() {
        Intent intent = new Intent(ExpenseListlActivity.this, CommonSelectedListWithImage.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        if (getUser_type().equalsIgnoreCase("SUPERADMIN")) {
            intent.putExtra("api", mainUrl + "/app/api.php?s=emp_list&site_id=" + getSite_id());
        } else {
            intent.putExtra("api", mainUrl + "/app/api.php?s=reporting_manager_emp_list&site_id=" + getSite_id());
        }
        intent.putExtra("image_base_url", mainUrl+"/hrm/");
        intent.putExtra("image_key","emp_img");
        intent.putExtra("params", map);
        intent.putExtra("id_key", "id");
        intent.putExtra("ismulti", false);
        intent.putExtra("id_name", "name");
        intent.putExtra("title", "Select Employee");
        startActivityForResult(intent, EMPLOYEE);
    }

    /**
     * Enqueues the list request and shows a progress dialog that every response path closes.
     * Parameters are built in getParams when Volley sends the request, so they reflect the fields
     * at send time, not at the moment of this call.
     */
    public void getJsonData() {
        showProgressDialog("Please wait...Loading data", true);
        String url = mainUrl + "/app/api.php?s=daily_expense_list";
        expenses = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException when res_code or res_msg is absent; the catch
                    // below then shows the exception text together with the raw response.
                    String res_code = jObj.getString("res_code");
                    String res_msg = jObj.getString("res_msg");

                    switch (res_code) {
                        case "1":
                            JSONArray records = jObj.getJSONArray("records");
                            // An empty records array still reaches updateList, so the list is
                            // cleared as well. Records hide the no-records message again.
                            if (records.length() == 0) {
                                findViewById(R.id.found).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.found).setVisibility(View.GONE);
                            }
                            // The filter icon appears whenever the key exists, but the stored
                            // controls change only when the value is not "none"; otherwise the
                            // previous controls stay in use.
                            if (jObj.has("filter_record")) {
                                filterIcon.setVisibility(View.VISIBLE);
                                if (!jObj.getString("filter_record").equalsIgnoreCase("none")) {
                                    filterControls = jObj.getJSONArray("filter_record");
                                }
                            }
                            adapter.updateList(records);
                            break;
                        case "0":
                            // Code "0" empties the list with a null update and shows the server's
                            // message instead of the no-records view.
                            adapter.updateList(null);
                            if (jObj.has("filter_record")) {
                                filterIcon.setVisibility(View.VISIBLE);
                                if (!jObj.getString("filter_record").equalsIgnoreCase("none")) {
                                    filterControls = jObj.getJSONArray("filter_record");
                                }
                            }
                            Toast.makeText(ExpenseListlActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            // Code "3" is the session-expired path: the broadcast also reaches
                            // this activity's receiver and finishes it, while EnterCpin is started
                            // for re-entry.
                            Toast.makeText(ExpenseListlActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent1);
                            Intent intent = new Intent(ExpenseListlActivity.this, EnterCpin.class);
                            startActivity(intent);
                            break;
                        default:
                            break;

                    }

                } catch (JSONException e) {

                    // Parse failures are reported to Crashlytics and also logged, and the dialog
                    // is closed here because the try block may have failed after it.
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    GeneralUtility.l(e.toString());
                    Toast.makeText(ExpenseListlActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors close the dialog and leave the current list as it was.
                cancelProgressDialog();
                GeneralUtility.showError(error, ExpenseListlActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId == null ? "" : userId);
                // The token is re-read from preferences on every send, so a token refreshed after
                // onCreate is still picked up.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                if (employee_id != null) {
                    params.put("employee_id", employee_id);
                }
                if (siteId != null) {
                    params.put("site_id", siteId);
                }
                params.put("filter_record", filterValue);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(requestTag);
        // Volley's policy here gives a 30 s first timeout and one retry; with multiplier 1.0 the
        // retry timeout grows by 30 × 1.0 to 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled requests deliver to neither listener, so no toast or list update arrives after
        // the screen stops.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(broadcastReceiver);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (v.getId() == R.id.filter) {
                Intent intent = new Intent(this, DynamicFilterPage.class);
                intent.putExtra("filter_control", filterControls.toString());
                startActivityForResult(intent, 1);
            }
            if (v.getId() == R.id.searchbox) {
                searchView.onActionViewExpanded();
            }
        }
        return true;
    }


    @Override
    public void onRefresh() {
        getJsonData();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data is handled, so a cancelled picker leaves the ids, the label and
        // the list unchanged.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == EMPLOYEE) {
                    // An employee choice clears siteId, so the request filters by employee only;
                    // the site branch does the reverse.
                    employee_id = data.getStringExtra("id");
                    String name = data.getStringExtra("name");
                    emp_name.setText(name);
                    siteId = null;
                    getJsonData();
                } else if (requestCode == SITE) {
                    employee_id = null;
                    emp_name.setText(data.getStringExtra("name"));
                    siteId = data.getStringExtra("id");
                    getJsonData();
                }
                if (requestCode == 1) {
                    // The returned filter replaces filterValue and stays in effect for all later
                    // reloads until the filter page returns another one.
                    filterValue = data.getStringExtra("filter");
                    getJsonData();
                }
            }
        }
    }

    @Override
    public void onClick(JSONObject jsonObject) {
        Intent intent = new Intent(this, ExpenseDetailslActivity.class);
        try {
            if (my_list != null) {
                intent.putExtra("my_list", true);
            }
            intent.putExtra("seid", jsonObject.getString("seid"));
            intent.putExtra("expense_title", jsonObject.getString("site_ExpenseName"));
            intent.putExtra("expense_date", jsonObject.getString("creationDate"));
            intent.putExtra("expense_total", jsonObject.getString("total_exp"));
            intent.putExtra("created_by", jsonObject.getString("employee_name"));
            intent.putExtra("site_name", jsonObject.getString("site_name"));
            intent.putExtra("entry_date", jsonObject.getString("entry_date"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    @Override
    public void onEditDateClicked(JSONObject jsonObject) {
        try {
            // seid is kept in a field because updateExpenseDate reads it later in getParams, after
            // the user has picked a day.
            seid = jsonObject.getString("seid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh single-day calendar is built on each click, with this activity receiving the
        // selection through onDaySelected.
        calendar = new ConcordCalenderview(this);
        calendar.setRange_allowed(false);
        calendar.setEventHandler(this);
        try {
            // Selectable range: from four days before the creation date up to the creation date
            Date parse = getUi_date_format("yyyy-MM-dd HH:mm:ss").parse(jsonObject.getString("creationDate"));
            Calendar instance = Calendar.getInstance();
            instance.setTime(parse);
            calendar.setmaxDate(instance.getTime());
            // For a record created on day D, the maximum is D and the minimum is D minus 4, so
            // five days can be picked. If parsing fails, the calendar opens with no bounds set.
            instance.add(Calendar.DATE, -4);
            calendar.setMinDate(instance.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        calendar.show();
    }

    /**
     * Posts the new date for the record stored in seid. On code "1" it shows a fixed success toast
     * and reloads through getJsonData, which opens its own progress dialog.
     */
    private void updateExpenseDate(final String date) {
        showProgressDialog("Please wait...Loading data", true);
        String url = mainUrl + "/app/api.php?s=expense_date_update";
        // Like getJsonData, this replaces expenses with a new empty list each time it is called.
        expenses = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject jObj = new JSONObject(response);
                    String res_code = jObj.getString("res_code");
                    String res_msg = jObj.getString("res_msg");

                    switch (res_code) {
                        case "1":
                            Toast.makeText(ExpenseListlActivity.this, "Record updated successfully", Toast.LENGTH_SHORT).show();
                            getJsonData();
                            break;
                        case "0":
                            // Code "0" only shows the server message, and the list is not
                            // reloaded.
                            Toast.makeText(ExpenseListlActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            Toast.makeText(ExpenseListlActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent1);
                            Intent intent = new Intent(ExpenseListlActivity.this, EnterCpin.class);
                            startActivity(intent);
                            break;
                        default:
                            break;

                    }

                } catch (JSONException e) {
                    // Failure handling mirrors getJsonData: Crashlytics report, dialog closed, and
                    // a toast with the raw response.
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    GeneralUtility.l(e.toString());
                    Toast.makeText(ExpenseListlActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                GeneralUtility.showError(error, ExpenseListlActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("update_date", date);
                // seid is read when the request is sent, so it is the value set by the most recent
                // edit-date click.
                params.put("seid", seid);

                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(requestTag);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDaySelected(Date date) {
        // The picked day is formatted as yyyy-MM-dd using the base class's formatter before it is
        // sent as update_date.
        updateExpenseDate(getUi_date_format("yyyy-MM-dd").format(date));
    }

    @Override
    public void onDayLongPress(Date date) {

    }

    @Override
    public void onRangeSelected(Date startRange, Date endRange) {

    }

}
