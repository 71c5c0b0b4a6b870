/*
 * Builds and holds the issue form for one item whose id comes from shared preferences under
 * "diesel_item_id". findViews seeds the JSONObject formData with defaults, binds the widgets and
 * installs listeners that write each selection into formData. It then calls getItemInfo, whose
 * POST response supplies the unit list and available stock; setUnitSpinner then replays formData
 * into the widgets. The vehicle/party field opens a picker activity whose choice returns through
 * onActivityResult. goForward copies the typed values into the same formData and returns it, so
 * formData is the state shared by listeners, network callback and caller.
 */
package com.melrarix.concorderp.fragments.material_issue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DieselPageMaterialIssue extends BaseCommonFragment {
    public String token;
    public String user_id;
    public String main_url;
    TextView availableBalanceText;
    private final int ITEM_GROUP = 100;
    private final int ITEM_NAME = 200;
    /**
     * Request code for the vehicle/party picker; the click listener starts the picker with it and
     * onActivityResult matches on it.
     */
    private final int MACHINE = 300;
    private ConcordEdittext itemGroupIn, itemNameIn, rateIn, remark, requestQuantityIn, issueQuantityIn, weightQuantityIn, issueToTextIn, vehiclePartyIn;
    private TextInputLayout itemGroupOut, itemNameOut, rateOut, requestQuantityOut, issueQuantityOut, weightQuantityOut, issueToTextOut, vehiclePartyOut;
    private RadioButton vehicle, party, other;
    private AppCompatSpinner issueQuantityUnit, weightQuantityUnit;
    private RadioGroup rdgReqPriority;
    ArrayList<String> unitNames;
    private SwitchCompat swtch;
    private String item_group_id;
    /**
     * Starts as "0" and is replaced in findViews from shared preferences before getItemInfo uses
     * it in both the URL and the POST body.
     */
    private String item_id = "0";

    public SharedPreferences sharedPreferences;
    /**
     * Form state keyed by API field names (req_qty, mr_qty, rate, weight, issto, machine_id,
     * unit_id, isreturnable and so on); goForward returns this instance itself, so later edits
     * here are visible to whoever holds it.
     */
    JSONObject formData;
    /**
     * Assigned only when getItemInfo succeeds; both spinner listeners index it by the selected
     * position, which lines up because unitNames is filled from it in the same order.
     */
    private JSONArray unit_jsonarray;
    private boolean form_enabled;
    LinearLayout fillDetailsLayout;
    private ScrollView scrollview;
    String mode = "add";
    String logTag = DieselPageMaterialIssue.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.dieselpage_material_issue;
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        findViews(rootView);
    }

    private void findViews(View view) {
        // formData is recreated here with every key the other methods read as a default, so
        // goForward and setUnitSpinner find values even when the user touches nothing.
        formData = new JSONObject();
        // Falls back to "0" when no item id has been stored.
        item_id = getSharedPreferences().getString("diesel_item_id", "0");
        try {
            formData.put("req_qty", "0");
            formData.put("item_id", item_id);
            formData.put("mr_qty", "0");
            formData.put("rate", "0");
            formData.put("weight", "0");
            formData.put("machine_id","0");
            // The default is OTHER, but a successful getItemInfo switches it to VEH before
            // setUnitSpinner runs.
            formData.put("issto", "OTHER");
            formData.put("issto_other", "");
            formData.put("isreturnable", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        unitNames = new ArrayList<>();
        fillDetailsLayout = (LinearLayout) view.findViewById(R.id.fill_details_linearlayout);
        itemGroupOut = (TextInputLayout) view.findViewById(R.id.item_group_out);
        itemGroupIn = (ConcordEdittext) view.findViewById(R.id.item_group_in);
        remark = (ConcordEdittext) view.findViewById(R.id.remark);
        itemNameOut = (TextInputLayout) view.findViewById(R.id.item_name_out);
        itemNameIn = (ConcordEdittext) view.findViewById(R.id.item_name_in);
        swtch = (SwitchCompat) view.findViewById(R.id.swtch);
        rdgReqPriority = (RadioGroup) view.findViewById(R.id.rdg_req_priority);
        vehiclePartyOut = (TextInputLayout) view.findViewById(R.id.vehicle_party_out);
        vehiclePartyIn = (ConcordEdittext) view.findViewById(R.id.vehicle_party_in);
        issueToTextOut = (TextInputLayout) view.findViewById(R.id.issue_to_text_out);
        issueToTextIn = (ConcordEdittext) view.findViewById(R.id.issue_to_text_in);
        requestQuantityOut = (TextInputLayout) view.findViewById(R.id.request_quantity_out);
        requestQuantityIn = (ConcordEdittext) view.findViewById(R.id.request_quantity_in);
        issueQuantityOut = (TextInputLayout) view.findViewById(R.id.issue_quantity_out);
        issueQuantityIn = (ConcordEdittext) view.findViewById(R.id.issue_quantity_in);
        issueQuantityUnit = (AppCompatSpinner) view.findViewById(R.id.issue_quantity_unit);
        rateOut = (TextInputLayout) view.findViewById(R.id.rate_out);
        rateIn = (ConcordEdittext) view.findViewById(R.id.rate_in);
        availableBalanceText = (TextView) view.findViewById(R.id.available_balance);
        weightQuantityOut = (TextInputLayout) view.findViewById(R.id.weight_quantity_out);
        weightQuantityIn = (ConcordEdittext) view.findViewById(R.id.weight_quantity_in);
        weightQuantityUnit = (AppCompatSpinner) view.findViewById(R.id.weight_quantity_unit);
        scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        // The spinner's adapter is built from unitNames, whose order matches unit_jsonarray, so
        // position 1 here means the second unit object and its munit_id and munit_name.
        issueQuantityUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    formData.put("unit_id", unit_jsonarray.getJSONObject(position).getString("munit_id"));
                    formData.put("unit_name", unit_jsonarray.getJSONObject(position).getString("munit_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Same mapping as the issue-quantity spinner, but stored under the "_wt" keys so the
        // weight unit can differ from the quantity unit.
        weightQuantityUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    formData.put("unit_id_wt", unit_jsonarray.getJSONObject(position).getString("munit_id"));
                    formData.put("unit_name_wt", unit_jsonarray.getJSONObject(position).getString("munit_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        vehiclePartyIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                // The user and token are passed as a raw HashMap extra so the picker can
                // authenticate its own request.
                HashMap commonParams = new HashMap();
                commonParams.put("user_id", getUser_id());
                commonParams.put("token", getToken());
                // The picker's API and the id/name keys it returns depend on the selected radio
                // button, and onActivityResult reads the same keys back: "id"/"name" for a
                // vehicle, "account_id"/"account_name" for a party.
                if(rdgReqPriority.getCheckedRadioButtonId() == R.id.vehicle) {
                    intent.putExtra("id_key", "id");
                    intent.putExtra("id_name", "name");
                    intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_machine");
                } else if(rdgReqPriority.getCheckedRadioButtonId() == R.id.party) {

                    intent.putExtra("id_key", "account_id");
                    intent.putExtra("id_name", "account_name");
                    intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_account");
                }
                intent.putExtra("params", commonParams);
                intent.putExtra("ismulti", false);
                intent.putExtra("title", "Select Vehicle/Party/Employee");
                startActivityForResult(intent, MACHINE);
            }
        });

        // Each branch clears any earlier vehicle or party choice (vehicleid, machine_id, to and
        // the visible text) so an id picked under one type never survives a switch to another.
        // Vehicle and party show the picker field and hide the free-text field; other does the
        // reverse.
        rdgReqPriority.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.vehicle:
                        try {
                            formData.put("issto","VEH");
                            formData.put("vehicleid","0");
                            formData.put("machine_id","0");
                            formData.put("to","");
                            vehiclePartyIn.setText("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                        if(vehiclePartyOut.getVisibility() == View.GONE) {
                            vehiclePartyOut.setVisibility(View.VISIBLE);
                        }
                        if(issueToTextOut.getVisibility() == View.VISIBLE) {
                            issueToTextOut.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.party:
                        try {
                            formData.put("issto","PARTY");
                            formData.put("vehicleid","0");
                            formData.put("machine_id","0");
                            formData.put("to","");
                            vehiclePartyIn.setText("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(vehiclePartyOut.getVisibility() == View.GONE) {
                            vehiclePartyOut.setVisibility(View.VISIBLE);
                        }
                        if(issueToTextOut.getVisibility() == View.VISIBLE) {
                            issueToTextOut.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.other:
                        vehiclePartyIn.setText("");
                        try {
                            formData.put("issto","OTHER");
                            formData.put("vehicleid","0");
                            formData.put("to","");
                            vehiclePartyIn.setText("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            formData.put("machine_id","0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(vehiclePartyOut.getVisibility() == View.VISIBLE) {
                            vehiclePartyOut.setVisibility(View.GONE);
                        }
                        if(issueToTextOut.getVisibility() == View.GONE) {
                            issueToTextOut.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
        // Stored as the strings "1" and "0", matching what setUnitSpinner reads back to set the
        // switch.
        swtch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    formData.put("isreturnable",isChecked?"1":"0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Called last so that the radio listener already exists when setUnitSpinner calls check(),
        // which fires that listener.
        getItemInfo();
    }


    /**
     * Reads the widgets into formData and returns it. Blank quantity fields become "0": request
     * "", issue "5", weight "" gives req_qty "0", mr_qty "5", weight "0". Rate and remark are
     * copied as typed, even when empty. JSON errors are only printed, so a partly updated formData
     * is still returned.
     */
    public JSONObject goForward() {

        try {
            if (!TextUtils.isEmpty(requestQuantityIn.getText().toString())) {
                formData.put("req_qty", requestQuantityIn.getText().toString());
            } else {
                formData.put("req_qty","0");
            }
            if (!TextUtils.isEmpty(requestQuantityIn.getText().toString())) {
                formData.put("req_qty", requestQuantityIn.getText().toString());
            } else {
                formData.put("req_qty","0");
            }
            if (!TextUtils.isEmpty(issueQuantityIn.getText().toString())) {
                formData.put("mr_qty", issueQuantityIn.getText().toString());
            } else {
                formData.put("mr_qty","0");
            }
            if (!TextUtils.isEmpty(weightQuantityIn.getText().toString())) {
                formData.put("weight", weightQuantityIn.getText().toString());
            } else  {
                formData.put("weight","0");
            }
            formData.put("rate", rateIn.getText().toString());
            formData.put("remark", remark.getText().toString());
            // Free-text recipient is taken only for OTHER; for vehicle or party the recipient is
            // machine_id and "to", set by onActivityResult.
            if(rdgReqPriority.getCheckedRadioButtonId() == R.id.other) {
                formData.put("issto_other", issueToTextIn.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return formData;
    }


    /**
     * POSTs to the item-info endpoint with item_id in both the query string and the body. On
     * res_code "1" it loads the units and available stock, then calls setUnitSpinner. On "0" it
     * shows the server message. On "3" it also broadcasts ACTION_SESSION_EXPIRED and opens
     * EnterCpin. Any other code only dismisses the progress dialog.
     */
    private void getItemInfo() {
        showProgressDialog();
        String api_url = getMain_url() + "/app/api.php?s=app_fill_item_info&item_id="+item_id;

        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST,
                api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing so the dialog closes on every res_code; the catch
                    // block dismisses it again for a parse failure.
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_message = jsonObject.getString("res_msg");
                    if (res_code.equals("1")) {
                        JSONObject data_first_index = jsonObject.getJSONArray("data")
                                .getJSONObject(0);
                        unit_jsonarray = data_first_index.getJSONArray("units");
                        // Switching to VEH here makes setUnitSpinner check the vehicle button, so
                        // the form opens in vehicle mode.
                        formData.put("issto", "VEH");
                        // Shows formData's rate, which is still the seeded "0" unless something
                        // wrote it earlier.
                        rateIn.setText(formData.getString("rate"));
                        // Every unit name is appended to unitNames in array order. The unit whose
                        // munit_id matches the item's own munit_id (compared ignoring case) labels
                        // the available balance, which is stock_site passed through
                        // GeneralUtility.trimTrailingZeroes and followed by that unit's name.
                        for (int index = 0; index < unit_jsonarray.length(); index++) {
                            if(data_first_index.getString("munit_id")
                                    .equalsIgnoreCase(unit_jsonarray.getJSONObject(index)
                                            .getString("munit_id"))) {
                                availableBalanceText.setText(getString(R.string.available_balance)+" "+ GeneralUtility.trimTrailingZeroes(data_first_index.getString("stock_site"))+ " " + unit_jsonarray.getJSONObject(index).getString("munit_name"));
                            }
                            unitNames.add(unit_jsonarray.getJSONObject(index)
                                    .getString("munit_name"));
                        }
                        setUnitSpinner();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(mContext, res_message, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(mContext, res_message, Toast.LENGTH_SHORT).show();
                        Intent sessionExpiredIntent = new Intent("ACTION_SESSION_EXPIRED");
                        mContext.sendBroadcast(sessionExpiredIntent);
                        Intent i = new Intent(mContext, EnterCpin.class);
                        startActivity(i);
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDialog();
                Toast.makeText(mContext, volleyError.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                params.put("item_id", item_id);
                return GeneralUtility.filterParams(params);

            }
        };
        request.setTag(logTag);
        // 30000 ms timeout and one retry; Volley grows the timeout by the backoff multiplier, so
        // the retry waits 30000 + 30000 × 1.0 = 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                (float) 1.0));
        requestQueue.add(request);
    }

    /**
     * Both spinners share one adapter over unitNames, then formData is replayed into the widgets.
     * rdgReqPriority.check fires the radio listener first, which writes "to" as "" and clears the
     * field, so getString("to") finds a key. For example, issto "VEH" checks vehicle and leaves
     * the vehicle field empty.
     */
    private void setUnitSpinner() {
        ArrayAdapter adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, unitNames);
        issueQuantityUnit.setAdapter(adapter);
        weightQuantityUnit.setAdapter(adapter);

        try {
            // Only "1" (in any case) turns the switch on; any other value turns it off.
            swtch.setChecked(formData.getString("isreturnable").equalsIgnoreCase("1") ? true : false);
            switch (formData.getString("issto")) {
                case "VEH":
                    rdgReqPriority.check(R.id.vehicle);
                    vehiclePartyIn.setText(formData.getString("to"));
                    break;
                case "PARTY":
                    rdgReqPriority.check(R.id.party);
                    vehiclePartyIn.setText(formData.getString("to"));
                    break;
                case "OTHER":
                    rdgReqPriority.check(R.id.other);
                    issueToTextIn.setText(formData.getString("issto_other"));
                    break;
            }
            requestQuantityIn.setText(formData.getString("req_qty"));
            issueQuantityIn.setText(formData.getString("mr_qty"));
            rateIn.setText(formData.getString("rate"));
            weightQuantityIn.setText(formData.getString("weight"));
            remark.setText(formData.getString("remark"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only a RESULT_OK return from the MACHINE picker. A vehicle choice stores
     * "id"/"name"; any other selection stores "account_id"/"account_name". Either way the id goes
     * into machine_id and the display name into "to" and the visible field. The broad catch also
     * covers a null result Intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // formData exists only after findViews, so a result arriving before the views are
            // bound is ignored.
            if (formData != null) {
                switch (requestCode) {
                    case MACHINE:
                        try {
                            // The free-text recipient is cleared because a picked vehicle or party
                            // replaces it.
                            issueToTextIn.setText("");
                            if(rdgReqPriority.getCheckedRadioButtonId() == R.id.vehicle) {
                                formData.put("machine_id", data.getStringExtra("id"));
                                formData.put("to",data.getStringExtra("name"));
                                vehiclePartyIn.setText(data.getStringExtra("name"));
                            } else {
                                formData.put("machine_id", data.getStringExtra("account_id"));
                                formData.put("to",data.getStringExtra("account_name"));
                                vehiclePartyIn.setText(data.getStringExtra("account_name"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }
}
