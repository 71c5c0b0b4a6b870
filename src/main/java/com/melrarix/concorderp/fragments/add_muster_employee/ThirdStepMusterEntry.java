/*
 * Collects the third step of a muster employee entry (father's name, gender, date of birth, mobile
 * and email) into the JSON object owned by the hosting MusterEmployeeEntry activity. Tapping the
 * dob field opens a ConcordCalenderview popup. Picking a day there shows the date in the UI format
 * and at once stores it under "dob" in the server format. The other values are written only when
 * continueForward runs, so the activity must call it before it reads or sends the data.
 */
package com.melrarix.concorderp.fragments.add_muster_employee;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.MusterEmployeeEntry;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdStepMusterEntry extends BaseCommonFragment {

    private ConcordEdittext cityIn;
    private TextInputLayout cityOut;
    private TextInputLayout fatherNameOut;
    private ConcordEdittext fatherNameIn;
    private TextInputLayout dobOut;
    private ConcordEdittext dobIn;
    private TextInputLayout mobileOut;
    private ConcordEdittext mobileIn;
    private TextInputLayout emailOut;
    private ConcordEdittext emailIn;
    RadioGroup genderRadioGroup;
    private ConcordCalenderview concordCalendarview;
    /**
     * gender starts as "male" and only the radio group listener changes it, so "male" is stored
     * when the user never touches the group.
     */
    String gender="male",cityId="0";

    SimpleDateFormat serverDateFormat;
    SimpleDateFormat uiDateFormat;

    private String main_url;
    private String site_id;
    private String token;
    private String user_id;
    private String api;
    private static final int CITY = 100;

    @Override
    protected int getLayoutId() {
        return R.layout.muster_entry_third;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {

        // Both formats come from the host activity, which must be a MusterEmployeeEntry or the
        // cast throws ClassCastException; the server format goes into the JSON, the UI format is
        // what the field shows.
        serverDateFormat = ((MusterEmployeeEntry)getActivity()).getServer_date_format();
        uiDateFormat = ((MusterEmployeeEntry)getActivity()).getUi_date_format();

        fatherNameOut = (TextInputLayout)view.findViewById(R.id.father_name_out);
        genderRadioGroup = (RadioGroup)view.findViewById(R.id.gender_radio_group);
        fatherNameIn = (ConcordEdittext) view.findViewById(R.id.father_name_in);
        dobOut = (TextInputLayout)view.findViewById(R.id.dob_out);
        dobIn = (ConcordEdittext) view.findViewById(R.id.dob_in);
        // The calendar is built in code with the fragment context rather than taken from the
        // layout; with ranges turned off, single-day picks through onDaySelected are what this
        // screen handles.
        concordCalendarview=new ConcordCalenderview(mContext);
        concordCalendarview.setRange_allowed(false);
        mobileOut = (TextInputLayout)view.findViewById(R.id.mobile_out);
        mobileIn = (ConcordEdittext) view.findViewById(R.id.mobile_in);
        emailOut = (TextInputLayout)view.findViewById(R.id.email_out);
        emailIn = (ConcordEdittext) view.findViewById(R.id.email_in);

        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checked ids other than these two buttons leave gender as it was.
                switch (checkedId){
                    case R.id.male:
                        gender = "male";
                        break;
                    case R.id.female:
                        gender = "female";
                        break;
                }
            }
        });

        concordCalendarview.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onRangeSelected(Date startDate, Date endDate) {
            }

            @Override
            public void onDaySelected(Date date) {
                dobIn.setText(uiDateFormat.format(date));
                // The popup can report a date after the fragment has detached; the field still
                // gets the text, but nothing is stored.
                if (getActivity() != null) {
                    JSONObject muster_employee_data = ((MusterEmployeeEntry) getActivity()).getMuster_employee_data();
                    try {
                        // Stored at once, unlike the other fields, so the same date can appear as
                        // different strings in the field and in the JSON; a JSONException is only
                        // printed.
                        muster_employee_data.put("dob", serverDateFormat.format(date));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDayLongPress(Date date) {

            }
        });

        dobIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                concordCalendarview.show();
            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments these four values stay null.
        if (arguments != null) {
            main_url = arguments.getString("main_url");
            site_id = arguments.getString("site_id");
            token = arguments.getString("token");
            user_id = arguments.getString("user_id");
        }
    }

    public void continueForward() {
        // Each call overwrites the same keys, so calling it again after edits replaces the earlier
        // values. Text is stored raw with no checks, and an empty field is stored as an empty
        // string. getActivity is not null-checked here, so the fragment must be attached.
        JSONObject muster_employee_data = ((MusterEmployeeEntry)getActivity()).getMuster_employee_data();
        try {
            muster_employee_data.put("father_name", fatherNameIn.getText().toString());
            muster_employee_data.put("gender", gender);
            // city_id is written as the literal "0", not taken from the cityId field.
            muster_employee_data.put("city_id", "0");
            muster_employee_data.put("mobile_no", mobileIn.getText().toString());
            muster_employee_data.put("email", emailIn.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
