/*
 * Collects one leave entry and hands it back to the calling activity as a JSON string through
 * setResult. The user chooses a single date or a date range in a ConcordCalenderview dialog, a day
 * type from a radio group, and a leave type from a horizontal list loaded from the server. The
 * selections are kept in shared fields (dayType, dayId, leaveCount, leaveType, leaveId) and read
 * by sendDta when the next button is touched. onResume reloads the leave types each time the
 * screen comes back, and onStop cancels any request still in flight by its tag.
 */
package com.melrarix.concorderp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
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

/**
 * Implements OnTouchListener only for the next button, whose touch-down starts validation and
 * submission.
 */
public class LeaveMultiDayEnteryForm extends CommonBaseActivity implements View.OnTouchListener {

    SelectItemClickLayout selectDateLayout;
    View multipleDateView;
    RadioGroup selectDateTypeGroup;
    TextView fromDateText;
    TextView toDateText;
    TextInputLayout remarkLayout;
    EditText remarkEditText;

    RadioGroup dayTypeGroup;
    private RequestQueue requestQueue;
    private SharedPreferences sharedPreferences;
    RecyclerView leaveTypeRecycler;
    TextView nextButton;
    RadioGroup leaveTypeGroup;
    ArrayList<JSONObject> leaveTypes;
    private String main_url;
    private String token;
    private String user_id;
    /**
     * Adapter position of the leave-type row whose radio is checked; -1 means none. Each bind
     * compares against it so only one row in the list shows as checked.
     */
    private int lastCheckedPosition = -1;
    /**
     * leaveType and leaveId stay null until a leave-type row is tapped, and validateFields refuses
     * to submit while leaveType is null or empty.
     */
    String leaveType = null, dayType = null, dayId, leaveId, remark;
    /**
     * Fraction of a day each date counts for: 1 for full day, 0.5 for either half day, 0.25 for
     * SL.
     */
    double leaveCount;
    /**
     * Volley tag for this screen's requests, so onStop can cancel them as a group; it is also
     * passed to sendJsonErrorToServer.
     */
    String requestTag = getClass().getSimpleName();
    final Calendar calendar = Calendar.getInstance();
    String selectedDate = null;
    private int mYear, mMonth, mDay;
    String selectedLeaveName = null;
    RadioButton fullDayButton;

