/*
 * Shows one employee's muster attendance for a chosen month as a list of days. onCreate opens
 * CommonSelectedList for an employee pick right away. onActivityResult stores employee_id and
 * calls getJsonData, and choosing a month in MonthYearPicker sets fromdate/todate and calls it
 * again. getJsonData posts the session, employee, filter and date-range fields, then hands the
 * records array to FormatDataAsyncTask, which rewrites each record into display fields off the
 * main thread before the adapter receives it. The request carries the class-name tag so onStop can
 * cancel it, and an ACTION_SESSION_EXPIRED broadcast closes the screen.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.GenericRecyclerviewAdapter;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterAbsentPresent;
import com.melrarix.concorderp.custom_views.MonthYearPicker;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces itself, so the adapter, the month picker and the touched
 * views all call back into this activity.
 */
public class MonthlyMusterAttendanceReport extends CommonBaseActivity  implements
        View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener, GenericRecyclerviewAdapter.OnItemClicked, RecyclerviewAdapterAbsentPresent.ImageClickListener, MonthYearPicker.MonthYearSelectedListener {
    RecyclerView recyclerView;
    RequestQueue requestQueue;
    /**
     * Request code for the employee picker; both startActivityForResult calls pass the literal
     * 100, which matches this value, and onActivityResult acts only when requestCode equals it.
     */
    private static final int EMPLOYEE = 100;
    /**
     * mainUrl is the base for every API URL built here. userId and token come from shared
     * preferences in onCreate, and getParams reads the token again at send time.
     */
    String mainUrl = "", userId,token;
    ImageView filterIcon;
    SwipeRefreshLayout swipeRefresh;
    private RecyclerviewAdapterAbsentPresent recyclerviewAdapterAbsentPresent;
    ArrayList<JSONObject> records;
    private TextView emp_name,monthtv;
    /**
     * Formats the first and last day of a picked month into the fromdate/todate strings sent to
     * the server.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Sent as filter_record with every request.
     */
    String filterRecord = "none";
    /**
     * Both stay null until a month is picked. They become empty strings for the current month, and
     * yyyy-MM-dd bounds for any other month.
     */
    private String fromdate,todate;
    /**
     * Holds the server's filter controls. It is set only when a response carries filter_record
     * with a value other than "none", and onTouch passes it to DynamicFilterPage.
     */
    JSONArray filterRecordArray;
    private String employee_id;
    SearchView searchView;
    private ArrayList<String> months;
    MonthYearPicker monthYearPicker;
    SharedPreferences sharedPrefs;
    /**
     * The simple class name, used as the request tag so onStop can cancel the pending request with
     * cancelAll.
     */
    String tag=getClass().getSimpleName();
    BroadcastReceiver broadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_attendance);
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // Close this screen when the session expires.
        registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, filter);
        recyclerView = findViewById(R.id.recyclerView);
        filterIcon = findViewById(R.id.filter);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The list's index matches Calendar.MONTH (0 = JANUARY), so months.get(month1) gives the
        // current month's name for the label and for the picker.
        if (months==null){
            months=new ArrayList<>();
        }
        months.add("JANUARY");
        months.add("FEBRUARY");
        months.add("MARCH");
        months.add("APRIL");
        months.add("MAY");
        months.add("JUNE");
        months.add("JULY");
        months.add("AUGUST");
        months.add("SEPTEMBER");
        months.add("OCTOBER");
        months.add("NOVEMBER");
        months.add("DECEMBER");
        emp_name=findViewById(R.id.emp_name);
        monthtv=findViewById(R.id.month);
        Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        int month1=calendar.get(Calendar.MONTH);
        // Gives a label such as "MARCH, " followed by the four-digit year.
        String currentDate = String.format("%s, %d",months.get(month1), year);
        monthtv.setText(currentDate);
        // Seeds the picker with the current month name and year; a choice comes back through
        // monthYearSelected.
        monthYearPicker=new MonthYearPicker(this,months.get(month1),String.valueOf(year),this);
        // Tapping the name opens the same single-choice employee picker that onCreate opens at
        // startup.
        emp_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MonthlyMusterAttendanceReport.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", token);
                params.put("emp_cat_id", "-1");
                // The employee list is scoped to the site stored under lastsiteid, appended to the
                // query string.
                intent.putExtra("api", mainUrl + "/app/api.php?s=muster_emp_list&site_id=" + getSharedPreferences().getString("lastsiteid", ""));
                intent.putExtra("params", params);
                // id_key and id_name name the fields the picker returns; onActivityResult reads
                // the employee_id and employee_name extras.
                intent.putExtra("id_key", "employee_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "employee_name");
                intent.putExtra("title", "Select Employee");
                startActivityForResult(intent, 100);
            }
        });
        monthtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             monthYearPicker.show();
            }
        });
        // Passing this as the ImageClickListener sends photo taps in the list to onImageClicked.
        recyclerviewAdapterAbsentPresent = new RecyclerviewAdapterAbsentPresent(this, mainUrl,this);
        recyclerView.setAdapter(recyclerviewAdapterAbsentPresent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        // The picker opens at startup, so no attendance loads until an employee is chosen. If the
        // user leaves the picker without a result, the list stays empty.
        Intent intent = new Intent(this, CommonSelectedList.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("emp_cat_id", "-1");
        intent.putExtra("api", mainUrl + "/app/api.php?s=muster_emp_list&site_id=" + getSharedPreferences().getString("lastsiteid", ""));
        intent.putExtra("params", params);
        intent.putExtra("id_key", "employee_id");
        intent.putExtra("ismulti", false);
        intent.putExtra("id_name", "employee_name");
        intent.putExtra("title", "Select Employee");
        startActivityForResult(intent, 100);
    }
    /**
     * Loads the selected employee's attendance. A code-1 response goes through FormatDataAsyncTask
     * to the adapter, and other codes show the server message.
     */
    public void getJsonData() {
        showProgressDialog("Please wait...Loading data", true);
        final String URL = mainUrl + "/app/api.php?s=total_muster_attend_monthly_emp&emp_list=present";
        records = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, URL, (response) -> {
            try {
                // The dialog is dismissed before parsing, so it closes on every response. The
                // catch block dismisses it again.
                cancelProgressDialog();
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("res_code");
                String msg = jsonObject.getString("res_msg");
                // res_code "1" means success and "0" shows the server message. "3" means the
                // session expired: the broadcast closes this and any other registered screen, then
                // EnterCpin opens. Any other code only closes the dialog.
                if (status.equals("1")) {
                    JSONArray records_data = jsonObject.getJSONArray("records");
                    // An empty result shows the "found" view, and a later one with days hides it.
                    // The adapter still receives the empty array.
                    if (records_data.length() == 0) {
                        findViewById(R.id.found).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.found).setVisibility(View.GONE);
                    }
                    // The filter icon appears whenever the key is present. A value of "none" keeps
                    // any earlier filterRecordArray.
                    if (jsonObject.has("filter_record")) {
                        filterIcon.setVisibility(View.VISIBLE);
                        if (!jsonObject.getString("filter_record").equalsIgnoreCase("none")) {
                            filterRecordArray = jsonObject.getJSONArray("filter_record");
                        }
                    }
                    // Formatting runs off the main thread; the adapter is updated in
                    // onPostExecute.
                    new FormatDataAsyncTask().execute(records_data);
                } else if (status.equals("0")) {
                    Toast.makeText(MonthlyMusterAttendanceReport.this, msg, Toast.LENGTH_SHORT).show();
                } else if (status.equals("3")) {
                    Toast.makeText(MonthlyMusterAttendanceReport.this, msg, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                    sendBroadcast(intent);
                    Intent i = new Intent(this, EnterCpin.class);
                    startActivity(i);
                }
            } catch (JSONException e) {
                Crashlytics.logException(e);
                cancelProgressDialog();
                GeneralUtility.log(e.toString());
                Toast.makeText(MonthlyMusterAttendanceReport.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }, error -> {
            // Network and server errors close the dialog and are shown through
            // GeneralUtility.showError.
            cancelProgressDialog();
            GeneralUtility.showError(error, MonthlyMusterAttendanceReport.this);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", ((userId == null) ? "" : userId));
                token=getSharedPreferences().getString("token", "");
                params.put("token", (token));
                params.put("filter_record", (filterRecord));
                params.put("fromdate", (fromdate));
                params.put("employee_id", (employee_id));
                params.put("todate", (todate));
                return GeneralUtility.filterParams(params);
            }
        };
        request.setTag(tag);
        // Sets a 30 s timeout with one retry and a backoff multiplier of 1. The retry's timeout
        // grows by 30000 × 1, so the second attempt waits 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000 /*30s*/, 1, 1.f));
        requestQueue.add(request);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue()!=null){
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate. Unregistering is required, or the
        // receiver outlives the activity.
        unregisterReceiver(broadcastReceiver);
    }
    /**
     * Rewrites the raw attendance records into display fields in the background, then gives the
     * same array to the adapter.
     */
    class FormatDataAsyncTask extends AsyncTask<JSONArray, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(JSONArray[] objects) {
            return formatData(objects);
        }

        @Override
        protected void onPostExecute(JSONArray jsonObjects) {
            updateAdapter(jsonObjects);
        }

        /**
         * Called from onPostExecute, so the adapter update runs on the main thread.
         */
        protected void updateAdapter(JSONArray jsonObjects) {
            super.onPostExecute(jsonObjects);
            if (recyclerviewAdapterAbsentPresent != null) {
                recyclerviewAdapterAbsentPresent.updateList(jsonObjects);
            }
        }

        /**
         * Changes each record in place and returns the same array. emp_att_date in "yyyy-MM-dd
         * HH:mm:ss" is reformatted as "EEEE dd MMM yyyy" and stored under employee_name, the key
         * the list shows as the row title.
         */
        protected JSONArray formatData(JSONArray[] objects) {
            JSONArray objects1 = objects[0];
            for (int i = 0; i < objects1.length(); i++) {
                // Each record has its own try. A parse or JSON failure stops that record after the
                // fields already written, and the loop moves on to the next one.
                try {
                    JSONObject currentObject = objects1.getJSONObject(i);
                    currentObject.put("employee_name", getUi_date_format("EEEE dd MMM yyyy").format(
                            getUi_date_format("yyyy-MM-dd HH:mm:ss").parse(

                                    currentObject.getString("emp_att_date")

                            )));
                    // A null in_time shows N.A. Otherwise the time is reduced to "hh:mm a", so
                    // 14:05:00 becomes "02:05 PM", wrapped in font markup for the adapter.
                    if (!currentObject.isNull("in_time")) {
                        currentObject.put("intime", "<font color=#444444>In Time: </font> <font color=#4cae50><strong>" + getUi_date_format("hh:mm a").format(
                                getUi_date_format("yyyy-MM-dd HH:mm:ss").parse(
                                        currentObject.getString("in_time")
                                )) + "</strong></font>");
                    } else {
                        currentObject.put("intime", "<font color=#444444>In Time: </font> <font color=#4cae50><strong>N.A.</strong></font>");
                    }
                    // A null out_time, or one equal to "1900-01-01 00:00:00" in any letter case,
                    // shows N.A. instead of a time.
                    if (!currentObject.isNull("out_time") && !currentObject.getString("out_time").equalsIgnoreCase("1900-01-01 00:00:00")) {
                        currentObject.put("outtime", "<font color=#444444>Out Time: </font> <font color=#EC0047><strong>" + getUi_date_format("hh:mm a").format(
                                getUi_date_format("yyyy-MM-dd HH:mm:ss").parse(
                                        currentObject.getString("out_time")
                                )) + "</strong></font>");
                    } else {
                        currentObject.put("outtime", "<font color=#444444>Out Time: </font> <font color=#EC0047><strong>N.A.</strong></font>");
                    }
                    // Only a null out_time clears thumbnailout here; the "1900-01-01 00:00:00"
                    // value keeps it.
                    if (currentObject.isNull("out_time")) {
                        currentObject.put("thumbnailout", "");
                    }
                    // When the in and out files match, the record is treated as having no separate
                    // out punch, and the out thumbnail, file and location are cleared. A missing
                    // file_in or file_out throws JSONException and skips this step.
                    if (currentObject.getString("file_in").equalsIgnoreCase(currentObject.getString("file_out"))) {
                        currentObject.put("thumbnailout", "");
                        currentObject.put("file_out", "");
                        // In org.json, putting null removes the key instead of storing a null
                        // value.
                        currentObject.put("mach_out_time_location", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return objects1;
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId()==(R.id.filter)) {
                Intent intent = new Intent(this, DynamicFilterPage.class);
                intent.putExtra("filter_control", filterRecordArray.toString());
                startActivityForResult(intent, 1);
            }
            if (v.getId()==R.id.searchbox) {
                searchView.onActionViewExpanded();
            }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Reloads the data and stops the swipe spinner at once; the progress dialog shows the load
        // while it runs.
        getJsonData();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(JSONObject selectedItem) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful employee pick is handled. A cancelled pick keeps the previous employee
        // and list.
        if (resultCode == RESULT_OK && data != null && requestCode == EMPLOYEE) {
            employee_id= data.getStringExtra("employee_id");
            emp_name.setText(data.getStringExtra("employee_name"));
            getJsonData();
        }
    }

    @Override
    public void monthYearSelected(String monthSelected, int month,int year) {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.MONTH)==month && calendar.get(Calendar.YEAR)==year){
            fromdate="";
            todate="";
            String currentDate = String.format("%s ,%d",monthSelected, year);
            monthtv.setText(currentDate);
            getJsonData();
        }else{
            String currentDate = String.format("%s ,%d",monthSelected, year);
            monthtv.setText(currentDate);
            GregorianCalendar cal = new GregorianCalendar(year, month, 1);
            // This local fromdate shadows the field, which is why the assignments below use this.
            Date fromdate = new Date(cal.getTime().getTime());
            calendar.setTime(fromdate);
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DATE, -1);
            Date lastDayOfMonth = new Date(calendar.getTime().getTime());
            this.fromdate=dateFormat.format(fromdate);
            this.todate=dateFormat.format(lastDayOfMonth);
            getJsonData();
        }


    }

    @Override
    public void onImageClicked(String imagePath,String file_name, CircleImageView profileImage) {
        Intent intent = new Intent(this, PopupFullImageSharedElementTransition.class);
        intent.putExtra("shared_transition_name", ViewCompat.getTransitionName(profileImage));
        intent.putExtra("image_url", file_name);
        startActivity(intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                        new Pair<View, String>(profileImage, ViewCompat.getTransitionName(profileImage))
                        ,new Pair<View, String>(profileImage, ViewCompat.getTransitionName(profileImage))).toBundle());

    }
}
