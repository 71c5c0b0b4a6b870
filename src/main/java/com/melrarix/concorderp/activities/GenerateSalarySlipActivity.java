/*
 * Screen that asks the server to build a salary slip for one employee over a date range and opens
 * the returned document. onCreate reads the base URL, user id and token from shared preferences
 * and sets both dates to today. It then either opens the employee picker for a SUPERADMIN user, or
 * takes the logged-in employee's id and requests the slip at once. The picker result in
 * onActivityResult and the calendar range callback set the employee_id, fromdate and todate fields
 * that getJsonData sends. On response code 3 the activity broadcasts ACTION_SESSION_EXPIRED, which
 * its own receiver also hears, so the screen finishes while the PIN screen opens.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateSalarySlipActivity extends CommonBaseActivity implements View.OnTouchListener,
        SwipeRefreshLayout.OnRefreshListener, ConcordCalenderview.EventHandler {

    /**
     * Calendar dialog built once in onCreate with range selection turned on; after the defaults,
     * only onRangeSelected changes the chosen dates.
     */
    private ConcordCalenderview concordCalenderview;
    /**
     * Sent as employee_id. For a SUPERADMIN it stays null until a picker result arrives, and the
     * generate button refuses both null and "0".
     */
    private String employee_id;
    private TextView emp_name;
    String userId;
    String authToken;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Passed as a string to DynamicFilterPage when the filter view is touched.
     */
    JSONArray filterControls;
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    String mainUrl = "";
    /**
     * Request code for both employee picker launches, so onActivityResult can tell their results
     * apart.
     */
    private static final int EMPLOYEE = 100;
    SearchView searchView;
    LinearLayout dateLayout;
    /**
     * Server-formatted start and end of the slip period; both start as today and are replaced
     * together by onRangeSelected.
     */
    private String fromdate;
    private String todate;
    TextView fromDateView;
    TextView toDateView;


    String placeholder = "none";
    /**
     * Tag given to cancelAll in onStop; only queued requests carrying this tag are dropped.
     */
    String simpleClassName = getClass().getSimpleName();
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_salary_slip);

        // Any ACTION_SESSION_EXPIRED broadcast closes the screen, including the one this activity
        // sends on response code 3.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        findViewById(R.id.generate_slip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null id means no employee has been picked yet; "0" is rejected too, so neither
                // value reaches the server from this button.
                if(employee_id!=null && !employee_id.equalsIgnoreCase("0")) {
                    getJsonData();
                }else{
                    Toast.makeText(GenerateSalarySlipActivity.this, "No employee selected", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that is not registered throws.
        registerReceiver(broadcastReceiver, filter);

        mainUrl = getSharedPreferences().getString("main_url", "");

        userId = getSharedPreferences().getString("user_id", "");
        authToken = getSharedPreferences().getString("token", "");
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        emp_name = (TextView) findViewById(R.id.emp_name);


        // ============================= Date selector view ===================================
        fromDateView = (TextView) findViewById(R.id.fromDateText);
        toDateView = (TextView) findViewById(R.id.toDateText);
        dateLayout = (LinearLayout) findViewById(R.id.linear_date);



        // Both ends default to today, so generating without opening the calendar asks for a
        // single-day period. The server format goes into the request and the UI format into the
        // labels.
        fromdate = getServer_date_format().format(new Date());
        todate = getServer_date_format().format(new Date());
        fromDateView.setText(getUi_date_format().format(new Date()));
        toDateView.setText(getUi_date_format().format(new Date()));
        // ==============================select employer========================================================
        emp_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GenerateSalarySlipActivity.this, CommonSelectedListWithImage.class);
                Map<String, String> map = new HashMap<>();
                map.put("user_id", userId);
                map.put("token", authToken);
                // The site id comes from the last selected site stored in preferences.
                intent.putExtra("api", mainUrl + "/app/api.php?s=emp_list&site_id=" + getSharedPreferences().getString("lastsiteid", ""));
                intent.putExtra("params", (Serializable) map);
                intent.putExtra("id_key", "id");
                intent.putExtra("image_base_url", mainUrl + "/hrm/");
                intent.putExtra("image_key", "emp_img");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Employee");
                startActivityForResult(intent, EMPLOYEE);
            }
        });

        // Range mode is enabled and this activity receives the calendar's events; only
        // onRangeSelected acts on them.
        concordCalenderview = new ConcordCalenderview(GenerateSalarySlipActivity.this);
        concordCalenderview.setRange_allowed(true);
        concordCalenderview.setEventHandler(GenerateSalarySlipActivity.this);
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                concordCalenderview.show();
            }
        });
        // A SUPERADMIN must first choose an employee, so the picker opens at once and no request
        // goes out until the generate button is pressed. Other users get their own slip loaded
        // straight away.
        if (getUser_type().equalsIgnoreCase("SUPERADMIN")) {
            emp_name.setVisibility(View.VISIBLE);
            Intent intent = new Intent(GenerateSalarySlipActivity.this, CommonSelectedListWithImage.class);
            Map<String, String> map = new HashMap<>();
            map.put("user_id", userId);
            map.put("token", authToken);
            intent.putExtra("api", mainUrl + "/app/api.php?s=emp_list&site_id=" + getSharedPreferences().getString("lastsiteid", ""));
            intent.putExtra("params", (Serializable) map);
            intent.putExtra("id_key", "id");
            intent.putExtra("ismulti", false);
            intent.putExtra("image_base_url", mainUrl + "/hrm/");
            intent.putExtra("image_key", "emp_img");

            intent.putExtra("id_name", "name");
            intent.putExtra("title", "Select Employee");
            startActivityForResult(intent, EMPLOYEE);
        } else {
            // This path calls getJsonData directly, without the null or "0" check that the
            // generate button makes.
            employee_id = getEmployee_id();
            getJsonData();
        }


    }



    /**
     * Posts employee, period, user id and token to generate_salary_slip.php. Code 1 opens the
     * document viewer, 0 shows the server message and 3 handles an expired session; any other code
     * only dismisses the progress dialog.
     */
    public void getJsonData() {
        showProgressDialog("");
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", employee_id);
        params.put("fromdate", fromdate);
        params.put("todate", todate);
        params.put("user_id", userId);
        params.put("token", getToken());

        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST, getMain_url() + "/app/generate_salary_slip.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                cancelProgressDialog();
                if (response != null) {

                    try {
                        JSONObject jsonObject = new JSONObject((response));
                        String responseCode = jsonObject.getString("res_code");
                        String msg = jsonObject.getString("res_msg");

                        switch (responseCode) {
                            case "1":

                                // The returned path has each "../" replaced by "/" and is appended
                                // to mainUrl; for example "../uploads/slip.pdf" becomes mainUrl +
                                // "/uploads/slip.pdf".
                                String viewUrl = mainUrl+jsonObject.getString("data").replace("../","/");
                                Intent intent = new Intent(GenerateSalarySlipActivity.this, DocViewer.class);
                                intent.putExtra("file_url", viewUrl);
                                startActivity(intent);

                                break;
                            case "0":
                                Toast.makeText(GenerateSalarySlipActivity.this, msg, Toast.LENGTH_SHORT).show();
                                break;

                            case "3":
                                Toast.makeText(GenerateSalarySlipActivity.this, msg, Toast.LENGTH_SHORT).show();
                                // This broadcast also reaches this activity's own receiver, so the
                                // screen finishes while EnterCpin starts.
                                Intent session_intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(session_intent);
                                Intent cpin_intent = new Intent(GenerateSalarySlipActivity.this, EnterCpin.class);
                                startActivity(cpin_intent);
                                break;

                        }

                    } catch (JSONException e) {
                        // A malformed body, or one missing res_code or res_msg, ends here; the
                        // user sees nothing beyond the dismissed dialog.
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(GenerateSalarySlipActivity.this, "Data uploading failed", Toast.LENGTH_SHORT).show();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and server errors dismiss the dialog and offer to try again.
                cancelProgressDialog();
                // The snackbar action retries getJsonData with the fields as they are at that
                // moment.
                showVolleyErrorSnackBar(volleyError, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
            }
        });

        // Form parameters must be attached before the request is queued on the application-wide
        // Volley queue.
        concordNetworkRequests.setmParams(params);
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);


    }



    @Override
    protected void onStop() {
        super.onStop();
        // Runs cancelAll only when the application exposes a queue; it drops pending requests
        // tagged with simpleClassName.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(simpleClassName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }


    /**
     * Single-day and long-press events are ignored; the period changes only through range
     * selection.
     */
    @Override
    public void onDayLongPress(Date date) {

    }

    @Override
    public void onDaySelected(Date date) {

    }

    @Override
    public void onRangeSelected(Date fromdate, Date todate) {
        // The parameters shadow the fields, hence this.; each end is formatted once for the server
        // and once for the labels.
        this.fromdate = getServer_date_format().format(fromdate);
        this.todate = getServer_date_format().format(todate);
        fromDateView.setText(getUi_date_format().format(fromdate));
        toDateView.setText(getUi_date_format().format(todate));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Only ACTION_DOWN acts, and returning true consumes every touch on the views this
        // listener is attached to.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (view.getId() == R.id.filter) {
                Intent intent = new Intent(GenerateSalarySlipActivity.this, DynamicFilterPage.class);
                intent.putExtra("filter_control", filterControls.toString());
                startActivityForResult(intent, 1);
            }
            if (view.getId() == R.id.searchbox) {
                searchView.onActionViewExpanded();
            }

        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The refresh spinner is cleared at once; getJsonData shows its own progress dialog until
        // the reply arrives.
        getJsonData();
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result leaves the current employee unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {

                case EMPLOYEE:
                    // Only the id and its label change here; the slip is fetched when the generate
                    // button is pressed.
                    employee_id = data.getStringExtra("id");
                    emp_name.setText(data.getStringExtra("name"));

                    break;

            }
        }

    }

}
