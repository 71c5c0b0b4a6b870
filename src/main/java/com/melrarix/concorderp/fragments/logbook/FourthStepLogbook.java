/*
 * Collects the fourth logbook step, where driver, helper/cleaner and location are each chosen from
 * a list screen and a work type is typed in. findViews reads the session values from shared
 * preferences, takes the logbook JSON from the host LogbookEntry activity, and wires each picker
 * field to launch CommonSelectedList for a result. onActivityResult matches the request code,
 * shows the chosen name in the field and stores the chosen id in the logbook JSON. goForward
 * receives the JSON when the step is finished and adds the typed work type to it.
 */
package com.melrarix.concorderp.fragments.logbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.LogbookEntry;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FourthStepLogbook extends BaseCommonFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fourth_step_logbook;
    }

    /**
     * Each ConcordEdittext holds the shown value, and its TextInputLayout is the wrapper bound
     * from the same layout.
     */
    private ConcordEdittext averageIn;
    private TextInputLayout averageOut;
    private ConcordEdittext consumptionIn;
    private TextInputLayout consumptionOut;
    private ConcordEdittext driverIn;
    private TextInputLayout driverOut;
    private ConcordEdittext helperIn;
    private TextInputLayout helperOut;
    private ConcordEdittext issueFuelIn;
    private TextInputLayout issueFuelOut;
    private ConcordEdittext locationIn;
    private TextInputLayout locationOut;

    /**
     * Holds the object returned by the host activity's getLogBookinfo(); the seeded defaults and
     * the picker ids are written into it.
     */
    JSONObject logbookInfo;

    /**
     * Read in findViews with an empty-string default, so a missing main_url leaves the picker URLs
     * as bare paths such as "/app/api.php?s=get_driver".
     */
    private String main_url, token, user_id, company_name;

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        findViews(view);
    }

    private void findViews(View view) {
        Bundle bundle = getArguments();
        // The host must be a LogbookEntry; any other activity makes this cast throw
        // ClassCastException.
        logbookInfo = ((LogbookEntry) getActivity()).getLogBookinfo();

        main_url = getSharedPreferences().getString("main_url", "");
        company_name = getSharedPreferences().getString("company_name", "");
        token = getSharedPreferences().getString("token", "");
        user_id = getSharedPreferences().getString("user_id", "");
        logbookInfo = ((LogbookEntry) getActivity()).getLogBookinfo();

        driverOut = (TextInputLayout) view.findViewById(R.id.driver_out);
        driverIn = (ConcordEdittext) view.findViewById(R.id.driver_in);
        helperOut = (TextInputLayout) view.findViewById(R.id.helper_out);
        helperIn = (ConcordEdittext) view.findViewById(R.id.helper_in);
        locationOut = (TextInputLayout) view.findViewById(R.id.location_out);
        locationIn = (ConcordEdittext) view.findViewById(R.id.location_in);
        issueFuelOut = (TextInputLayout) view.findViewById(R.id.issue_fuel_out);
        issueFuelIn = (ConcordEdittext) view.findViewById(R.id.issue_fuel_in);
        consumptionOut = (TextInputLayout) view.findViewById(R.id.consumption_out);
        consumptionIn = (ConcordEdittext) view.findViewById(R.id.consumption_in);
        averageOut = (TextInputLayout) view.findViewById(R.id.average_out);
        averageIn = (ConcordEdittext) view.findViewById(R.id.average_in);
        work_type = (ConcordEdittext) view.findViewById(R.id.work_type);
        // Tapping the field opens the picker instead of editing text. The extras give the endpoint
        // and params, the JSON keys that hold the id and the display name, that a single choice is
        // wanted, and the title.
        driverIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token", token);
                params.put("flag", "DO");
                intent.putExtra("api", main_url + "/app/api.php?s=get_driver");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "employee_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "employee_name");
                intent.putExtra("title", "Select Driver");
                // The DRIVER request code routes the reply to the first branch of
                // onActivityResult.
                startActivityForResult(intent, DRIVER);

            }
        });


        // Uses the same endpoint as the driver picker. Only the flag param ("HC" instead of "DO"),
        // the title and the request code differ.
        helperIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token", token);
                params.put("flag", "HC");
                intent.putExtra("api", main_url + "/app/api.php?s=get_driver");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "employee_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "employee_name");
                intent.putExtra("title", "Select Helper/Cleaner");
                startActivityForResult(intent, HELPER);

            }
        });

        // Adds for=Location to the query and names location_id/location_name as the id and name
        // keys, which must match the keys onActivityResult reads back.
        locationIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token", token);
                params.put("flag", "Location");
                intent.putExtra("api", main_url + "/app/api.php?s=get_driver&for=Location");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "location_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "location_name");
                intent.putExtra("title", "Location");
                startActivityForResult(intent, LOCATION);

            }
        });

        // Seeds every key of this step with "0" so they exist even if nothing is picked. This runs
        // each time the views are bound; driver, helper and location ids already picked are kept.
        try {

            if (!logbookInfo.has("driver_operator_name")) logbookInfo.put("driver_operator_name", "0");
            if (!logbookInfo.has("helper_cleaner")) logbookInfo.put("helper_cleaner", "0");
            if (!logbookInfo.has("vehicle_location_id")) logbookInfo.put("vehicle_location_id", "0");
            logbookInfo.put("uptodtfuel", "0");
            logbookInfo.put("uptodtconsuption", "0");
            logbookInfo.put("uptodtavg", "0");
            logbookInfo.put("txtworktype", "0");

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    private ConcordEdittext work_type;
    /**
     * Request codes passed to startActivityForResult; each picker reply is matched back to its
     * field by these values, so they must stay distinct.
     */
    private static final int DRIVER = 100;
    private static final int HELPER = 200;
    private static final int LOCATION = 300;

    public static FourthStepLogbook newInstance() {
        return new FourthStepLogbook();

    }

    /**
     * Writes into the JSON passed in, not into the logbookInfo field, and does nothing for null.
     * Only the literal text "null" becomes "0"; a blank field is stored as "" under work_type.
     */
    public void goForward(JSONObject logbookInfo) {
        if (logbookInfo != null) {

            try {
                logbookInfo.put("work_type", "null".equals(work_type.getText().toString()) ? "0" : work_type.getText().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for an OK result with the matching code; a cancelled picker or a null Intent
        // leaves both the field and the stored id unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == DRIVER) {
            try {
                if (data != null) {
                    // The selection arrives as a JSON string in the jsonObject extra; a missing
                    // employee_name or employee_id key throws JSONException, which is logged and
                    // ends this branch.
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                    driverIn.setText(jsonObject.getString("employee_name"));
                    logbookInfo.put("driver_operator_name", jsonObject.getString("employee_id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Same flow as the driver branch, storing the chosen employee id under helper_cleaner.
        if (resultCode == Activity.RESULT_OK && requestCode == HELPER) {
            try {
                if (data != null) {
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                    helperIn.setText(jsonObject.getString("employee_name"));
                    logbookInfo.put("helper_cleaner", jsonObject.getString("employee_id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Location replies carry location_name and location_id, and the id is stored as
        // vehicle_location_id.
        if (resultCode == Activity.RESULT_OK && requestCode == LOCATION) {
            try {
                if (data != null) {
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                    locationIn.setText(jsonObject.getString("location_name"));
                    logbookInfo.put("vehicle_location_id", jsonObject.getString("location_id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
