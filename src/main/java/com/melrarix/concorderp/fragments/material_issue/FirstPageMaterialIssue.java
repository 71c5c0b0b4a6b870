/*
 * Collects the first page of a material issue form and hands each choice to the hosting
 * MaterialIssueActivity through its setters, so the activity, not this fragment, holds the values
 * that matter. onContentReady binds the views, stamps the current date and time both as label text
 * and in the forms the activity stores, and wires the click handlers. Each picker field opens
 * CommonSelectedList with an endpoint, user_id and token params, and the extra names to read back,
 * tagged with a request code. onActivityResult uses that code to route the returned extras into
 * the field and the activity. The radio group sets v_type to TRN or CON and shows or hides the
 * transfer location picker.
 */
package com.melrarix.concorderp.fragments.material_issue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.MaterialIssueActivity;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstPageMaterialIssue extends BaseCommonFragment {

    RadioGroup vTypeGroup;
    SelectItemClickLayout transferLocationLayout;
    /**
     * Request codes sent with startActivityForResult and matched in onActivityResult; they must
     * stay distinct here or one picker's result would land in another field.
     */
    private final int ISSUE_FROM=100,ISSUE_LOCATION=200,TRANSFER_LOCATION=300,RECEIVED_BY=400;
    private TextInputLayout issueFromOut,issueLocationOut,gatePassNoOut;
    private ConcordEdittext issueFromIn,issueLocationIn,gatePassNoIn,receivedByIn;
    /**
     * Label format for the date, day first with dashes; the activity gets apiDateFormat instead.
     */
    DateFormat dayMonthYearFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Label format for the time; the time picker handler reads it back, so its shape (hour, ':',
     * minute, space, marker) is what the parsing there relies on.
     */
    DateFormat time12HourFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    /**
     * Form stored in the activity; for example 2:05 PM becomes "14:05".
     */
    DateFormat time24HourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private boolean isStarted;
    private boolean isVisible;
    private ConcordCalenderview concordCalenderview;
    private AutofitTextView date,time;
    /**
     * Set in onAttach and used to build the calendar view, the intents and the time picker.
     */
    private Context mcontext;
    private  View view;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.firstpagematerialissue;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    /**
     * isVisible follows the latest hint, while isStarted latches to true on the first visible hint
     * and is never reset here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (!isStarted && isVisible) {
            isStarted = true;
        }
    }

    /**
     * Acts only on RESULT_OK with non-null data, so a cancelled picker leaves both the field and
     * the activity value as they were; each branch reads the extras named by the id_key and
     * id_name sent at launch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK  && data!=null ){
            switch (requestCode){
                case ISSUE_FROM:
                    // The error is cleared first so a field flagged as empty stops showing its
                    // message once a value arrives.
                    issueFromOut.setError(null);
                    issueFromOut.setErrorEnabled(false);
                    issueFromIn.setText(data.getStringExtra("account_name"));
                    // The injected "Self" row is matched on the shown text, ignoring case:
                    // supplier id becomes "0" and isself "1"; any other account sets isself "0"
                    // and the returned account_id.
                    if(issueFromIn.getText().toString().equalsIgnoreCase("self")) {
                        ((MaterialIssueActivity) getActivity()).setSupplierid("0");
                        ((MaterialIssueActivity) getActivity()).setIsself("1");
                    }else{
                        ((MaterialIssueActivity) getActivity()).setIsself("0");
                        ((MaterialIssueActivity) getActivity()).setSupplierid(data.getStringExtra("account_id"));
                    }
                    break;
                case ISSUE_LOCATION:
                    issueLocationOut.setError(null);
                    issueLocationOut.setErrorEnabled(false);
                    issueLocationIn.setText(data.getStringExtra("name"));
                    ((MaterialIssueActivity) getActivity()).setLocation_id(data.getStringExtra("id"));
                    break;
                // The location_name and location_id keys match the id_name and id_key sent by the
                // transfer location listener.
                case TRANSFER_LOCATION:
                    transferLocationLayout.setTitle(data.getStringExtra("location_name"));
                    ((MaterialIssueActivity) getActivity()).setTrn_to_location_id(data.getStringExtra("location_id"));
                    break;
                case RECEIVED_BY:
                    ((MaterialIssueActivity) getActivity()).setRecieved_id(data.getStringExtra("id"));
                    receivedByIn.setText(data.getStringExtra("name"));
                    break;
            }
        }
    }

    /**
     * Copies the shown issue-from text into the activity; unlike the fourth page's goForward it
     * checks nothing and returns no result.
     */
    public void goForward()
    {
        ((MaterialIssueActivity)getActivity()).setIssue_from(issueFromIn.getText().toString());
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {

        // Labels default to now, and the same instant goes to the activity in API form, so label
        // and stored value agree even if no picker is opened.
        date = view.findViewById(R.id.date);
        time = view.findViewById(R.id.time);
        Date currentDate = new Date();
        date.setText(dayMonthYearFormat.format(currentDate));
        time.setText(time12HourFormat.format(currentDate));
        if(getActivity() != null)
        {
            ((MaterialIssueActivity)getActivity()).setMr_date(apiDateFormat.format(currentDate));
            ((MaterialIssueActivity)getActivity()).setMr_time(time24HourFormat.format(currentDate));
        }

        issueFromOut = view.findViewById(R.id.issue_from_out);
        vTypeGroup =  view.findViewById(R.id.v_type);
        transferLocationLayout = view.findViewById(R.id.transfer_to_location);
        issueFromIn = view.findViewById(R.id.issue_from_in);
        issueLocationOut = view.findViewById(R.id.issue_location_out);
        issueLocationIn = view.findViewById(R.id.issue_location_in);
        gatePassNoOut = view.findViewById(R.id.gate_pass_no_out);
        gatePassNoIn = view.findViewById(R.id.gate_pass_no_in);
        receivedByIn = view.findViewById(R.id.received_by_in);



        // One calendar is built per content view and reused for every date tap; with ranges turned
        // off only single-day selection is handled, so the long-press and range callbacks do
        // nothing.
        concordCalenderview = new ConcordCalenderview(mcontext);
        concordCalenderview.setRange_allowed(false);
        concordCalenderview.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDayLongPress(Date date) {

            }

            @Override
            public void onDaySelected(Date date) {
                ((MaterialIssueActivity)getActivity()).setMr_date(apiDateFormat.format(date));
                FirstPageMaterialIssue.this.date.setText(dayMonthYearFormat.format(date));
                concordCalenderview.hideDialog();
            }

            @Override
            public void onRangeSelected(Date date1, Date date2) {

            }
        });

        vTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Transfer sets TRN and shows the location picker; consumption sets CON, resets
                // the transfer-to location id to "0" so an earlier transfer choice is not sent,
                // and hides the picker; other ids change nothing.
                switch (i){
                    case R.id.transfer:
                        ((MaterialIssueActivity)getActivity()).setV_type("TRN");
                        transferLocationLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.consumption:
                        ((MaterialIssueActivity)getActivity()).setTrn_to_location_id("0");
                        ((MaterialIssueActivity)getActivity()).setV_type("CON");
                        transferLocationLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                concordCalenderview.show();
            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is pre-filled from the shown "hh:mm a" text. The hour of day is read
                // with time12HourFormat. For the minute, "02:05 PM" splits on ':' into "02" and
                // "05 PM", then on the space into "05". A shown time without
                // ':' or a digit hour makes parseInt throw NumberFormatException.
                TimePickerDialog timePickerDialog = new TimePickerDialog(mcontext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {
                        // The picker gives hour 0-23 and minute; java.sql.Time carries them so
                        // both formats can render, e.g. 14 and 5 give the label "02:05 PM" and the
                        // stored value "14:05".
                        Time current_time = new Time(i,i1,0);
                        time.setText(time12HourFormat.format(current_time));
                        ((MaterialIssueActivity)getActivity()).setMr_time(time24HourFormat.format(current_time));

                    }
                },shownHourOfDay()
                ,Integer.parseInt(time.getText().toString().split(":")[1].split(" ")[0]),false);
                // The last constructor argument false opens the picker in 12-hour mode, matching
                // the label.
                timePickerDialog.show();
            }
        });

        // Opens the account list with an extra fixed "Self" row (account_id 0) passed as the
        // jsonObject extra; the ISSUE_FROM branch treats that row specially.
        issueFromIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mcontext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                intent.putExtra("api",getMain_url()+"/app/api.php?s=app_fill_account");
                intent.putExtra("params",params);
                // The JSON literal is constant, so the catch only prints a stack trace and the
                // list opens without the extra row.
                try {
                    intent.putExtra("jsonObject",new JSONObject(" {\n" +
                            "            \"account_name\": \"Self\",\n" +
                            "            \"account_id\": 0\n" +
                            "        }").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("id_key","account_id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","account_name");
                intent.putExtra("title","Select Issue From");
                startActivityForResult(intent,ISSUE_FROM);
            }
        });
        // Delivery-location list; its result sets the transfer-to location id and the layout
        // title.
        transferLocationLayout.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                intent.putExtra("api",getMain_url()+"/app/api.php?s=get_delivery_location");
                intent.putExtra("params",params);
                intent.putExtra("id_key","location_id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","location_name");
                intent.putExtra("title","Select Delivery Location");
                startActivityForResult(intent,TRANSFER_LOCATION);
            }
        });
        // Location list from the shared spinner endpoint with for=Location; the result returns as
        // id and name.
        issueLocationIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mcontext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                intent.putExtra("api",getMain_url()+"/app/api.php?s=app_fill_spinner&for=Location");
                intent.putExtra("params",params);
                intent.putExtra("id_key","id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","name");
                intent.putExtra("title","Select Issue From");
                startActivityForResult(intent,ISSUE_LOCATION);
            }
        });
        // Employee list; the chosen id goes to setRecieved_id, the same setter the fourth page's
        // received-by field uses, so a later pick on either page replaces the stored value.
        receivedByIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mcontext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                intent.putExtra("api",getMain_url()+"/app/api.php?s=app_fill_employee");
                intent.putExtra("params",params);
                intent.putExtra("id_key","id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","name");
                intent.putExtra("title","Select Received By ");
                startActivityForResult(intent,RECEIVED_BY);
            }
        });
    }

    /**
     * Turns the shown label into an hour of day 0-23 for the picker, e.g. "02:05 PM" parses to 14.
     */
    private int shownHourOfDay() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time12HourFormat.parse(time.getText().toString()));
            return calendar.get(Calendar.HOUR_OF_DAY);
        } catch (ParseException e) {
            return Integer.parseInt(time.getText().toString().split(":")[0]);
        }
    }
}
