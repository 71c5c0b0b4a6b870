/*
 * Fills in the first step of a job card, writing each choice into the JSON object held by the
 * hosting JobCardEntryActivity under fixed keys. The date, time and checkbox listeners write to
 * the JSON directly. Machine category, machine, jobsheet type, jobsheet for and vendor each open
 * CommonSelectedList for a result under their own request code. onActivityResult then puts the
 * returned name on the matching view and the returned id or value into the JSON. The chosen
 * category id is kept in a field and sent with later list requests, so picking the category before
 * the machine narrows the machine list.
 */
package com.melrarix.concorderp.fragments.job_card;

import static android.app.Activity.RESULT_OK;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.JobCardEntryActivity;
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

public class FirstStepJobCard extends BaseCommonFragment {

    private SelectItemClickLayout selectDate;
    private SelectItemClickLayout selectTime;
    private CustomCheckbox pendingIssueAllSite;
    private CustomCheckbox jobCardDone;
    private SelectItemClickLayout machineCategory;
    private SelectItemClickLayout machine;
    private SelectItemClickLayout jobsheet_for;
    private SelectItemClickLayout jobsheet_type;
    private SelectItemClickLayout vendor;
    private JSONArray jobsheet_type_json_array;
    private JSONArray job_sheet_for_json_array;
    /**
     * Holds "0" until a category is picked. It is sent as machine_category_id by the machine,
     * jobsheet type and jobsheet for lists, and only request code 100 in onActivityResult replaces
     * it.
     */
    private String category_id = "0";
    private String machine_id = "0";
    private SimpleDateFormat simpleDateFormat;
    /**
     * Request codes for CommonSelectedList results. The category and machine lists use the literal
     * codes 100 and 200, so a new code must differ from all five values.
     */
    private static final int JOBSHEET_TYPE = 33;
    private static final int JOBSHEET_FOR = 44;
    private static final int VENDOR = 55;
    /**
     * The form object from the hosting activity. Every listener below writes into this same
     * reference rather than into a copy of its own.
     */
    private JSONObject jsonObject;

    @Override
    protected int getLayoutId() {
        return R.layout.first_step_job_card_entry;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {

        // Built once per onContentReady and captured by the date listeners below. Range selection
        // is switched off, which is why onRangeSelected is left empty.
        ConcordCalenderview calenderview = new ConcordCalenderview(mContext);
        calenderview.setRange_allowed(false);

        // The cast ties this fragment to JobCardEntryActivity as host; any other activity makes it
        // throw ClassCastException here.
        jsonObject = ((JobCardEntryActivity) (getActivity())).getJsonObject();

        selectDate = view.findViewById(R.id.select_date);
        selectTime = view.findViewById(R.id.select_time);
        pendingIssueAllSite = view.findViewById(R.id.pending_issue_all_site);
        jobCardDone = view.findViewById(R.id.job_card_done);
        machineCategory = view.findViewById(R.id.machine_category);
        machine = view.findViewById(R.id.machine);
        simpleDateFormat = getUi_date_format("dd-MM-yyyy");
        jobsheet_for = view.findViewById(R.id.jobsheet_for);
        jobsheet_type = view.findViewById(R.id.jobsheet_type);
        // The title starts as "Inspection", but cmbsertype is only written once the user picks
        // from the list.
        jobsheet_type.setTitle("Inspection");
        vendor = view.findViewById(R.id.vendor);

        // Each asset must hold a "tasks" array. If parsing throws, the catch only logs it, so
        // later lines in this block are skipped: the arrays can stay null and servicedate stay
        // unset.
        try {
            JSONObject jobCard_jason_obj = new JSONObject(readJSONFromAsset("jobcard_type.json", mContext));
            jobsheet_type_json_array = jobCard_jason_obj.getJSONArray("tasks");
            JSONObject job_sheet_for_obj = new JSONObject(readJSONFromAsset("jobcard_for.json", mContext));
            job_sheet_for_json_array = job_sheet_for_obj.getJSONArray("tasks");

            // Defaults servicedate to today in yyyy-MM-dd, matching the dd-MM-yyyy title set on
            // selectDate below. A form saved without opening the calendar therefore still carries
            // a date.
            jsonObject.put("servicedate", getServer_date_format("yyyy-MM-dd").format(new Date()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingIssueAllSite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Stores the strings "Y"/"N" rather than a boolean. The key is only written
                    // after the first toggle, so an untouched box leaves chk_all_sites absent from
                    // the JSON.
                    jsonObject.put("chk_all_sites", isChecked?"Y":"N");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        jobCardDone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Same pattern as chk_all_sites: chkclosed is "Y"/"N" and is absent until the
                    // box is first changed.
                    jsonObject.put("chkclosed", isChecked?"Y":"N");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        selectTime.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                // The dialog opens at 00:00 in 24-hour mode on every click, not at the last time
                // chosen.
                TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The title is built without zero padding, so 9 hours 5 minutes shows
                        // "9:5". The JSON gets InHour and InMin as separate ints.
                        selectTime.setTitle(hourOfDay + ":" + minute);
                        try {
                            jsonObject.put("InHour", hourOfDay);
                            jsonObject.put("InMin", minute);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, 0, true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });


        selectDate.setTitle(simpleDateFormat.format(new Date()));

        selectDate.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                calenderview.show();
            }
        });

        calenderview.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDaySelected(Date date) {
                // Both formats are applied to the same Date: the title shows dd-MM-yyyy and
                // servicedate gets yyyy-MM-dd. This replaces the default written in
                // onContentReady.
                selectDate.setTitle(getUi_date_format("dd-MM-yyyy").format(date));
                try {
                    jsonObject.put("servicedate", getServer_date_format("yyyy-MM-dd").format(date));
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
                // id_key and id_name name the fields CommonSelectedList returns. onActivityResult
                // reads the extras "id" and "name" for code 100, so changing these keys means
                // changing that branch too.
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> paramsHashMap = new HashMap<>();
                paramsHashMap.put("user_id", getUser_id());
                paramsHashMap.put("token", getToken());

                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_machine_category");
                intent.putExtra("params", paramsHashMap); // Pass the hashmap to the Intent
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
                HashMap<String, String> paramsHashMap = new HashMap<>();
                paramsHashMap.put("user_id", getUser_id());
                paramsHashMap.put("token", getToken());
                // Sends whatever category_id holds, which is "0" when no category has been chosen
                // yet.
                paramsHashMap.put("machine_category_id", category_id);
                paramsHashMap.put("site_id", getSite_id());

                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_machine");
                intent.putExtra("params", paramsHashMap); // Pass the hashmap to the Intent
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
                HashMap<String, String> paramsHashMap = new HashMap<>();
                paramsHashMap.put("user_id", getUser_id());
                paramsHashMap.put("token", getToken());
                paramsHashMap.put("machine_category_id", category_id);
                paramsHashMap.put("site_id", getSite_id());

                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_machine");
                intent.putExtra("params", paramsHashMap); // Pass the hashmap to the Intent
                // With id_key "value", the pick comes back in the "value" extra, which the
                // JOBSHEET_TYPE branch stores as cmbsertype. The list itself travels as text in
                // json_array, built from the asset array.
                intent.putExtra("id_key", "value");
                intent.putExtra("json_array", String.valueOf(jobsheet_type_json_array));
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
                HashMap<String, String> paramsHashMap = new HashMap<>();
                paramsHashMap.put("user_id", getUser_id());
                paramsHashMap.put("token", getToken());
                paramsHashMap.put("machine_category_id", category_id);
                paramsHashMap.put("site_id", getSite_id());

                // The jobsheet for list comes from jobcard_for.json as text. Its pick is read back
                // through "value" and "name" like jobsheet type.
                intent.putExtra("json_array", String.valueOf(job_sheet_for_json_array));
                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_machine");
                intent.putExtra("params", paramsHashMap); // Pass the hashmap to the Intent
                intent.putExtra("id_key", "value");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Jobsheet For");
                startActivityForResult(intent, JOBSHEET_FOR);
            }
        });

