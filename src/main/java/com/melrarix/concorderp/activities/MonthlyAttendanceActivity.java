/*
 * Shows one employee's daily attendance for a chosen month. onCreate registers a receiver that
 * finishes this screen on ACTION_SESSION_EXPIRED, shows the current month, and at once opens
 * CommonSelectedListWithImage to pick an employee; onActivityResult stores employee_id and calls
 * getJsonData. Choosing a month through MonthYearPicker sets fromdate and todate and reloads.
 * getJsonData posts the employee, the dates and filterRecord. Its records pass through
 * FormatDataAsyncTask, which adds display strings to each record on a background thread and then
 * hands the array to RecyclerviewAdapterAbsentPresent. onStop cancels the requests tagged with the
 * class name.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class MonthlyAttendanceActivity extends CommonBaseActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener, GenericRecyclerviewAdapter.OnItemClicked, RecyclerviewAdapterAbsentPresent.ImageClickListener, MonthYearPicker.MonthYearSelectedListener {
    RecyclerView recyclerView;
    String mainUrl = "", userId, token;
    ImageView filterIcon;
    SwipeRefreshLayout swipeRefresh;
    RequestQueue requestQueue;
    /**
     * Created once in onCreate. Each load passes a new array to it through updateList instead of
     * replacing the adapter.
     */
    private RecyclerviewAdapterAbsentPresent recyclerviewAdapterAbsentPresent;
    ArrayList<JSONObject> items;
    SearchView searchBox;
    /**
     * Set only when a response carries a filter_record value other than "none". onTouch passes it
     * as a string to DynamicFilterPage.
     */
    JSONArray filterControl;
    SharedPreferences prefs;
    /**
     * Builds the yyyy-MM-dd strings sent as fromdate and todate.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * filterRecord is sent as filter_record on every request. fromdate and todate stay null until
     * monthYearSelected runs, and for the current month they become empty strings.
     */
    String filterRecord = "none", fromdate, todate;
    MonthYearPicker monthYearPicker;
    private TextView monthtv, emp_name;
    /**
     * Names are stored in Calendar.MONTH order, so index 0 is JANUARY and
     * months.get(c.get(Calendar.MONTH)) yields the current month's name.
     */
    private ArrayList<String> months;
    /**
     * Request code that onActivityResult uses to recognise the employee picker's result.
     */
    private static final int EMPLOYEE = 100;
    private String employee_id;
    String className = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_attendance);
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // Any activity that broadcasts ACTION_SESSION_EXPIRED finishes this one, including this
        // screen itself on res_code "3".
        BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(mBroadcastReceiver, filter);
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


        if (months == null) {
            months = new ArrayList();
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

        emp_name = findViewById(R.id.emp_name);
        monthtv = findViewById(R.id.month);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // Month index 2 produces "MARCH, " followed by the four-digit year.
        monthtv.setText(String.format("%s, %d", months.get(month), year));
        // The picker starts at the current month and year and reports the user's choice to
        // monthYearSelected.
        monthYearPicker = new MonthYearPicker(this, months.get(month), String.valueOf(year), this);
        // Reopens the employee picker with the same extras as the launch at the end of onCreate,
        // so a different employee can be chosen later.
        emp_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MonthlyAttendanceActivity.this, CommonSelectedListWithImage.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", token);
                // The stored lastsiteid goes into the query string. The picker builds its image
                // URLs from mainUrl plus "/hrm/" and each entry's emp_img.
                intent.putExtra("api", mainUrl + "/app/api.php?s=emp_list&site_id=" + getSharedPreferences().getString("lastsiteid", ""));
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("image_base_url", mainUrl + "/hrm/");
                intent.putExtra("image_key", "emp_img");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Employee");
                startActivityForResult(intent, EMPLOYEE);
            }
        });
        monthtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthYearPicker.show();
            }
        });

        // The adapter stays empty until the first formatted array arrives.
        recyclerviewAdapterAbsentPresent = new RecyclerviewAdapterAbsentPresent(this, mainUrl, this);
        recyclerView.setAdapter(recyclerviewAdapterAbsentPresent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        prefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        // an employee has to be picked before any attendance is loaded
        Intent intent = new Intent(MonthlyAttendanceActivity.this, CommonSelectedListWithImage.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        intent.putExtra("api", mainUrl + "/app/api.php?s=emp_list&site_id=" + getSharedPreferences().getString("lastsiteid", ""));
        intent.putExtra("params", params);
        intent.putExtra("id_key", "id");
        intent.putExtra("ismulti", false);
        intent.putExtra("image_base_url", mainUrl + "/hrm/");
        intent.putExtra("image_key", "emp_img");
        intent.putExtra("id_name", "name");
        intent.putExtra("title", "Select Employee");
        // If the picker returns without RESULT_OK, nothing loads until the employee name is tapped
        // again.
        startActivityForResult(intent, EMPLOYEE);
    }

    /**
     * Shows a blocking progress dialog, then posts the employee, month range and filter. On
     * res_code "1", an empty records array shows the not-found text, and one with days hides it.
     * The records are then formatted on a background thread before reaching the adapter. A code of
     * "0" shows the server message and "3" ends the session.
     */
    public void getJsonData() {
        showProgressDialog("Please wait...Loading data", true);
        // Only the endpoint and emp_list=present travel in the query string; everything else is
        // sent in the POST body from getParams.
        String url = mainUrl + "/app/api.php?s=total_monthly_attend_emp&emp_list=present";
        items = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing, and the catch dismisses it
                            // again, so it closes on both paths.
                            cancelProgressDialog();
                            JSONObject object = new JSONObject(response);
                            String resCode = object.getString("res_code");
                            String resMessage = object.getString("res_msg");
                            if (resCode.equals("1")) {
                                JSONArray detailsArray = object.getJSONArray("records");
                                if (detailsArray.length() == 0)
                                    findViewById(R.id.found).setVisibility(View.VISIBLE);
                                else
                                    findViewById(R.id.found).setVisibility(View.GONE);
                                // The filter icon is shown whenever the key is present. getString
                                // coerces a JSON array to its text, so the "none" check works
                                // whether the value is the string or an array.
                                if (object.has("filter_record")) {
                                    filterIcon.setVisibility(View.VISIBLE);
                                    if (!object.getString("filter_record").equalsIgnoreCase("none")) {
                                        filterControl = object.getJSONArray("filter_record");
                                    }
                                }
                                // detailsArray is reformatted in place on a background thread; the
                                // adapter receives it in onPostExecute.
                                new FormatDataAsyncTask().execute(detailsArray);

                            } else if (resCode.equals("0")) {
                                Toast.makeText(MonthlyAttendanceActivity.this, resMessage, Toast.LENGTH_SHORT).show();
                            } else if (resCode.equals("3")) {
                                Toast.makeText(MonthlyAttendanceActivity.this, resMessage, Toast.LENGTH_SHORT).show();
                                Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(broadcastIntent);
                                Intent sessionExp = new Intent(MonthlyAttendanceActivity.this, EnterCpin.class);
                                startActivity(sessionExp);
                            }
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            cancelProgressDialog();
                            GeneralUtility.log(e.toString());
                            Toast.makeText(MonthlyAttendanceActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        GeneralUtility.showError(error, MonthlyAttendanceActivity.this);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                params.put("token", token = getSharedPreferences().getString("token", ""));
                params.put("filter_record", filterRecord);
                params.put("fromdate", fromdate);
                params.put("employee_id", employee_id);
                params.put("todate", todate);
                return GeneralUtility.filterParams(params);
            }
        };
        request.setTag(className);
        // The timeout is 30 seconds with one retry; the backoff multiplier of 1 gives the retry
        // the same 30-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(request);

    }


    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.filter) {
                    Intent intent = new Intent(MonthlyAttendanceActivity.this, DynamicFilterPage.class);
                    intent.putExtra("filter_control", filterControl.toString());
                    startActivityForResult(intent, 1);
                }
                if (v.getId() == R.id.searchbox) {
                    searchBox.onActionViewExpanded();
                }
                break;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        getJsonData();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(JSONObject item) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == EMPLOYEE) {
                employee_id = data.getStringExtra("id");
                emp_name.setText(data.getStringExtra("name"));
                getJsonData();
            }
        }
    }

    @Override
    public void monthYearSelected(String month, int mnt, int year) {
        Calendar currentCalendar = Calendar.getInstance();
        if (currentCalendar.get(Calendar.MONTH) == mnt && currentCalendar.get(Calendar.YEAR) == year) {
            fromdate = "";
            todate = "";
            monthtv.setText(String.format("%s ,%d", month, year));
            getJsonData();
        } else {
            monthtv.setText(String.format("%s ,%d", month, year));
            GregorianCalendar gregorianCalendar = new GregorianCalendar(year, mnt, 1);
            Date date = new Date(gregorianCalendar.getTime().getTime());
            currentCalendar.setTime(date);
            currentCalendar.add(Calendar.MONTH, 1);
            currentCalendar.add(Calendar.DATE, -1);
            Date lastDayOfMonth = new Date(currentCalendar.getTime().getTime());
            fromdate = dateFormat.format(date);
            todate = dateFormat.format(lastDayOfMonth);
            getJsonData();
        }
    }

    @Override
    public void onImageClicked(String drawableId, String url, CircleImageView view) {
        Intent imageIntent = new Intent(MonthlyAttendanceActivity.this, PopupFullImageSharedElementTransition.class);
        imageIntent.putExtra("shared_transition_name", ViewCompat.getTransitionName(view));
        imageIntent.putExtra("image_url", url);
        startActivity(imageIntent, ActivityOptionsCompat.makeSceneTransitionAnimation(MonthlyAttendanceActivity.this,
                Pair.create((View) view, ViewCompat.getTransitionName(view)),
                Pair.create((View) view, ViewCompat.getTransitionName(view))).toBundle());
    }

    @SuppressLint("StaticFieldLeak")
    class FormatDataAsyncTask extends AsyncTask<JSONArray, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(JSONArray... jsonArrays) {
            return formatData(jsonArrays);
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            updateAdapter(jsonArray);
        }


        protected JSONArray formatData(JSONArray[] jsonArrays) {

            // Each record is changed in place. If a date fails to parse, or a key is missing, the
            // exception skips the rest of that record, and the loop moves on to the next record.
            for (int i = 0; i < jsonArrays[0].length(); i++) {
                try {

                    JSONObject record = jsonArrays[0].getJSONObject(i);

                    // The attendance timestamp is parsed with the full date-time pattern and
                    // stored under employee_name as a weekday, day, month and year label, which
                    // replaces any name the record had.
                    record.put("employee_name", getUi_date_format("EEEE dd MMM yyyy").format(getUi_date_format("yyyy-MM-dd HH:mm:ss").parse(record.getString("emp_att_date"))));

                    // isNull is also true for a missing key, so an absent in_time shows N.A. A
                    // present value becomes an HTML fragment with a grey label and a green 12-hour
                    // time such as 09:05 AM.
                    if (!record.isNull("in_time")){
                        record.put("intime","<font color=#444444>In Time: </font> <font color=#4cae50><strong>"
                                + getUi_date_format("hh:mm a").format(getUi_date_format("yyyy-MM-dd HH:mm:ss")
                                .parse(record.getString("in_time"))) + "</strong></font>");
                    }else{
                        record.put("intime","<font color=#444444>In Time: </font> <font color=#4cae50><strong>N.A.</strong></font>");
                    }

                    // Same pattern as in_time, but the time is shown in red under the outtime key.
                    if (!record.isNull("out_time")){
                        record.put("outtime", "<font color=#444444>Out Time: </font> <font color=#EC0047><strong>"
                                + getUi_date_format("hh:mm a").format(getUi_date_format("yyyy-MM-dd HH:mm:ss")
                                .parse(record.getString("out_time"))) + "</strong></font>");
                    }else {
                        record.put("outtime", "<font color=#444444>Out Time: </font> <font color=#EC0047><strong>N.A.</strong></font>");
                    }

                 // thumbnailout becomes an empty string whenever out_time is null or missing,
                 // which replaces any value the server sent.
                 if (record.isNull("out_time")){
                        record.put("thumbnailout", "");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Returns the same array it received, now carrying the added display keys.
            return jsonArrays[0];
        }

        protected void updateAdapter(JSONArray parsedJsonArray) {
            // Calls AsyncTask's own onPostExecute first, then passes the formatted array to the
            // adapter if the adapter exists.
            super.onPostExecute(parsedJsonArray);
            if (recyclerviewAdapterAbsentPresent != null)
                recyclerviewAdapterAbsentPresent.updateList(parsedJsonArray);
        }
    }


}
