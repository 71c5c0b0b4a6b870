/*
 * Second page of the job card entry. It collects the breakdown and party bill dates, the
 * driver/operator, and the tacho, time meter and party bill number readings, and writes each into
 * the JSON object that the hosting JobCardEntryActivity provides. Both date rows share one
 * calendar dialog, and the picked day is routed by remembering which row opened it. The driver
 * comes back from a CommonSelectedList screen through onActivityResult. Dates and driver are
 * written as soon as they are chosen, while the three typed readings are copied in only when
 * goForward runs.
 */
package com.melrarix.concorderp.fragments.job_card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.JobCardEntryActivity;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondStepJobCard extends BaseCommonFragment {
    private SelectItemClickLayout party_bill_date, breakdown_date, driverOperator;
    private ConcordEdittext tacho_reading, time_reading, party_bill_no;
    JSONObject jobCardJson;
    /**
     * View id of the date row that last opened the shared calendar. onDaySelected switches on it
     * to pick which title and JSON key to update, and it stays 0, matching neither case, until a
     * row is tapped.
     */
    private int date_clicked_id;
    /**
     * Request code that ties the driver picker's result to its branch in onActivityResult.
     */
    private static final int DRIVER = 11122;

    @Override
    protected int getLayoutId() {
        return R.layout.second_step_job_card_entry;
    }

    @Override
    protected void onContentReady(View view, Bundle savedState) {
        // Every write below goes straight into this object from the activity, so the fragment must
        // sit in a JobCardEntryActivity or this cast fails.
        jobCardJson = ((JobCardEntryActivity) getActivity()).getJsonObject();
        SimpleDateFormat dateFormat = getUi_date_format("dd-MM-yyyy");
        final ConcordCalenderview cv = new ConcordCalenderview(mContext);
        // Single-day mode: only onDaySelected is handled, and the range and long-press callbacks
        // below are left empty.
        cv.setRange_allowed(false);
        SelectItemClickLayout machine_location = view.findViewById(R.id.machine_location);
        party_bill_date = view.findViewById(R.id.party_bill_date);
        time_reading = view.findViewById(R.id.time_reading);
        party_bill_no = view.findViewById(R.id.party_bill_no);
        tacho_reading = view.findViewById(R.id.tacho_reading);
        breakdown_date = view.findViewById(R.id.breakdown_date);
        driverOperator = view.findViewById(R.id.driver_operator);
        driverOperator.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                // The picker is asked for drivers with flag DO for the current site, using the
                // user's id and token. It is told to report the chosen row's employee_id and
                // employee_name, the same keys onActivityResult reads back.
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                params.put("site_id", getSite_id());
                intent.putExtra("api", getMain_url() + "/app/api.php?s=get_driver&flag=DO");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "employee_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "employee_name");
                intent.putExtra("title", "Select Driver");
                startActivityForResult(intent, DRIVER);

            }
        });
        // Both titles start at today, as do break_down_date and party_bill_date, seeded in the JSON
        // by JobCardEntryActivity until another day is picked in the calendar.
        party_bill_date.setTitle(dateFormat.format(new Date()));
        breakdown_date.setTitle(dateFormat.format(new Date()));
        breakdown_date.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                // The row is recorded before the calendar is shown, because both rows share cv and
                // the handler needs to know which one asked.
                date_clicked_id = breakdown_date.getId();
                cv.show();
            }
        });
        party_bill_date.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                date_clicked_id = party_bill_date.getId();
                cv.show();
            }
        });
        cv.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDaySelected(Date date) {
                // The same day is formatted twice: dd-MM-yyyy for the on-screen title and
                // yyyy-MM-dd for the JSON value sent to the server.
                switch (date_clicked_id) {
                    case R.id.breakdown_date:
                        breakdown_date.setTitle(getUi_date_format("dd-MM-yyyy").format(date));
                        try {
                            jobCardJson.put("break_down_date", getServer_date_format("yyyy-MM-dd").format(date));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.party_bill_date:
                        party_bill_date.setTitle(getUi_date_format("dd-MM-yyyy").format(date));
                        try {
                            jobCardJson.put("party_bill_date", getServer_date_format("yyyy-MM-dd").format(date));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onDayLongPress(Date date) {

            }

            @Override
            public void onRangeSelected(Date startDate, Date endDate) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick or a missing Intent leave both the title and
        // txtoperator unchanged.
        if (requestCode == DRIVER && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            driverOperator.setTitle(data.getStringExtra("employee_name"));
            try {
                // The job card stores the employee id as txtoperator, while the row shows only the
                // name.
                jobCardJson.put("txtoperator", data.getStringExtra("employee_id"));
            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the three typed readings into the job card JSON as strings. Nothing in this class
     * calls it, so they reach the JSON only when the host invokes it.
     */
    public void goForward() {

        try {
            // A blank field becomes "0", so an untouched tacho reading is stored as "0" and a
            // typed 1250 as the string "1250". The time meter and party bill number get the same
            // default.
            jobCardJson.put("odometer", TextUtils.isEmpty(String.valueOf(tacho_reading.getText())) ? "0" : String.valueOf(tacho_reading.getText()));
            jobCardJson.put("time_meter_reading", TextUtils.isEmpty(String.valueOf(time_reading.getText())) ? "0" : String.valueOf(time_reading.getText()));
            jobCardJson.put("party_bill_no", TextUtils.isEmpty(String.valueOf(party_bill_no.getText())) ? "0" : String.valueOf(party_bill_no.getText()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