        vendor.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {

                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> paramsHashMap = new HashMap<>();
                paramsHashMap.put("user_id", getUser_id());
                paramsHashMap.put("token", getToken());
                paramsHashMap.put("site_id", getSite_id());

                intent.putExtra("api", getMain_url() + "/app/api.php?s=get_account_for_job_card");
                intent.putExtra("params", paramsHashMap); // Pass the hashmap to the Intent
                // The vendor list uses account_id/account_name as its keys, and the VENDOR branch
                // reads the result under those same names.
                intent.putExtra("id_key", "account_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "account_name");
                intent.putExtra("title", "Vendor");
                startActivityForResult(intent, VENDOR);
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, or a result without data, change neither the views nor the JSON.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                // A new category clears the machine title and resets cmbmachine to "0", so a
                // machine chosen under the previous category is not kept.
                category_id = data.getStringExtra("id");
                machine.setTitle("");
                machineCategory.setTitle(data.getStringExtra("name"));
                try {
                    jsonObject.put("machinecategory", data.getStringExtra("id"));
                    jsonObject.put("cmbmachine", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == 200) {
                machine.setTitle(data.getStringExtra("name"));
                try {
                    // cmbmachine gets the machine id returned for request code 200.
                    jsonObject.put("cmbmachine", data.getStringExtra("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == JOBSHEET_TYPE) {
                jobsheet_type.setTitle(data.getStringExtra("name"));
                try {
                    // cmbsertype takes the "value" field of the chosen asset entry, while the view
                    // shows its "name".
                    jsonObject.put("cmbsertype", data.getStringExtra("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == JOBSHEET_FOR) {
                jobsheet_for.setTitle(data.getStringExtra("name"));
                try {
                    // service_for takes the "value" of the chosen jobcard_for entry.
                    jsonObject.put("service_for", data.getStringExtra("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == VENDOR) {
                vendor.setTitle(data.getStringExtra("account_name"));
                try {
                    // txtvendorname receives the account id, while the title shows account_name.
                    jsonObject.put("txtvendorname", data.getStringExtra("account_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
