/*
 * Shows the vehicle details step of the job sheet entry, where the user picks a machine location
 * and a driver or operator from server-loaded lists. Each picker row launches CommonSelectedList
 * for a single choice with user id, token and site id as parameters, under its own request code.
 * onActivityResult tells the two results apart by that code, shows the chosen name on the row and
 * writes the chosen id straight into the activity's job sheet JSON, under veh_location_id or
 * driver_id.
 */
package com.melrarix.concorderp.fragments.job_sheet_entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.JobSheetEntryActivity;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondStepJobSheet extends BaseCommonFragment {
    /**
     * Request codes matched in onActivityResult; they must differ so each result reaches the right
     * row.
     */
    private static final int DRIVER = 11122;
    private static final int MACHINE_LOCATION = 2334;
    JSONObject jobSheetJson;
    private SelectItemClickLayout machine_location, driverOperator;

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {


        //get Json object
        jobSheetJson = ((JobSheetEntryActivity)getActivity()).getJsonObject();
        machine_location = view.findViewById(R.id.machine_location);
        driverOperator = view.findViewById(R.id.driver_operator);

        // The driver list comes from the get_driver endpoint with flag=DO, and its entries are
        // keyed by employee_id and labelled by employee_name, which are also the extras read back
        // on return.
        driverOperator.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String , String> map = new HashMap<>();
                map.put("user_id", getUser_id());
                map.put("token", getToken());
                map.put("site_id", getSite_id());
                intent.putExtra("api", getMain_url()+"/app/api.php?s=get_driver&flag=DO");
                intent.putExtra("params", map);
                // json key
                intent.putExtra("id_key", "employee_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "employee_name");
                intent.putExtra("title", "Select Driver");
                startActivityForResult(intent, DRIVER);
            }
        });

        // The location list uses the generic spinner endpoint for Location, keyed by id and
        // labelled by name.
        machine_location.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                HashMap<String , String> map = new HashMap<>();
                map.put("user_id", getUser_id());
                map.put("token", getToken());
                map.put("site_id", getSite_id());
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                intent.putExtra("api", getMain_url()+"/app/api.php?s=app_fill_spinner&for=Location");
                intent.putExtra("params", map);
                // json key
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Location");
                startActivityForResult(intent, MACHINE_LOCATION);
            }
        });

    }



    @Override
    protected int getLayoutId() {
        return R.layout.second_step_job_sheet_entry;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing Intent leaves the earlier selection in place; a later pick
        // for the same row overwrites both its title and its stored id.
        if (resultCode == Activity.RESULT_OK) {
            if (null != data) {
                if (requestCode == MACHINE_LOCATION) {
                    machine_location.setTitle(data.getStringExtra("name"));
                    try {
                        jobSheetJson.put("veh_location_id", data.getStringExtra("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Separate ifs are enough because the two request codes differ, so at most one
                // branch runs.
                if (requestCode == DRIVER) {

                    driverOperator.setTitle(data.getStringExtra("employee_name"));
                    try {
                        jobSheetJson.put("driver_id", data.getStringExtra("employee_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }
    }

}
