/*
 * Collects the first step of a logbook entry into the JSONObject returned by the host LogbookEntry
 * activity: date, owner type, machine category, machine, shift, start and end time, meter reset
 * and remark. findViews fetches that object and writes a default for every key, then wires
 * listeners so each choice overwrites its key at once. Category, machine and shift are picked in
 * CommonSelectedList screens started for result and read back in onActivityResult by request code.
 * The date arrives through onDaySelected from a ConcordCalenderview. Machine and shift lookups
 * send the current machineCategoryId and ownerType, so earlier choices narrow those lists.
 */
package com.melrarix.concorderp.fragments.logbook;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.textfield.TextInputLayout;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.LogbookEntry;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstStepLogbook extends BaseCommonFragment implements ConcordCalenderview.EventHandler {

    private ConcordEdittext date_in;

    private ConcordEdittext machineCatIn;
    private ConcordEdittext machineIn;
    private ConcordEdittext shiftIn;
    private ConcordEdittext meterRemark;

    private RadioGroup radioOwner;
    private RadioButton self;
    private RadioButton hired;

    private TextInputLayout machineCatOut;
    private TextInputLayout machineOut;
    private TextInputLayout shiftOut;

    private AppCompatCheckBox meterRestart;

    private TextView ownerTitle;

    TextView fromDateText;
    TextView toDateText;

    View dateRangeView;

    private String main_url;
    private String user_id;
    private String site_id;
    private String token;
    private String company_name;
    private String api;

    ConcordCalenderview calendarView;

    /**
     * These mirror the values last written to logbookJson. ownerType and machineCategoryId are
     * also sent as filters in the machine and shift lookups.
     */
    String ownerType="S";
    String machineCategoryId="0";
    String meterReset="0";

    /**
     * Request code for the machine picker. Category and shift use the literal codes 100 and 300,
     * and onActivityResult tells the three apart by these values.
     */
    private final int MACHINE=200;

    /**
     * These are never assigned here, so both time pickers open at 00:00.
     */
    private int mHour,mMin;

    /**
     * The same day is stored in the JSON as yyyy-MM-dd but shown to the user as dd/MM/yyyy.
     */
    SimpleDateFormat isoDateFormat=new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat displayDateFormat=new SimpleDateFormat("dd/MM/yyyy");

    JSONObject logbookJson;

    @Override
    protected int getLayoutId() {
        return R.layout.first_step_logbook;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {

        findViews(view);
    }

    private void findViews(View view){

        // This must come first: the default block and every listener below write into this object.
        logbookJson=((LogbookEntry)getActivity()).getLogBookinfo();

        dateRangeView=view.findViewById(R.id.from_to_date);

        // A single-day picker that refuses dates after now. A chosen day comes back through
        // onDaySelected via the EventHandler.
        calendarView=new ConcordCalenderview(mContext);
        calendarView.setEventHandler(this);
        calendarView.setRange_allowed(false);
        calendarView.setmaxDate(new Date());

        getArguments();

        // The server base URL and credentials used to build the lookup requests. A missing
        // preference yields an empty string.
        main_url=getSharedPreferences().getString("main_url","");
        company_name=getSharedPreferences().getString("company_name","");
        token=getSharedPreferences().getString("token","");
        user_id=getSharedPreferences().getString("user_id","");
        site_id=getSharedPreferences().getString("lastsiteid","");

        fromDateText=view.findViewById(R.id.fromDateText);
        toDateText=view.findViewById(R.id.toDateText);

        ownerTitle=view.findViewById(R.id.owner_title);
        radioOwner=view.findViewById(R.id.radio_owner);
        self=view.findViewById(R.id.self);
        hired=view.findViewById(R.id.hired);

        machineCatOut=view.findViewById(R.id.machine_cat_out);
        machineCatIn=view.findViewById(R.id.machine_cat_in);
        machineOut=view.findViewById(R.id.machine_out);
        machineIn=view.findViewById(R.id.machine_in);
        shiftOut=view.findViewById(R.id.shift_out);
        shiftIn=view.findViewById(R.id.shift_in);
        meterRestart=view.findViewById(R.id.meter_restart);
        meterRemark=view.findViewById(R.id.meter_remark);

        date_in=view.findViewById(R.id.date_in);

        Date today=Calendar.getInstance().getTime();

        date_in.setText(displayDateFormat.format(today));

        date_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.show();
            }
        });

        // Seeds every key this step owns, so the JSON is complete even if the user changes
        // nothing. The defaults are "0" for nothing chosen, S as owner, today as logdate, and
        // 00:00 AM for both times.
        try {
            logbookJson.put("owner_type","S");
            logbookJson.put("machine_category_id","0");
            logbookJson.put("txtmachine","0");
            logbookJson.put("shift_id","0");
            logbookJson.put("is_meter_reset","0");
            logbookJson.put("txtmeterremark","0");
            logbookJson.put("logdate",isoDateFormat.format(today));
            logbookJson.put("logdate_from_hour","00");
            logbookJson.put("logdate_from_min","00");
            logbookJson.put("logdate_from_ampm","AM");
            logbookJson.put("logdate_to_hour","00");
            logbookJson.put("logdate_to_min","00");
            logbookJson.put("logdate_to_ampm","AM");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The owner choice goes to the field, which is used later as a lookup filter, and to the
        // JSON.
        self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    ownerType="S";
                    logbookJson.put("owner_type","S");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        hired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    ownerType="H";
                    logbookJson.put("owner_type","H");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        machineCatIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The category list needs only user_id and token. The chosen item is read back
                // under request code 100 using the keys passed as id_key and id_name.
                Intent catIntent=new Intent(mContext,CommonSelectedList.class);
                HashMap<String,String> catParams=new HashMap<>();
                catParams.put("user_id",user_id);
                catParams.put("token",token);

                catIntent.putExtra("api",main_url+"/app/api.php?s=app_fill_machine_category");
                catIntent.putExtra("params",catParams);
                catIntent.putExtra("id_key","id");
                catIntent.putExtra("ismulti",false);
                catIntent.putExtra("id_name","name");
                catIntent.putExtra("title","Select Machine Category");

                startActivityForResult(catIntent,100);
            }
        });

        machineIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent machineIntent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> mParams = new HashMap<>();
                mParams.put("user_id", user_id);
                mParams.put("token", token);
                // The machine list is filtered by the chosen category and owner type. Before any
                // category is picked, "0" is sent.
                mParams.put("machine_category_id", machineCategoryId);
                mParams.put("owner_type", ownerType);

                machineIntent.putExtra("api", main_url + "/app/api.php?s=app_fill_machine");
                machineIntent.putExtra("params", mParams);
                machineIntent.putExtra("id_key", "id");
                machineIntent.putExtra("ismulti", false);
                machineIntent.putExtra("id_name", "name");
                machineIntent.putExtra("title", "Select Machine");

                startActivityForResult(machineIntent, MACHINE);
            }
        });

        shiftIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent shiftIntent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> sParams = new HashMap<>();
                sParams.put("user_id", user_id);
                sParams.put("token", token);
                // Here the category is sent as category_id, not machine_category_id. The result is
                // read as shift_id and shift_name, matching the id_key and id_name passed in.
                sParams.put("category_id", machineCategoryId);
                sParams.put("owner_type", ownerType);

                shiftIntent.putExtra("api", main_url + "/app/api.php?s=shift_list");
                shiftIntent.putExtra("params", sParams);
                shiftIntent.putExtra("id_key", "shift_id");
                shiftIntent.putExtra("ismulti", false);
                shiftIntent.putExtra("id_name", "shift_name");
                shiftIntent.putExtra("title", "Select Shift");

                startActivityForResult(shiftIntent, 300);
            }
        });

        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TimePickerDialog mTimePicker=new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {

                        // Turns the 24-hour picker value into 12-hour form with AM or PM. For
                        // example, 0 gives 12 AM, 9 gives 9 AM, 12 gives 12 PM and 15 gives 3 PM.
                        String ampm;
                        if (i != 0) {

                            if (i == 12) {
                                ampm = "PM";
                            } else if (i > 12) {
                                i = i - 12;
                                ampm = "PM";
                            } else{
                                ampm = "AM";
                            }
                        } else {

                            // Midnight is shown and stored as hour 12 with AM.
                            i += 12;

                            ampm = "AM";
                        }

                        String selectedTime=i+":"+i1+" "+ampm;

                        fromDateText.setText(selectedTime);
                        try {
                            // Hour and minute are stored as ints and replace the "00" string
                            // defaults. A pick of 15:40 stores 3, 40 and PM.
                            logbookJson.put("logdate_from_hour", i);
                            logbookJson.put("logdate_from_min", i1);
                            logbookJson.put("logdate_from_ampm", ampm);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, mHour, mMin, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TimePickerDialog mTimePicker=new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {

                        // Uses the same 12-hour conversion as the start time. For 23:30 the end
                        // time is stored as 11, 30 and PM.
                        String ampm;
                        if (i != 0) {

                            if (i == 12) {
                                ampm = "PM";
                            } else if (i > 12) {
                                i = i - 12;
                                ampm = "PM";
                            }else {
                                ampm = "AM";
                            }
                        } else {

                            i += 12;

                            ampm = "AM";
                        }

                        String selectedTime=i+":"+i1+" "+ampm;

                        toDateText.setText(selectedTime);

                        try {
                            logbookJson.put("logdate_to_hour", i);
                            logbookJson.put("logdate_to_min", i1);
                            logbookJson.put("logdate_to_ampm", ampm);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, mHour, mMin, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        meterRestart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                try {
                    // Checked stores "1" and unchecked stores "0", both in the field and in the
                    // JSON.
                    meterReset=isChecked?"1":"0";
                    logbookJson.put("is_meter_reset",meterReset);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        meterRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty remark or the literal text null is stored as "0", the same as the
                // seeded default.
                if(s.toString().equalsIgnoreCase("null") || TextUtils.isEmpty(s.toString())){
                    try {
                        logbookJson.put("txtmeterremark","0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{

                    try {
                        logbookJson.put("txtmeterremark",s.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDaySelected(Date date) {

        try {
            date_in.setText(displayDateFormat.format(date));
            // The field gets the display pattern and the JSON gets the ISO pattern for the same
            // day.
            logbookJson.put("logdate",isoDateFormat.format(date));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRangeSelected(Date start, Date end) {

    }

    @Override
    public void onDayLongPress(Date date) {

    }

    public void goForward(JSONObject logBook) {

        try {
            // Copies the raw remark text into the given object under meter_remark. This key
            // differs from the txtmeterremark kept live in logbookJson, and empty text is not
            // turned into "0" here.
            logBook.put("meter_remark",String.valueOf(meterRemark.getText()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, or a result with no data, leaves every field and JSON key unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {

            if (requestCode == 100) {

                // A new category voids any machine picked under the old one. So the machine text
                // is cleared, and both txtmachine and the activity's machine id go back to "0".
                machineCategoryId = data.getStringExtra("id");
                machineCatIn.setText(data.getStringExtra("name"));
                machineIn.setText("");

                try {
                    logbookJson.put("machine_category_id", machineCategoryId);
                    logbookJson.put("txtmachine", "0");
                    ((LogbookEntry)getActivity()).setMachine_id("0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (requestCode == MACHINE) {
                // The picked machine id goes to the activity as well as into the JSON under
                // txtmachine.
                machineIn.setText(data.getStringExtra("name"));
                try {
                    ((LogbookEntry)getActivity()).setMachine_id(data.getStringExtra("id"));
                    logbookJson.put("txtmachine", data.getStringExtra("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (requestCode == 300) {
                // The shift keys match the id_key and id_name sent when the shift list was
                // started.
                shiftIn.setText(data.getStringExtra("shift_name"));
                try {
                    logbookJson.put("shift_id", data.getStringExtra("shift_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
