/*
 * Creates a muster employee category (a team) under a chosen leader and hands the saved record
 * back to the screen that opened it. Two pickers are opened through CommonSelectedList for a
 * result: first a contractor, then a leader listed for that contractor. onActivityResult keeps
 * contractor_id and leader_id in step and clears the leader whenever the contractor changes. The
 * bottom bar posts the form to the add endpoint, and a "done" reply is returned through setResult
 * before the screen closes. Credentials and the base URL are read from shared preferences when the
 * views are bound.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.snackbar.Snackbar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMusterCategory extends CommonBaseActivity {
    private static final String TAG = "AddMusterCategory";
    /**
     * Request codes that tell onActivityResult which picker a result came from; they only need to
     * differ from each other.
     */
    private static final int LEADER = 200;
    private static final int CONTRACTOR = 100;
    private ConcordEdittext contractorIn;
    private ConcordEdittext leaderIn;
    private ConcordEdittext teamNameIn;
    private ConcordEdittext teamRateIn;
    private ConcordEdittext workingHoursIn;
    private ConcordEdittext productionUnitIn;
    MaterialRippleLayout bottomBar;
    private String user_id;
    private String token;
    private String main_url;
    private String api;
    private String leader_id;
    /**
     * Starts as "0" so the leader picker refuses to open until a contractor has been returned.
     */
    private String contractor_id="0";

    /**
     * Binds the views, loads credentials and wires the three click handlers. It must run after
     * setContentView, since findViewById only finds views in the inflated layout.
     */
    private void findViews() {
        contractorIn = findViewById(R.id.contractor_in);
        leaderIn = findViewById(R.id.leader_in);
        teamNameIn = findViewById(R.id.team_name_in);
        teamRateIn = findViewById(R.id.team_rate_in);
        workingHoursIn = findViewById(R.id.working_hours_in);
        productionUnitIn = findViewById(R.id.production_unit_in);
        bottomBar = findViewById(R.id.bottombar);
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id","0");
        // The save endpoint is fixed once here; each picker handler builds its own list URL from
        // the same main_url.
        api= main_url+ "/app/api.php?s=add_muster_emp_cat";
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             addCategory();
            }
        });
        contractorIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is given the list endpoint, the params to send, the JSON keys that
                // hold the id and display name, and single-select mode. onActivityResult reads the
                // choice back from the emp_cat_id and emp_cat_name extras.
                Intent inFilterList = new Intent(AddMusterCategory.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token", token);
                inFilterList.putExtra("params", params);
                inFilterList.putExtra("add_activity", "AddContractorDialogActivity");
                String api = main_url + "/app/api.php?s=muster_contractor_list";
                inFilterList.putExtra("api", api);
                inFilterList.putExtra("id_key", "emp_cat_id");
                inFilterList.putExtra("ismulti", false);
                inFilterList.putExtra("id_name", "emp_cat_name");
                inFilterList.putExtra("title", "Select Contractor");
                startActivityForResult(inFilterList, CONTRACTOR);
            }
        });
        leaderIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null, empty and the initial "0" all count as no contractor chosen yet.
                if (contractor_id==null|| TextUtils.isEmpty(contractor_id)|| contractor_id.equalsIgnoreCase("0")){
                    Snackbar.make(findViewById(android.R.id.content),"Please select Contractor first",Snackbar.LENGTH_SHORT).show();
                    return;
                }
                Intent inFilterList = new Intent(AddMusterCategory.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token", token);
                // The chosen contractor is sent as the parent, so the leader list request is
                // scoped to that contractor.
                params.put("emp_cat_parent",contractor_id);
                inFilterList.putExtra("params", params);
                inFilterList.putExtra("add_activity", "AddLeaderDialogActivity");
                String api = main_url + "/app/api.php?s=muster_leader_list";
                inFilterList.putExtra("api", api);
                inFilterList.putExtra("id_key", "emp_cat_id");
                inFilterList.putExtra("ismulti", false);
                inFilterList.putExtra("id_name", "emp_cat_name");
                inFilterList.putExtra("title", "Select Leader");
                startActivityForResult(inFilterList, LEADER);
            }
        });
    }

    /**
     * Checks that a leader is set, then sends the form as a POST through the app-wide Volley
     * queue. On a "done" reply it returns the first saved record to the caller. The text fields
     * are sent as typed, with no checks of their own here.
     */
    private void addCategory(){
        // leader_id is null until a leader is chosen and "0" right after the contractor changes.
        if (leader_id==null|| TextUtils.isEmpty(leader_id)|| leader_id.equalsIgnoreCase("0")){
            Snackbar.make(findViewById(android.R.id.content),"Please select Leader first",Snackbar.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id",user_id);
        params.put("token",token);
        params.put("emp_cat_name",teamNameIn.getText().toString());
        params.put("emp_work_hours",workingHoursIn.getText().toString());
        params.put("emp_prdctn_unit",productionUnitIn.getText().toString());
        // The new category's parent is the leader, not the contractor; the contractor only narrows
        // which leaders can be picked.
        params.put("emp_cat_parent",leader_id);
        params.put("rate_cat",teamRateIn.getText().toString());
        params.put("status","S");
        // The dialog is closed on every path below: success, a JSON failure and a network error.
        showProgressDialog("Please wait..Saving data");

        ConcordNetworkRequests syncNetworkRequest=new ConcordNetworkRequests(Request.Method.POST, api, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject reply = new JSONObject(response);
                    // Only a case-insensitive "done" closes the screen; any other res_msg leaves
                    // the form open with the dialog already dismissed.
                    if (reply.getString("res_msg").equalsIgnoreCase("done")) {
                        Intent out=new Intent();
                        // A reply whose records array is missing or empty throws JSONException
                        // here; the catch below handles it and the screen stays open.
                        out.putExtra("emp_cat_name",reply.getJSONArray("records").getJSONObject(0).getString("emp_cat_name"));
                        out.putExtra("emp_cat_id",reply.getJSONArray("records").getJSONObject(0).getString("emp_cat_id"));
                        // Concatenating with "" turns the record into its JSON text, so the caller
                        // gets the whole row as one string extra.
                        out.putExtra("jsonObject",reply.getJSONArray("records").getJSONObject(0)+"");
                        setResult(RESULT_OK,out);
                        finish();
                    }
                } catch (JSONException e) {
                    cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    cancelProgressDialog();
                    // A network failure only closes the dialog and reports the error text; the
                    // form stays filled for another try.
                    sendErrorReportToServer("common",error.toString());
                }
        });
        syncNetworkRequest.setmParams(params);

        // The tag lets this screen's pending requests be picked out of the shared queue, for
        // example with Volley's cancelAll.
        syncNetworkRequest.setTag(TAG);
        MyApplicationClass.getInstance().getRequestQueue().add(syncNetworkRequest);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_muster_category);
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result with no data, changes nothing.
        if (resultCode==RESULT_OK && data!=null){
            if (requestCode==CONTRACTOR) {
                contractorIn.setText(data.getStringExtra("emp_cat_name"));
                contractor_id = data.getStringExtra("emp_cat_id");
                // A new contractor invalidates any earlier leader. The id is reset to "0", which
                // addCategory rejects, and the field is cleared.
                leader_id="0";
                leaderIn.setText("");
            }if (requestCode==LEADER) {
                leaderIn.setText(data.getStringExtra("emp_cat_name"));
                leader_id = data.getStringExtra("emp_cat_id");
            }
        }
    }
}
