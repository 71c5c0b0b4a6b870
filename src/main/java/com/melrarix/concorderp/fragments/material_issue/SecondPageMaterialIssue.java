/*
 * Collects the transport details of a material issue: loaded-via, transporter, driver, vehicle,
 * manual slip number and reference. Tapping a selectable field or search icon opens the shared
 * CommonSelectedList picker with a server endpoint, the user's credentials and the item key names.
 * onActivityResult writes the chosen name into the field, clears its error and pushes the chosen
 * id to the host MaterialIssueActivity. goForward later copies four fields' text onto the host.
 * Every write casts getActivity(), so the host must be a MaterialIssueActivity.
 */
package com.melrarix.concorderp.fragments.material_issue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.MaterialIssueActivity;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondPageMaterialIssue extends BaseCommonFragment {

    /**
     * Request codes that tell onActivityResult which picker returned. They must stay distinct
     * because they are case labels in one switch.
     */
    private final int LOADED_VIA = 100;
    private final int TRANSPORTER = 200;
    private final int DRIVER = 300;
    private final int VEHICLE = 400;
    private TextInputLayout loaded_via_out, transporterOut, driverNameOut, vehicleNumOut, manualslipNumOut, referanceOut;
    private ConcordEdittext loaded_via_in, transporterIn, driverNameIn, vehicleNumIn, manualslipNumIn, referanceIn;
    private ImageView searchDriverName,searchVehicleNumber;
    /**
     * Captured in onAttach, which runs before the views and listeners exist, so every picker
     * intent can use it.
     */
    Context context;
    @Override
    protected int getLayoutId() {
        return R.layout.secondpagematerialissue2;
    }

    @Override
    protected void onContentReady(View v, Bundle s) {
        // Views and click listeners are bound again each time the fragment's content is created.
        findViews(v);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }
    private void findViews(View v) {

        vehicleNumOut = v.findViewById(R.id.vehicle_num_out);
        vehicleNumIn = v.findViewById(R.id.vehicle_num_in);
        searchVehicleNumber = v.findViewById(R.id.search_vehicle_number);
        driverNameOut = v.findViewById(R.id.driver_name_out);
        driverNameIn = v.findViewById(R.id.driver_name_in);
        searchDriverName = v.findViewById(R.id.search_driver_name);
        loaded_via_out = v.findViewById(R.id.loaded_via_out);
        loaded_via_in = v.findViewById(R.id.loaded_via_in);
        transporterOut = v.findViewById(R.id.transporter_out);
        transporterIn = v.findViewById(R.id.transporter_in);

        manualslipNumOut = v.findViewById(R.id.manualslip_num_out);
        manualslipNumIn = v.findViewById(R.id.manualslip_num_in);
        referanceOut = v.findViewById(R.id.referance_out);
        referanceIn = v.findViewById(R.id.referance_in);


        // Loaded Via reuses the transporter endpoint, so its list holds the same parties as the
        // transporter picker. The picked entry later decides whether the load is self or party.
        loaded_via_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommonSelectedList.class);

                HashMap<String, Object> params = new HashMap<>();
                // Credentials travel as a HashMap in the "params" extra, which works because
                // HashMap is Serializable.
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_spinner&for=Transporter");
                // extra "Self" entry offered on top of the transporter list
                try {
                    // The literal is parsed and then re-serialised, so the extra carries compact
                    // JSON. If parsing ever failed, the extra would be left out and the picker
                    // would open without the Self entry.
                    intent.putExtra("jsonObject", new JSONObject(" {\n" +
                            "            \"name\": \"Self\",\n" +
                            "            \"id\": 0\n" +
                            "        }").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("params", params);
                // id_key and id_name tell the picker which field of each list item is the id and
                // which is the display text.
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Loaded Via");
                // Started from the fragment rather than the activity, so the result comes back to
                // this fragment's onActivityResult under LOADED_VIA.
                startActivityForResult(intent, LOADED_VIA);
            }
        });

        transporterIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommonSelectedList.class);

                HashMap<String, Object> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_spinner&for=Transporter");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Transporter");
                startActivityForResult(intent, TRANSPORTER);
            }
        });


        searchVehicleNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommonSelectedList.class);

                HashMap<String, Object> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                // Vehicle choices come from the machine endpoint, not from a vehicle-specific one.
                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_machine");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Vehicle Number");
                startActivityForResult(intent, VEHICLE);
            }
        });


        // Driver and vehicle pickers open from the search icons beside the fields, not from the
        // text fields themselves.
        searchDriverName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommonSelectedList.class);

                HashMap<String, Object> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                // Driver items use employee_id and employee_name as their keys, unlike the other
                // three pickers, which use id and name.
                intent.putExtra("api", getMain_url() + "/app/api.php?s=get_driver&flag=DO");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "employee_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "employee_name");
                intent.putExtra("title", "Select Driver Name");
                startActivityForResult(intent, DRIVER);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, leaves both the field and the host values as they
        // were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case TRANSPORTER:
                    // Clearing the error text and then disabling the error removes any validation
                    // message shown for this field before the pick.
                    transporterOut.setError(null);
                    transporterOut.setErrorEnabled(false);
                    transporterIn.setText(data.getStringExtra("name"));
                    ((MaterialIssueActivity)getActivity()).setTransporter_acc_id(data.getStringExtra("id"));

                    break;
                case LOADED_VIA:
                    loaded_via_out.setError(null);
                    loaded_via_out.setErrorEnabled(false);
                    loaded_via_in.setText(data.getStringExtra("name"));
                    // The mode is decided from the displayed name, not the id. A name equal to
                    // "self" in any case stores party id "0" and mode "S". Anything else stores
                    // the returned id and mode "P": picking a party with id "12" gives "12" and
                    // "P".
                    if(loaded_via_in.getText().toString().equalsIgnoreCase("self")){
                        ((MaterialIssueActivity)getActivity()).setLoaded_party_id("0");
                        ((MaterialIssueActivity)getActivity()).setLoaded_via("S");
                    }else{
                        ((MaterialIssueActivity)getActivity()).setLoaded_party_id(data.getStringExtra("id"));
                        ((MaterialIssueActivity)getActivity()).setLoaded_via("P");
                    }

                    break;
                case DRIVER:
                    driverNameOut.setError(null);
                    driverNameOut.setErrorEnabled(false);
                    // The name goes into the field and the returned id goes to the host as the
                    // driver value.
                    driverNameIn.setText(data.getStringExtra("name"));
                    ((MaterialIssueActivity)getActivity()).setTxtcarveh_driver(data.getStringExtra("id"));
                    break;
                case VEHICLE:
                    vehicleNumOut.setError(null);
                    vehicleNumOut.setErrorEnabled(false);
                    // The vehicle follows the same pattern: name shown in the field, id sent to
                    // the host.
                    vehicleNumIn.setText(data.getStringExtra("name"));
                    ((MaterialIssueActivity)getActivity()).setTxtvehicleno(data.getStringExtra("id"));
                    break;
            }
        }
    }

    /**
     * Sends the displayed text, not picker ids. The vehicle and driver values set from ids in
     * onActivityResult are therefore replaced by the names shown in the fields. Loaded-via and
     * transporter values stay as the picks left them.
     */
    public void goForward(){

        ((MaterialIssueActivity)getActivity()).setTxtvehicleno(vehicleNumIn.getText().toString());

        ((MaterialIssueActivity)getActivity()).setTxtcarveh_driver(driverNameIn.getText().toString());

        ((MaterialIssueActivity)getActivity()).setManualslipno(manualslipNumIn.getText().toString());

        ((MaterialIssueActivity)getActivity()).setE_value1(referanceIn.getText().toString());
    }
}
