/*
 * First page of the job sheet entry. It collects the date and time, machine category and machine,
 * and job sheet type and purpose, storing each choice in the JSON object that
 * JobSheetEntryActivity provides. The date uses a calendar dialog and the time a TimePickerDialog,
 * and both write straight into the JSON. The four lists open CommonSelectedList and return through
 * onActivityResult, told apart by request code. The type and purpose options are loaded from
 * bundled asset files, and because the machine list is filtered by category, picking a category
 * clears the machine.
 */
package com.melrarix.concorderp.fragments.job_sheet_entry;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.JobSheetEntryActivity;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.CustomCheckbox;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstStepJobSheet extends BaseCommonFragment {
    private CustomCheckbox pendingIssueAllSite, jobCardDone;
    private SelectItemClickLayout selectTime, selectDate, machineCategory, machine, breakdownDate, jobsheet_for, jobsheet_type;
    /**
     * Category id sent with the machine, type and purpose lists; it stays "0" until a category is
     * picked.
     */
    private String category_id = "0", machine_id = "0";
    /**
     * Request codes for the type and purpose pickers; the category and machine pickers use the
     * literals 100 and 200 instead.
     */
    private static final int JOBSHEET_TYPE = 33;
    private static final int JOBSHEET_FOR = 44;
    SimpleDateFormat dateFormat;
    JSONObject jobSheetJson;
    JSONArray jobsheetTypes, jobsheetFor;

    @Override
    protected int getLayoutId() {
        return R.layout.first_step_job_sheet_entry;
    }

    @Override
    protected void onContentReady(View view, Bundle savedState) {
        final ConcordCalenderview cv = new ConcordCalenderview(mContext);
        cv.setRange_allowed(false);
        jobSheetJson = ((JobSheetEntryActivity) getActivity()).getJsonObject();
        selectDate = view.findViewById(R.id.select_date);
        selectTime = view.findViewById(R.id.select_time);
        pendingIssueAllSite = view.findViewById(R.id.pending_issue_all_site);
        machineCategory = view.findViewById(R.id.machine_category);
        machine = view.findViewById(R.id.machine);
        dateFormat = getUi_date_format("dd-MM-yyyy");
        jobsheet_for = view.findViewById(R.id.jobsheet_for);
        jobsheet_type = view.findViewById(R.id.jobsheet_type);
        // The type row starts labelled Inspection, but this code writes js_type only when a type
        // is actually picked.
        jobsheet_type.setTitle("Inspection");
        breakdownDate = view.findViewById(R.id.breakdown_date);
        cv.setRange_allowed(false);
        try {
            // Both asset files must hold an object with a "tasks" array. If either parse throws,
            // the catch is reached before js_date is written, so the date default is skipped too.
            jobsheetTypes = new JSONObject(readJSONFromAsset("jobsheet_type.json", mContext)).getJSONArray("tasks");
            jobsheetFor = new JSONObject(readJSONFromAsset("jobsheet_for.json", mContext)).getJSONArray("tasks");
            // The default date is today, matching the selectDate title set below, until another
            // day is picked.
            jobSheetJson.put("js_date", getServer_date_format("yyyy-MM-dd").format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        selectTime.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Hour and minute are joined without padding, so 9 and 5 show as 9:5. The
                        // JSON keeps them as the separate integers InHour and InMin.
                        selectTime.setTitle(selectedHour + ":" + selectedMinute);
                        try {
                            jobSheetJson.put("InHour", selectedHour);
                            jobSheetJson.put("InMin", selectedMinute);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, 0, true);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });
        selectDate.setTitle(dateFormat.format(new Date()));
        selectDate.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                cv.show();
            }
        });
        cv.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDaySelected(Date date) {
                // The title uses dd-MM-yyyy for display, while js_date uses yyyy-MM-dd for the
                // server.
                selectDate.setTitle(getUi_date_format("dd-MM-yyyy").format(date));
                try {
                    jobSheetJson.put("js_date", getServer_date_format("yyyy-MM-dd").format(date));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDayLongPress(Date date) {

            }

            @Override
            public void onRangeSelected(Date startDate, Date endDate) {

            }
        });
        machineCategory.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                // The category list needs only the user's id and token. The chosen row comes back
                // under id and name, the keys given as id_key and id_name.
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_machine_category");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Machine Category");
                startActivityForResult(intent, 100);

            }
        });
        machine.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                // Machines are requested for the current category_id and site, so before any
                // category is chosen the list is asked for category "0".
                params.put("machine_category_id", category_id);
                params.put("site_id", getSite_id());
                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_machine");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Machine");
                startActivityForResult(intent, 200);

            }
        });
        jobsheet_type.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                params.put("machine_category_id", category_id);
                params.put("site_id", getSite_id());
                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_machine");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "value");
                // The options for this picker are the tasks array from jobsheet_type.json, sent as
                // a string. The id_key value matches the extra that onActivityResult stores as
                // js_type.
                intent.putExtra("json_array", String.valueOf(jobsheetTypes));
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Jobsheet Type");
                startActivityForResult(intent, JOBSHEET_TYPE);

            }
        });

        jobsheet_for.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                params.put("machine_category_id", category_id);
                params.put("site_id", getSite_id());
                // Same pattern as the type picker, using the jobsheet_for.json tasks and storing
                // the result as js_for.
                intent.putExtra("json_array", String.valueOf(jobsheetFor));
                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_machine");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "value");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Jobsheet For");
                startActivityForResult(intent, JOBSHEET_FOR);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed picks that carry data are applied, and each branch below handles one
        // request code.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 100) {
                category_id = data.getStringExtra("id");
                // A new category invalidates the chosen machine, so its title is cleared and
                // cmbmachine is reset to "0" until a machine is picked again from the filtered
                // list.
                machine.setTitle("");
                machineCategory.setTitle(data.getStringExtra("name"));
                try {
                    jobSheetJson.put("machinecategory", data.getStringExtra("id"));
                    jobSheetJson.put("cmbmachine", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == 200) {
                machine.setTitle(data.getStringExtra("name"));
                try {
                    jobSheetJson.put("cmbmachine", data.getStringExtra("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == JOBSHEET_TYPE) {
                jobsheet_type.setTitle(data.getStringExtra("name"));
                try {
                    // The picked option's value goes into the JSON, while the row shows its name.
                    jobSheetJson.put("js_type", data.getStringExtra("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == JOBSHEET_FOR) {
                jobsheet_for.setTitle(data.getStringExtra("name"));
                try {
                    jobSheetJson.put("js_for", data.getStringExtra("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
