/*
 * Builds the second page of the muster employee entry: joining date, working hours, pay mode,
 * calculation mode and salary rate. Pay and calculation modes come from bundled JSON lists, with
 * the first entry as the default, and a pick through CommonSelectedList replaces the id and name
 * in onActivityResult. The joining date is kept in the activity's UI format for display and its
 * server format for storage, and a pick in the calendar dialog writes it straight into the shared
 * muster JSON. Rate and hours are pulled from the activity, where step one's category put them,
 * each time the page becomes visible. continueForward copies every value into the activity's
 * shared JSON object.
 */
package com.melrarix.concorderp.fragments.add_muster_employee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.MusterEmployeeEntry;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondStepMusterEntry extends BaseCommonFragment {
    /**
     * These codes share values with step one's COMPANY and DEPARTMENT. Each fragment starts its
     * own pickers, so the results come back to the fragment that asked.
     */
    private static final int PAY_MODE = 200;
    private static final int CAL_MODE = 300;
    private TextInputLayout joiningDateOut;
    private ConcordEdittext joiningDateIn;
    private ConcordCalenderview concordCalendarview;
    private TextInputLayout twhoursOut;
    private ConcordEdittext twhoursIn;
    private TextInputLayout payModeOut;
    private ConcordEdittext payModeIn;
    private TextInputLayout calModeOut;
    private ConcordEdittext calModeIn;
    private TextInputLayout salaryRateOut;
    private ConcordEdittext salaryRateIn;

    private String api;
    String blankNote = "";
    String blankRemark = "";
    /**
     * Empty until onContentReady sets them from the first entry of each list.
     */
    String payModeId = "";
    String calModeId = "";
    private String main_url;
    private String token;
    private String user_id;
    private String site_id;
    JSONArray calModeList;
    JSONArray payModeList;
    SimpleDateFormat serverDateFormat;
    SimpleDateFormat uiDateFormat;
    /**
     * Joining date in server format, today by default and replaced by each calendar pick.
     */
    String joiningDate;
    // The rate and hours last taken from the activity, so a field is refreshed only when the
    // category's value changes and a value typed here survives a visit to step one.
    private String pulledRate, pulledHours;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            main_url = bundle.getString("main_url");
            site_id = bundle.getString("site_id");
            token = bundle.getString("token");
            user_id = bundle.getString("user_id");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.muster_entry_second;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        try {
            // If either asset cannot be parsed, the exception is only printed and the list stays
            // null.
            calModeList = new JSONArray(readJSONFromAsset("cal_mode_list.json",mContext));
            payModeList = new JSONArray(readJSONFromAsset("pay_mode_list.json",mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both date formats come from the host activity, which must be a MusterEmployeeEntry, so
        // this page and the activity use the same patterns.
        serverDateFormat = ((MusterEmployeeEntry) getActivity()).getServer_date_format();
        uiDateFormat = ((MusterEmployeeEntry) getActivity()).getUi_date_format();

        joiningDateOut = (TextInputLayout) view.findViewById(R.id.joining_date_out);
        joiningDateIn = (ConcordEdittext) view.findViewById(R.id.joining_date_in);
        // Display text and stored value both start as today, each formatted in its own pattern.
        joiningDateIn.setText(uiDateFormat.format(new Date()));
        joiningDate =  serverDateFormat.format(new Date());
        // A single calendar dialog is created here and reused on every tap of the date field.
        concordCalendarview = new ConcordCalenderview(mContext);
        twhoursOut = (TextInputLayout) view.findViewById(R.id.twhours_out);
        twhoursIn = (ConcordEdittext) view.findViewById(R.id.twhours_in);
        payModeOut = (TextInputLayout) view.findViewById(R.id.pay_mode_out);
        payModeIn = (ConcordEdittext) view.findViewById(R.id.pay_mode_in);
        calModeOut = (TextInputLayout) view.findViewById(R.id.cal_mode_out);
        calModeIn = (ConcordEdittext) view.findViewById(R.id.cal_mode_in);
        salaryRateOut = (TextInputLayout) view.findViewById(R.id.salary_rate_out);
        salaryRateIn = (ConcordEdittext) view.findViewById(R.id.salary_rate_in);

        try {
            // The first entries become defaults and are read with the same keys that the pickers
            // return.
            payModeId = payModeList.getJSONObject(0).getString("pay_mode_id");
            payModeIn.setText(payModeList.getJSONObject(0).getString("pay_mode_name"));
            calModeId = calModeList.getJSONObject(0).getString("cal_mode_id");
            calModeIn.setText(calModeList.getJSONObject(0).getString("cal_mode_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        payModeIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token",token);
                // The pickers receive the local lists as json_array, so no server call is made.
                intent.putExtra("json_array",String.valueOf(payModeList));
                intent.putExtra("params",params);
                intent.putExtra("id_key","pay_mode_id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","pay_mode_name");
                intent.putExtra("title", "Select Pay Mode");
                startActivityForResult(intent,PAY_MODE);
            }
        });
        calModeIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token",token);
                intent.putExtra("json_array",String.valueOf(calModeList));
                intent.putExtra("params",params);
                intent.putExtra("id_key","cal_mode_id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","cal_mode_name");
                intent.putExtra("title", "Select Calculation Mode");
                startActivityForResult(intent,CAL_MODE);
            }
        });

        // Single-day mode, so only onDaySelected carries a result and the range and long-press
        // callbacks do nothing.
        concordCalendarview.setRange_allowed(false);
        concordCalendarview.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDaySelected(Date selectedDate) {
                joiningDateIn.setText(uiDateFormat.format(selectedDate));
                // The field text changes even when detached; joiningDate and the shared JSON
                // update only while an activity is attached.
                if (getActivity()==null)return;
                JSONObject jsonObject=((MusterEmployeeEntry)getActivity()).getMuster_employee_data();
                try {
                    joiningDate = serverDateFormat.format(selectedDate);
                    jsonObject.put("joining_date",joiningDate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRangeSelected(Date startDate, Date endDate) {

            }

            @Override
            public void onDayLongPress(Date date) {

            }
        });
        joiningDateIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                concordCalendarview.show();
            }
        });
    }

    /**
     * When this step becomes visible, it pulls the rate and hours set by the muster category
     * chosen in step one. Each field is replaced when the activity's value differs from the one
     * last taken.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Example: a category sets the rate to "450"; pulledRate is null and differs, so the
            // field shows 450. If the user types 500, goes back and returns without changing the
            // category, the activity still says 450, which equals pulledRate, so 500 is kept.
            // TextUtils.equals treats two nulls as equal.
            if (!TextUtils.equals(pulledRate, ((MusterEmployeeEntry) getActivity()).getRate())) {
                pulledRate = ((MusterEmployeeEntry) getActivity()).getRate();
                salaryRateIn.setText(pulledRate);
            }
            if (!TextUtils.equals(pulledHours, ((MusterEmployeeEntry) getActivity()).getWorking_hours())) {
                pulledHours = ((MusterEmployeeEntry) getActivity()).getWorking_hours();
                twhoursIn.setText(pulledHours);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data updates a field; the two request codes never overlap.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode==PAY_MODE) {
                    payModeId = data.getStringExtra("pay_mode_id");
                    payModeIn.setText(data.getStringExtra("pay_mode_name"));
                }
                if (requestCode==CAL_MODE) {
                    calModeId = data.getStringExtra("cal_mode_id");
                    calModeIn.setText(data.getStringExtra("cal_mode_name"));
                }
            }
        }
    }
    /**
     * Hours and rate are read from the text fields, so edits made here win over the pulled values.
     * Pay and calculation modes are sent as ids, not names, and the fragment does nothing if
     * detached.
     */
    public void continueForward() {
        if (getActivity()==null)return;
        JSONObject jsonObject=((MusterEmployeeEntry)getActivity()).getMuster_employee_data();
        try {
            jsonObject.put("joining_date",joiningDate);
            jsonObject.put("working_hours",twhoursIn.getText().toString());
            jsonObject.put("pay_mode",payModeId);
            jsonObject.put("cal_mode",calModeId);
            jsonObject.put("salary_rate",salaryRateIn.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