    /**
     * Display format for the date labels. sendDta parses those labels back with this same format,
     * so whatever the calendar writes must match it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * Dates parsed from dateFormat carry no time of day, so the HH:mm part comes out as 00:00 in
     * local time.
     */
    SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_multi_day_entry_form_fragment);
        fromDateText = (TextView) findViewById(R.id.fromDateText);
        toDateText = (TextView) findViewById(R.id.toDateText);


        nextButton = (TextView) findViewById(R.id.next_btn);

        leaveTypeRecycler = (RecyclerView) findViewById(R.id.recyclerViewtype);
        dayTypeGroup = (RadioGroup) findViewById(R.id.rgroup);

        leaveTypeGroup = (RadioGroup) findViewById(R.id.leave_type_group);

        selectDateLayout = (SelectItemClickLayout) findViewById(R.id.select_date);
        fullDayButton = (RadioButton) findViewById(R.id.fd);

        remarkEditText = (EditText) findViewById(R.id.remark);
        remarkEditText.setVisibility(View.GONE);
        remarkLayout = (TextInputLayout)findViewById(R.id.edit);

        selectDateTypeGroup = (RadioGroup) findViewById(R.id.select_date_type) ;
        multipleDateView = findViewById(R.id.select_multiple_date_view);

        // A touch listener is used rather than a click listener, so submission fires on
        // ACTION_DOWN, as handled in onTouch.
        nextButton.setOnTouchListener(this);

        LeaveMultiDayEnteryForm activity = this;

        // The dialog starts with range selection off; the date-type radio listener below switches
        // it on and off.
        final ConcordCalenderview calenderView =  new ConcordCalenderview(this);
        calenderView.setRange_allowed(false);

        // Single-day selection writes the formatted date into the select layout's title, which
        // validateFields and sendDta later read back. Range selection fills the from and to text
        // views instead.
        calenderView.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDayLongPress(Date date) {
            }

            @Override
            public void onDaySelected(Date date) {
                selectDateLayout.setTitle(dateFormat.format(date));
            }

            @Override
            public void onRangeSelected(Date fromDate, Date toDate) {
                fromDateText.setText(dateFormat.format(fromDate));
                toDateText.setText(dateFormat.format(toDate));
            }
        });




        // Switching the date type sets the calendar's range mode and shows only the matching date
        // view. Dates already chosen stay in the hidden view, but sendDta reads only the views for
        // the checked type.
        selectDateTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.single_date :

                        calenderView.setRange_allowed(false);

                        // The checked-change callback already runs on the UI thread, so
                        // runOnUiThread executes these visibility changes immediately.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {selectDateLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                multipleDateView.setVisibility(View.GONE);
                            }
                        });

                        break;
                    case R.id.multiple_date :

                        calenderView.setRange_allowed(true);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                multipleDateView.setVisibility(View.VISIBLE);
                            }
                        });

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                selectDateLayout.setVisibility(View.GONE);
                            }
                        });

                        break;
                }
            }
        });


        // Both date views open the same dialog instance; whether it picks one day or a range
        // depends on the last setRange_allowed call.
        selectDateLayout.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                calenderView.show();
            }
        });


        multipleDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calenderView.show();
            }
        });

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // The box is checked before the listener below is attached, so that listener never sees
        // this default. The day-type fields are therefore set here by hand, and a submission
        // without touching the group is sent as a full day.
        fullDayButton.setChecked(true);
        if (fullDayButton.isChecked()) {
            dayType = "FD";
            dayId = "1";
            leaveCount = 1;
        }

        // Maps each day-type radio id to its code, numeric id and day fraction. Each id matches at
        // most one branch; an id matching none leaves the previous values in place.
        dayTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {

                if (i == R.id.fd) {
                    dayType = "FD";
                    dayId = "1";
                    leaveCount = 1;

                }
                if (i == R.id.fhd) {
                    dayType = "FHD";
                    dayId = "2";
                    leaveCount = 0.5;

                }
                if (i == R.id.shd) {
                    dayType = "SHD";
                    dayId = "3";
                    leaveCount = 0.5;

                }
                if (i == R.id.sl) {
                    dayType = "SL";
                    dayId = "4";
                    leaveCount = 0.25;

                }

            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Base URL and user id are read again on every resume, before getData uses them to build
        // the request URL and parameters.
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        // The list is replaced before each fetch so rows from an earlier resume are not appended a
        // second time.
        leaveTypes = new ArrayList<>();
        getData();
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    case R.id.next_btn:
                        sendDta();
                }
        }
        return true;
    }

    /**
     * Builds the result payload after validation. A single date gives one flat object. A range
     * gives an object whose multiple_leaves array holds one entry per calendar day, both ends
     * included. For example, a to-date three days after the from-date yields four entries, each
     * with the same day type, leave type and count.
     */
    public void sendDta() {

        if (!validateFields()) {
            return;
        }

        JSONObject leave = new JSONObject();
        // With neither date-type radio checked the id is -1, so no case runs and the activity
        // stays open with no result; validateFields also skips its date checks in that case.
        int id = selectDateTypeGroup.getCheckedRadioButtonId();
        switch (id){
            case R.id.single_date :

                Intent intent = new Intent();

                    try {
                        leave.put("date", selectDateLayout.getTitle());
                        // The title is parsed back from the display format. On a ParseException
                        // the stack trace is printed and the activity stays open without setting a
                        // result.
                        Date d = dateFormat.parse(selectDateLayout.getTitle());
                        leave.put("leave_date", apiDateFormat.format(d));
                        leave.put("day", dayType);
                        leave.put("type", leaveType);
                        leave.put("remark", "");
                        leave.put("day_id", dayId);
                        leave.put("leave_id", leaveId);
                        leave.put("leave_count", leaveCount);

                        // The result is passed as a string extra, so the caller must parse it back
                        // into JSON.
                        intent.putExtra("jsonObject", String.valueOf(leave));

                        setResult(RESULT_OK, intent);
                        finish();

                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                break;

            case R.id.multiple_date :

                intent = new Intent();
                JSONArray jsonArray = new JSONArray();

                Calendar c1 = Calendar.getInstance();
                try {
                    c1.setTime(dateFormat.parse(String.valueOf(fromDateText.getText())));  // fromDate
                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(dateFormat.parse(String.valueOf(toDateText.getText())));  // toDate

                    // Uses a not-after test so the to-date itself is included. If the to-date is
                    // earlier than the from-date the loop never runs and an empty array is
                    // returned.
                    while (!c1.after(c2)) {
                        JSONObject innerObject = new JSONObject();

                        Date date2 = c1.getTime();
                        try {
                            innerObject.put("date", dateFormat.format(date2));
                            innerObject.put("leave_date", apiDateFormat.format(date2));
                            innerObject.put("day", dayType);
                            innerObject.put("type", leaveType);
                            // Each range entry takes the remark field, unlike the single-date
                            // branch above, which sends an empty string.
                            innerObject.put("remark", remark);
                            innerObject.put("day_id", dayId);
                            innerObject.put("leave_id", leaveId);
                            innerObject.put("leave_count", leaveCount);

                            jsonArray.put(innerObject);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Calendar.add carries over month and year boundaries, so a range spanning
                        // a month end keeps stepping one day at a time.
                        c1.add(Calendar.DATE, 1);
                    }
                    leave.put("multiple_leaves", jsonArray);

                    intent.putExtra("jsonObject", String.valueOf(leave));

                    setResult(RESULT_OK, intent);
                    finish();


                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }
    }


    /**
     * POSTs the user id and token to the leave-balance endpoint. res_code 1 appends every object
     * in data to leaveTypes and then builds the list. Code 0 shows the server message. Code 3
     * shows the message, broadcasts ACTION_SESSION_EXPIRED and opens EnterCpin. For any other code
     * only the progress dialog is dismissed.
     */
    private void getData() {

        showProgressDialog("Please wait...Loading data");
        String url = main_url + "/app/api.php?s=hrm_leave_bal";
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing so it closes on every path;
                            // the catch block dismisses it again in case parsing throws first.
                            cancelProgressDialog();
                            JSONObject jsonObj = new JSONObject(response);
                            String res_code = jsonObj.getString("res_code");
                            String res_msg = jsonObj.getString("res_msg");
                            if (res_code.equals("1")) {
                                JSONArray jsonArray = jsonObj.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    leaveTypes.add(jsonObject);
                                }
                                setData();
                            } else if (res_code.equals("0")) {
                                Toast.makeText(LeaveMultiDayEnteryForm.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(LeaveMultiDayEnteryForm.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);

                                Intent activityIntent = new Intent(LeaveMultiDayEnteryForm.this, EnterCpin.class);
                                startActivity(activityIntent);
                            }
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            cancelProgressDialog();
                            GeneralUtility.log(e.toString());
                            // A response that is not valid JSON, or lacks the expected keys, is
                            // logged to Crashlytics and shown to the user with the raw response
                            // text.
                            Toast.makeText(LeaveMultiDayEnteryForm.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // The snackbar action simply calls getData again. A failed request added nothing
                // to leaveTypes, so the retry does not produce duplicate rows.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id == null ? "" : user_id);
                // The token is read when Volley builds the body at send time, not when the request
                // object is created.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };
        strRequest.setTag(requestTag);
        // Each attempt waits up to 30000 ms, and Volley's default retry count and backoff
        // multiplier apply on timeout.
        int socketTimeout = 30000; // 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strRequest.setRetryPolicy(policy);
        requestQueue.add(strRequest);
    }

    @Override
    protected void onStop() {
        // Cancelling by tag stops callbacks for this screen's requests once it is no longer
        // visible; the next onResume fetches the leave types again.
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
        }
    }

    /**
     * Creates a new adapter over leaveTypes each time a load succeeds. The previous selection
     * position and leaveType fields are kept, so a reload can still show the earlier row as
     * checked.
     */
    public void setData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        leaveTypeRecycler.setLayoutManager(layoutManager);

        CommonRecyclerViewAdapter adapter = new CommonRecyclerViewAdapter<JSONObject>(this, leaveTypes, R.layout.layout_for_select_leave_type) {
            @Override
            public void onPostBindViewHolder(ViewHolder holder, final JSONObject jsonObject) {
                try {
                    System.out.println("Leave " + jsonObject);

                    // The row's adapter position is stored as a string tag on the item view.
                    holder.itemView.setTag("" + holder.getAdapterPosition());
                    final RadioButton radioButton = (RadioButton) holder.getView(R.id.name);
                    // Each bind sets the checked state explicitly, so recycled row views never
                    // carry over a check from another position.
                    radioButton.setChecked(holder.getAdapterPosition() == lastCheckedPosition);
                    // A row without leave_name throws JSONException here, which is reported
                    // through sendJsonErrorToServer, and the row's click listener is never set.
                    holder.setViewText(R.id.name, jsonObject.getString("leave_name"));
                    radioButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Records the tapped position, then rebinds every row so all others
                            // are unchecked. Clicking a RadioButton checks it, so the test below
                            // passes and the leave name shown on the button and its leave_id are
                            // stored.
                            lastCheckedPosition = holder.getAdapterPosition();
                            notifyDataSetChanged();
                            if (radioButton.isChecked()) {
                                try {
                                    leaveType = radioButton.getText().toString();
                                    leaveId = jsonObject.getString("leave_id");
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(requestTag, jsonObject.toString(), e.toString());
                                    e.printStackTrace();
                                }
                                System.out.println("Id " + radioButton.getText().toString());
                            }
                        }
                    });
                } catch (JSONException e) {
                    sendJsonErrorToServer(requestTag, jsonObject.toString(), e.toString());
                    e.printStackTrace();
                }
            }
        };

        leaveTypeRecycler.setAdapter(adapter);
    }

    /**
     * Checks the date fields for whichever date type is checked, then requires a leave type. Day
     * type is not checked because onCreate sets full day as the default. Each failure shows a
     * toast and returns false, so sendDta stops before building anything.
     */
    private boolean validateFields() {

        int id = selectDateTypeGroup.getCheckedRadioButtonId();
        switch (id){
            case R.id.multiple_date :

                // Uses | rather than ||, so both sides are evaluated; TextUtils.isEmpty also
                // returns true for null, which covers the null case on its own.
                if ((fromDateText.getText() == null) | TextUtils.isEmpty(fromDateText.getText())){
                    Toast.makeText(this, "Select start date", Toast.LENGTH_SHORT).show();
                    return false;
                }

                if ((toDateText.getText() == null) | TextUtils.isEmpty(toDateText.getText())){
                    Toast.makeText(this, "Select end date", Toast.LENGTH_SHORT).show();
                    return false;
                }

                break;

            case R.id.single_date :
                if ((selectDateLayout.getTitle() == null) | TextUtils.isEmpty(selectDateLayout.getTitle())){
                    Toast.makeText(this, "Select date", Toast.LENGTH_SHORT).show();
                    return false;
                }
        }

        if ((leaveType == null) | TextUtils.isEmpty(leaveType)){
            Toast.makeText(this, "Select Leave Type", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide transition after the activity finishes, whether back was pressed or the
        // back icon was tapped.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
