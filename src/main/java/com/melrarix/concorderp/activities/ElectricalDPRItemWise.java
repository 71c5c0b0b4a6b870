/*
 * Collects one item's daily progress entry for an electrical job: the estimate quantity, a
 * Planning or Working quantity and amount, an optional labour type with count, rate and computed
 * amount, and a remark. Setup reads the item, unit and a shared request map from the launching
 * intent, fills in today's date and stamps a dprdate on a single JSON record. On Next, the fields
 * are validated and blank or literal "null" values become "0". The record is then wrapped in a
 * list and stored as jsondata in the request map. A POST to get_dpr_item decides by its res_code
 * whether to open the DPR entry container, the transport entry screen or the PIN screen for an
 * expired session.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.snackbar.Snackbar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own Next button click through the View.OnClickListener it implements, while the back
 * icon, radio groups and labour fields use anonymous listeners wired in findViews.
 */
public class ElectricalDPRItemWise extends CommonBaseActivity implements View.OnClickListener {
    private MaterialRippleLayout backicon;
    private TextView title;
    private ConcordEdittext remark, dateIn, work_qty, work_amount;
    private RadioButton planning, working;
    private ConcordEdittext selectedItem, selectedUnit, estimateQty, quantity, amount;
    private ConcordEdittext totalteamleader, rateteamleader, amountteamleader, partQty, partRate;
    private RadioGroup radiogroup, radiogroupLabour;
    private ImageView filter;
    private TextView nextBtn;
    private RelativeLayout toolbar;
    /**
     * Request parameters received from the previous screen. onClick adds remark and jsondata, the
     * "0" response branch adds token and user_id, and the map is forwarded in the next intent.
     */
    HashMap<String, String> params;
    String itemName, itemId, mainUrl;
    private String unit_id, unit_name, unit_rate;
    String userId, token;
    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    /**
     * HH is the 24-hour field, so the pattern needs no AM/PM marker.
     */
    DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Either "Planning" or "Working", set from the first radio group's checked label and written
     * into the record as status.
     */
    String dprStatus;
    LinearLayout planLayout, workLayout;
    /**
     * The one JSON record for this item. It is created once and then filled in place, so each Next
     * click overwrites its keys instead of building a new record.
     */
    JSONObject dprJson;
    String selectedUnitText;
    String workQtyValue = null;
    String workAmountValue = null;
    String planQtyValue = null;
    String planAmountValue = null;
    String teamLeaderTotal = null;
    String teamLeaderRate = null;
    String teamLeaderAmount = null;
    /**
     * Set to the literal text "null" in findViews until a labour radio button is chosen.
     */
    String labourType = null;
    String estimateQtyValue;
    /**
     * Wraps dprJson so that jsondata serialises as a JSON array of one object.
     */
    ArrayList<JSONObject> jsonItems;
    String tag = getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electrical_dpritem_wise);
        // All view lookup, intent parsing and listener wiring happens here, so it must run after
        // setContentView or the lookups would find no views.
        findViews();
    }

    private void findViews() {
        jsonItems = new ArrayList<>();
        // The server base URL, token and user id are read once here, though getParams re-reads the
        // token for every request.
        mainUrl = ((MyApplicationClass)getApplication()).getMain_url();
        token = getSharedPreferences().getString("token","");
        userId = ((MyApplicationClass)getApplication()).getUser_id();
        planLayout = (LinearLayout) findViewById(R.id.plan);
        workLayout = (LinearLayout) findViewById(R.id.work);
        backicon = (MaterialRippleLayout) findViewById(R.id.backicon);
        title = (TextView) findViewById(R.id.title);
        remark = (ConcordEdittext) findViewById(R.id.remark);
        dateIn = (ConcordEdittext) findViewById(R.id.date_in);
        work_qty = (ConcordEdittext) findViewById(R.id.work_qty);
        work_amount = (ConcordEdittext) findViewById(R.id.work_amount);
        selectedItem = (ConcordEdittext) findViewById(R.id.selected_item);
        selectedUnit = (ConcordEdittext) findViewById(R.id.selected_unit);
        estimateQty = (ConcordEdittext) findViewById(R.id.estimate_qty);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiogroupLabour = (RadioGroup) findViewById(R.id.radiogroupLabour);
        planning = (RadioButton) findViewById(R.id.planning);
        working = (RadioButton) findViewById(R.id.working);
        quantity = (ConcordEdittext) findViewById(R.id.quantity);
        amount = (ConcordEdittext) findViewById(R.id.amount);
        totalteamleader = (ConcordEdittext) findViewById(R.id.totalteamleader);
        rateteamleader = (ConcordEdittext) findViewById(R.id.rateteamleader);
        amountteamleader = (ConcordEdittext) findViewById(R.id.amountteamleader);
        nextBtn = (TextView) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Item details and the shared params map arrive only when the caller passes item_id.
        // Without it itemName stays null, and validateFields stops at the item check.
        if (getIntent().hasExtra("item_id")) {
            params = new HashMap<>();
            params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
            // The remark stored here is whatever the field holds at creation, and onClick replaces
            // it with the final text.
            params.put("remark", remark.getText().toString());
            itemName = getIntent().getStringExtra("item_name");
            itemId = getIntent().getStringExtra("item_id");
            unit_id = getIntent().getStringExtra("unit_id");
            unit_name = getIntent().getStringExtra("unit_name");
            unit_rate = getIntent().getStringExtra("unit_rate");
            selectedItem.setText(itemName);
            selectedUnit.setText(unit_name);
            System.out.println("Item--->" + params);

        }


        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button is matched by its displayed label, ignoring case, so the
                // layout's labels must stay Planning and Working for this to toggle anything.
                RadioButton radio_icon = (RadioButton) group.findViewById(checkedId);
                if (radio_icon.getText().toString().equalsIgnoreCase("Planning")) {
                    dprStatus = "Planning";
                    // Only one of the plan and work sections is shown at a time, and
                    // validateFields chooses which quantity and amount to require from that
                    // visibility.
                    planLayout.setVisibility(View.VISIBLE);
                    workLayout.setVisibility(View.GONE);
                }

                if (radio_icon.getText().toString().equalsIgnoreCase("Working")) {
                    dprStatus = "Working";
                    planLayout.setVisibility(View.GONE);
                    workLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // A literal string, not a null reference, marks that no labour type is chosen. onClick
        // calls methods on labourType, so it must hold a value before any click.
        labourType = "null";
        radiogroupLabour.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Labels other than Team Leader, Helper and Seater leave labourType unchanged.
                RadioButton radio_icon = (RadioButton) group.findViewById(checkedId);
                if (radio_icon.getText().toString().equalsIgnoreCase("Team Leader")) {
                    labourType = "Team Leader";
                }

                if (radio_icon.getText().toString().equalsIgnoreCase("Helper")) {
                    labourType = "Helper";
                }
                if (radio_icon.getText().toString().equalsIgnoreCase("Seater")) {
                    labourType = "Seater";
                }
            }
        });


        // The status is Planning when the user never changes the radio group.
        dprStatus = "Planning";

        final Date date = new Date();
        // The visible date uses SurveyEntry's formatter, while the record below uses
        // dateTimeFormat with seconds, so the two strings differ in layout.
        dateIn.setText(SurveyEntry.dateFormat.format(date));


        if (dprJson == null) {
            dprJson = new JSONObject();
        }
        try {
            System.out.println("Date  " + dateTimeFormat.format(date));
            // dprdate is stamped once at setup, so it records when the screen opened, not when
            // Next was pressed.
            dprJson.put("dprdate", dateTimeFormat.format(date));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Two watchers, one on each input, keep the labour amount equal to count times rate.
        totalteamleader.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank total, or the text "null", forgets the stored total and clears the rate
                // and amount fields. Clearing the rate fires its own watcher, which does nothing
                // for empty text.
                if (totalteamleader.getText().toString().equalsIgnoreCase("null") | TextUtils.isEmpty(totalteamleader.getText().toString())) {
                    teamLeaderTotal = null;
                    rateteamleader.setText("");
                    amountteamleader.setText("");
                } else {
                    teamLeaderTotal = totalteamleader.getText().toString();
                    String rateText = rateteamleader.getText().toString();
                    if (!rateText.equalsIgnoreCase("null") && !TextUtils.isEmpty(rateText)) {
                        // When both numbers are present the amount is refreshed here as well, so
                        // editing either field keeps it in step. A total of 4 with a rate of 500
                        // gives 2000.
                        amountteamleader.setText(String.valueOf(Integer.parseInt(teamLeaderTotal) * Integer.parseInt(rateText)));
                    }
                }
            }
        });


        rateteamleader.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!rateteamleader.getText().toString().equalsIgnoreCase("null") && !TextUtils.isEmpty(rateteamleader.getText().toString())) {
                    // The rate is stored as typed, and the amount below is only set while a total
                    // exists.
                    teamLeaderRate = rateteamleader.getText().toString();
                    // the amount can only be computed once a total has been entered
                    if (!TextUtils.isEmpty(teamLeaderTotal)) {
                        // Labour amount is the integer product of total and rate, for example 3 ×
                        // 450 = 1350. It is recomputed when the rate or the total changes.
                        int amount = (Integer.parseInt(teamLeaderTotal)) * Integer.parseInt(teamLeaderRate);
                        amountteamleader.setText(String.valueOf(amount));
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_btn) {
            // Every input is copied into a field before validation. getText().toString() yields an
            // empty string rather than null, so the later "null" checks only catch that literal
            // text.
            estimateQtyValue = estimateQty.getText().toString();
            planQtyValue = quantity.getText().toString();
            planAmountValue = amount.getText().toString();
            teamLeaderTotal = totalteamleader.getText().toString();
            teamLeaderRate = rateteamleader.getText().toString();
            teamLeaderAmount = amountteamleader.getText().toString();
            selectedUnitText = selectedUnit.getText().toString();
            workQtyValue = work_qty.getText().toString();
            workAmountValue = work_amount.getText().toString();
            // Nothing is built or sent unless every required field passes. A failure shows its
            // snackbar and leaves the record untouched by this click.
            if (validateFields()) {
                try {

                    // If the rate field literally reads "null", the labour count and amount are
                    // forced to "0". Otherwise the total and rate are taken from the fields as
                    // they stand now.
                    if (!totalteamleader.getText().toString().equalsIgnoreCase("null")) {
                       if (!rateteamleader.getText().toString().equalsIgnoreCase("null")) {
                            teamLeaderTotal = totalteamleader.getText().toString();
                            teamLeaderRate = rateteamleader.getText().toString();
                        } else {
                            teamLeaderTotal = "0";
                            teamLeaderAmount = "0";
                        }
                    }


                    if (dprJson == null) {
                        dprJson = new JSONObject();
                    }

                    // JSONObject.put with a null value removes the key, so an intent extra that
                    // was never sent leaves that key out of the record.
                    dprJson.put("item_id", itemId);
                    dprJson.put("unit_id", unit_id);
                    dprJson.put("est_qty", estimateQtyValue);
                    dprJson.put("status", dprStatus);
                    dprJson.put("unit_rate", unit_rate);

                    // Blank or "null" quantities and amounts are sent as "0", so the server always
                    // receives all four keys. For example, an empty plan quantity while Working is
                    // selected becomes plan_qty "0".
                    if (planQtyValue.equalsIgnoreCase("null") | TextUtils.isEmpty(planQtyValue) | planQtyValue.equalsIgnoreCase("")) {
                        dprJson.put("plan_qty", "0");
                    } else {
                        dprJson.put("plan_qty", planQtyValue);
                    }

                    if (workQtyValue.equalsIgnoreCase("null") | TextUtils.isEmpty(workQtyValue) | workQtyValue.equalsIgnoreCase("")) {
                        dprJson.put("work_qty", "0");
                    } else {
                        dprJson.put("work_qty", workQtyValue);
                    }


                    if (planAmountValue.equalsIgnoreCase("null") | TextUtils.isEmpty(planAmountValue) | planAmountValue.equalsIgnoreCase("")) {
                        dprJson.put("plan_amount","0");
                    } else {
                        dprJson.put("plan_amount", planAmountValue);
                    }

                    if (workAmountValue.equalsIgnoreCase("null") | TextUtils.isEmpty(workAmountValue) | workAmountValue.equalsIgnoreCase("")) {
                        dprJson.put("work_amount", "0");
                    } else {
                        dprJson.put("work_amount", workAmountValue);
                    }

                    // With no labour type chosen, every labour key is zeroed and labour_type is
                    // sent as the string "null", whatever the count and rate fields hold.
                    if (labourType.equalsIgnoreCase("null") | TextUtils.isEmpty(labourType) | labourType.equalsIgnoreCase("")) {
                        dprJson.put("labour_type", "null");
                        dprJson.put("labour", "0");
                        dprJson.put("labour_rate", "0");
                        dprJson.put("labour_total_rate", "0");
                    }else {
                        dprJson.put("labour_type", labourType);
                        // With a labour type chosen, the count, rate and amount each fall back to
                        // "0" on their own. A count of 3 with an empty rate sends labour 3,
                        // labour_rate 0 and labour_total_rate 0.
                        if (teamLeaderTotal.equalsIgnoreCase("null") | TextUtils.isEmpty(teamLeaderTotal) | teamLeaderTotal.equalsIgnoreCase("")) {
                            dprJson.put("labour", "0");
                        } else {
                            dprJson.put("labour", teamLeaderTotal);
                        }

                        if (teamLeaderRate.equalsIgnoreCase("null") | TextUtils.isEmpty(teamLeaderRate) | teamLeaderRate.equalsIgnoreCase("")) {
                            dprJson.put("labour_rate", "0");
                        } else {
                            dprJson.put("labour_rate", teamLeaderRate);
                        }

                        if (teamLeaderAmount.equalsIgnoreCase("null") | TextUtils.isEmpty(teamLeaderAmount) | teamLeaderAmount.equalsIgnoreCase("")) {
                            dprJson.put("labour_total_rate", "0");
                        } else {
                            dprJson.put("labour_total_rate", teamLeaderAmount);
                        }
                    }
                    // JSONObject does not override equals, so contains compares by identity.
                    // Because dprJson is always the same object, repeated Next clicks keep exactly
                    // one entry.
                    if (!jsonItems.contains(dprJson)) {
                        jsonItems.add(dprJson);
                    }
                    // An empty remark is sent as the string "null" rather than left blank.
                    if (remark.getText().toString().equalsIgnoreCase("null") | TextUtils.isEmpty(remark.getText().toString())) {
                        params.put("remark","null");
                    }else {
                        params.put("remark", remark.getText().toString());
                    }
                    // ArrayList.toString joins each element's JSONObject.toString, so the value is
                    // JSON array text holding the one record.
                    params.put("jsondata", jsonItems.toString());
                    System.out.println("DPR Data-->" + params);

                    // The request is sent only after params holds remark and jsondata, because the
                    // response branches forward params to the next screen.
                    getJsonData();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Opens a single-choice list fed by the get_unit endpoint and waits for its result under
        // request code 200.
        if (v.getId() == R.id.selected_unit) {
            Intent intent = new Intent(ElectricalDPRItemWise.this, CommonSelectedList.class);
            intent.putExtra("api", mainUrl + "/app/api.php?s=get_unit");
            intent.putExtra("params", params);
            intent.putExtra("id_key", "short_name");
            intent.putExtra("ismulti", false);
            intent.putExtra("id_name", "munit_name");
            intent.putExtra("title", "Select State");
            startActivityForResult(intent, 200);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }



    /**
     * Posts item_id, user_id and token to get_dpr_item behind a progress dialog and routes by
     * res_code. The dialog is closed after a reply is parsed, in the catch block and in the error
     * listener.
     */
    public void getJsonData() {
        showProgressDialog(getString(R.string.wait_loading_data));
        String url = mainUrl + "/app/api.php?s=get_dpr_item";
        final RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest spinnerRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("response print payment req" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without res_code or res_msg throws into the catch block,
                            // which reports the raw response to the server and shows it in a
                            // toast.
                            String code = jsonObject.getString("res_code");
                            jsonObject.getString("res_msg");
                            cancelProgressDialog();
                            // Code 1 opens the DPR entry container with the record text, the item
                            // details, the unit rate and params.
                            if (code.equals("1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i=0;i<jsonArray.length();i++){
                                    jsonArray.getJSONObject(i);
                                }
                                Intent intent = new Intent(ElectricalDPRItemWise.this, ElectricalDprEntryFragmentContainer.class);
                                intent.putExtra("params",params);
                                intent.putExtra("item_id", itemId);
                                // The record is passed as a string, so the next screen gets it as
                                // it reads at this moment.
                                intent.putExtra("jsonObject", dprJson.toString());
                                intent.putExtra("item_name", itemName);
                                intent.putExtra("title", "Electrical DPR");
                                intent.putExtra("unit_rate", unit_rate);
                                startActivity(intent);
                            } else if (code.equals("0")) {
                                ArrayList<JSONArray> jsonArrays = new ArrayList<>();
                                dprJson.put("recipe", jsonArrays.toString());
                                params.put("token",token);
                                params.put("user_id",userId);
                                params.put("jsondata", jsonItems.toString());
                                // keep the session token out of the log output
                                HashMap<String, String> loggedParams = new HashMap<>(params);
                                loggedParams.remove("token");
                                System.out.println("Params--->"+loggedParams);
                                Intent intent = new Intent(ElectricalDPRItemWise.this, TransportEntryForDPR.class);
                                intent.putExtra("params", params);
                                startActivity(intent);
                            }else if (code.equals("3")) {
                                Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent1);
                                Intent intent = new Intent(ElectricalDPRItemWise.this, EnterCpin.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(tag,response,e.toString());
                            cancelProgressDialog();
                            Toast.makeText(ElectricalDPRItemWise.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // The snackbar's action retries by calling getJsonData again, which reopens the
                // progress dialog and rebuilds the request.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("user_id", userId == null ? "" : userId);
                map.put("item_id", itemId);
                token = getSharedPreferences().getString("token", "");
                map.put("token", token);
                return GeneralUtility.filterParams(map);
            }
        };
        // Tagging with the class name lets Volley cancel this activity's pending requests as a
        // group.
        spinnerRequest.setTag(tag);
        // Each attempt may wait 30000 ms before timing out, with Volley's default retry count and
        // backoff multiplier.
        spinnerRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(spinnerRequest);
    }



    /**
     * Shows a short message on the activity's content root and reports each validation failure.
     */
    public void showSnakBar(String msg){
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Checks run in a fixed order and stop at the first failure, so only one message shows at a
     * time. Item and estimate quantity are always required. After them, the plan pair or the work
     * pair is required depending on which section is visible, and if neither is visible only the
     * first two checks apply.
     */
    private boolean validateFields(){
        if (itemName == null | TextUtils.isEmpty(itemName)){
            showSnakBar("Please Select Item");
            return false;
        }

        if (estimateQtyValue == null | TextUtils.isEmpty(estimateQtyValue)){
            showSnakBar("Please Enter Estimate Qty");
            return false;
        }

        if (planLayout.getVisibility() == View.VISIBLE){
            if (planQtyValue==null|TextUtils.isEmpty(planQtyValue)){
                showSnakBar("Please Enter Planning Quantity");
                return false;
            }
            if (planAmountValue==null|TextUtils.isEmpty(planAmountValue)){
                showSnakBar("Please Enter Planning Amount");
                return false;
            }
        }else if (workLayout.getVisibility() == View.VISIBLE){
            if (workQtyValue==null|TextUtils.isEmpty(workQtyValue)){
                showSnakBar("Please Enter Working Quantity");
                return false;
            }
            if (workAmountValue==null|TextUtils.isEmpty(workAmountValue)){
                showSnakBar("Please Enter Working Amount");
                return false;
            }
        }


        return true;
    }
}
