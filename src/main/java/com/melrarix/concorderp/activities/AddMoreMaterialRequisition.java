/*
 * Lets the user pick an item group and an item through a shared picker screen, loads that item's
 * units and stock balances from the server, and returns the entered requisition line to the
 * calling screen as a JSON string. The line lives in the jsonObject field. It starts empty or from
 * the edit_data extra, and picker results and the item-info response write into it. setUnitSpinner
 * copies it into the form, and the save handler writes the form back into it before finishing with
 * RESULT_OK. getJsonData is the single network call, and itemInfoPending tracks it so onStop can
 * cancel it and onRestart can resend it.
 */
package com.melrarix.concorderp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoreMaterialRequisition extends CommonBaseActivity implements View.OnTouchListener {
    SharedPreferences sharedPrefs;
    AppCompatSpinner unitSpinner;
    MaterialRippleLayout saveButton, cancelButton;
    TextView accountName, siteBalance, companyBalance, noRecordsText, clearGroupView;
    TextInputLayout quantityLayout;
    private TextInputLayout itemGroupOut, itemNameOut;
    ConcordEdittext techDescriptionInput, otherDescriptionInput, amountInput, warrantyDescriptionInput;
    private ConcordEdittext itemGroupIn, itemNameIn;
    LinearLayout detailsLayout;
    CustomLayoutForTouch addMoreLayout;
    /**
     * Unit records from the last item-info response, kept in the same order as unitNames so a
     * spinner position is also an index into this array.
     */
    JSONArray units;
    /**
     * The requisition line being built or edited; it is sent back as the result extra "jsonObject"
     * when the user saves.
     */
    private JSONObject jsonObject;
    ArrayList<String> unitNames;
    String mainUrl, userId, statusMessage, token;
    /**
     * unitName and unitId are written by the spinner listener and read by the save handler; itemId
     * is "0" after a group is picked or cleared until an item is chosen.
     */
    String status = "", unitName = "", unitId = "", itemId;
    /**
     * "0" stands for no group chosen; it is also the value sent as item_group_ids when the item
     * picker is opened without a group.
     */
    private String group_id = "0";
    /**
     * Request codes that onActivityResult uses to tell the group picker's result from the item
     * picker's.
     */
    private final int ITEM_GROUP = 100, ITEM_NAME = 200;
    /**
     * The simple class name, used to tag item-info requests so onStop can cancel exactly those,
     * and passed along with JSON error reports.
     */
    String requestTag = getClass().getSimpleName();
    /**
     * True from the moment an item-info request is queued until its success or error callback
     * runs; onStop and onRestart read it to cut off and resend the load.
     */
    private boolean itemInfoPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_more_material_requisition);
        accountName = (TextView) findViewById(R.id.account_name);
        addMoreLayout = findViewById(R.id.addmore);
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        // main_url and user_id come from getSharedPreferences(), while the pickers read the token
        // from the sharedPrefs file opened just above.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        detailsLayout = findViewById(R.id.details_linear);
        noRecordsText = findViewById(R.id.no_records_available);
        saveButton = findViewById(R.id.save);
        cancelButton = findViewById(R.id.cancel);
        siteBalance = findViewById(R.id.sitebalance);
        quantityLayout = findViewById(R.id.quantityout);
        companyBalance = findViewById(R.id.companybalance);
        clearGroupView = findViewById(R.id.clear_group);
        unitSpinner = findViewById(R.id.units);
        itemGroupOut = findViewById(R.id.item_group_out);
        itemGroupIn = findViewById(R.id.item_group_in);
        itemNameOut = findViewById(R.id.item_name_out);
        itemNameIn = findViewById(R.id.item_name_in);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int item, long id) {
                try {
                    // The position indexes units directly, which holds because unitNames, the
                    // adapter's data, is filled from units in the same loop.
                    unitName = units.getJSONObject(item).getString("munit_name");
                    unitId = units.getJSONObject(item).getString("munit_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        clearGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts when a group is set, and resets the item as well, since an item chosen
                // under the old group no longer belongs to the form.
                if (!group_id.equalsIgnoreCase("0")) {
                    itemGroupOut.setError(null);
                    itemGroupOut.setErrorEnabled(false);
                    detailsLayout.setVisibility(View.GONE);
                    noRecordsText.setVisibility(View.VISIBLE);
                    itemNameIn.setText("");
                    itemId = "0";
                    group_id = "0";
                    itemGroupIn.setText("");
                }
            }
        });
        unitNames = new ArrayList<>();
        amountInput = findViewById(R.id.amountdetails);
        techDescriptionInput = findViewById(R.id.techdescription);
        warrantyDescriptionInput = findViewById(R.id.warranty_description);
        otherDescriptionInput = findViewById(R.id.otherdescription);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status starts as "" and the save path runs unless it has been set to "N", in
                // which case only statusMessage is shown.
                if (status.equalsIgnoreCase("N"))
                    Snackbar.make(findViewById(android.R.id.content), statusMessage, Snackbar.LENGTH_SHORT).show();
                else {
                    if (!validateFields()) return;
                    // The form values overwrite keys already in the object, so fields it already
                    // holds, such as item_group_name and group_id, also go back to the caller.
                    if (jsonObject == null) jsonObject = new JSONObject();
                    try {
                        jsonObject.put("item_id", itemId);
                        jsonObject.put("item_name", accountName.getText().toString());
                        jsonObject.put("mat_req_qty", amountInput.getText().toString());
                        jsonObject.put("unit_id_s", unitId);
                        jsonObject.put("munit_name", unitName);
                        jsonObject.put("technical_description", techDescriptionInput.getText().toString());
                        jsonObject.put("warranty_description", warrantyDescriptionInput.getText().toString());
                        jsonObject.put("other_description", otherDescriptionInput.getText().toString());
                    } catch (JSONException e) {
                        sendJsonErrorToServer(requestTag, jsonObject.toString(), e.toString());
                        e.printStackTrace();
                    }
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("jsonObject", String.valueOf(jsonObject));
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both extras are read first; if edit_data is present, its item_id replaces this itemId
        // below.
        accountName.setText(getIntent().getStringExtra("item_name"));
        itemId = getIntent().getStringExtra("item_id");
        itemGroupIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoreMaterialRequisition.this, CommonSelectedList.class);
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", userId);
                map.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", mainUrl + "/app/api.php?s=app_fill_item_group");
                // The HashMap cast makes the map Serializable so it can travel as an extra;
                // CommonSelectedList is given the endpoint, its POST parameters and the JSON keys
                // for id and label.
                intent.putExtra("params", (HashMap) map);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Item Group");
                startActivityForResult(intent, ITEM_GROUP);
            }
        });
        itemNameIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // group_id is reset to "0" when empty, so the item picker always receives an
                // item_group_ids value.
                if (TextUtils.isEmpty(group_id)) group_id = "0";
                Intent intent = new Intent(AddMoreMaterialRequisition.this, CommonSelectedList.class);
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", userId);
                map.put("item_group_ids", group_id);
                map.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", mainUrl + "/app/api.php?s=app_fill_item");
                intent.putExtra("params", (HashMap) map);
                intent.putExtra("id_key", "id");
                intent.putExtra("id_name", "name");
                intent.putExtra("ismulti", false);
                intent.putExtra("title", "Select Item");
                startActivityForResult(intent, ITEM_NAME);
            }
        });
        if (getIntent().hasExtra("edit_data")) {
            try {
                // In edit mode the saved line is parsed and its item is reloaded from the server
                // at once, and setUnitSpinner then fills the form from this object.
                jsonObject = new JSONObject(getIntent().getStringExtra("edit_data"));
                itemId = jsonObject.getString("item_id");
                getJsonData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            jsonObject = new JSONObject();
        }
    }

    public boolean validateFields() {
        // The single | binds tighter than &&, so this message appears only when the group field is
        // empty and the item-id test on its left also holds.
        if (itemId == "0" | TextUtils.isEmpty(itemId) && TextUtils.isEmpty(itemGroupIn.getText().toString())) {
            Snackbar.make(findViewById(android.R.id.content), "Please select an item group", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(itemNameIn.getText().toString())) {
            Snackbar.make(findViewById(android.R.id.content), "Please select an item", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(amountInput.getText().toString())) {
            // Quantity is the only check that marks its own field; the group and item checks
            // report through a snackbar and leave the form as it is.
            quantityLayout.setError("Please enter quantiy");
            return false;
        }
        quantityLayout.setError(null);
        quantityLayout.setErrorEnabled(false);
        return true;
    }


    private void getJsonData() {
        // Set before the request is queued so that an onStop arriving mid-load knows to dismiss
        // the dialog, and onRestart knows to resend.
        itemInfoPending = true;
        showProgressDialog(getString(R.string.wait_loading_data));
        String url = mainUrl + "/app/api.php?s=app_fill_item_info";
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        itemInfoPending = false;
                        try {
                            cancelProgressDialog();
                            JSONObject json_response = new JSONObject(response);
                            String res_code = json_response.getString("res_code");
                            String res_msg = json_response.getString("res_msg");
                            if (res_code.equals("1")) {
                                JSONArray jsonArray = json_response.getJSONArray("data");
                                // This local shadows the field, so the response row is read
                                // through it while the requisition line is written through
                                // AddMoreMaterialRequisition.this.jsonObject.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                accountName.setText(jsonObject.getString("item_name"));
                                // item_group_name is copied into the line so setUnitSpinner can
                                // show the group, and it also goes back with the saved result.
                                AddMoreMaterialRequisition.this.jsonObject.put("item_group_name", jsonObject.getString("item_group_name"));
                                units = jsonObject.getJSONArray("units");
                                // This local shadows the unitName field. It only holds the label
                                // of the response's munit_id for the balance texts, while the
                                // field keeps the spinner's choice.
                                String unitName = "";
                                if (unitNames != null) unitNames.clear();
                                // The matching loop labels the stock balances in the item's own
                                // unit. With no units, unitId takes the response's munit_id
                                // directly because the spinner will be empty and never set it.
                                if (units != null && units.length() > 0) {
                                    for (int i = 0; i < units.length(); i++) {
                                        if (jsonObject.getString("munit_id").equalsIgnoreCase(units.getJSONObject(i).getString("munit_id")))
                                            unitName = units.getJSONObject(i).getString("munit_name");
                                        unitNames.add(units.getJSONObject(i).getString("munit_name"));
                                    }
                                } else
                                    if (jsonObject.has("munit_id")) unitId = jsonObject.getString("munit_id");
                                // Either a missing JSON value or the literal text "null" is shown
                                // as 0. The text is the qty string, ". ", the value and the unit
                                // label, for example qty + ". " + "0" + " " + "Nos" when
                                // stock_site is null and the matched unit is Nos.
                                siteBalance.setText(getString(R.string.qty) + ". " + GeneralUtility.removeTrailingZeros(jsonObject.getString("stock_site").equalsIgnoreCase("null") |
                                        jsonObject.isNull("stock_site")
                                        ? "0" : jsonObject.getString("stock_site")) + " " + unitName);
                                companyBalance.setText(getString(R.string.qty) + ". " + GeneralUtility.removeTrailingZeros(jsonObject.getString("company_stock").equalsIgnoreCase("null") | jsonObject.isNull("company_stock") ? "0" : jsonObject.getString("company_stock")) + " " + unitName);
                                // Runs last so that units, unitNames and item_group_name are all
                                // in place before the form and spinner are filled.
                                setUnitSpinner();
                            } else if (res_code.equals("0")) {
                                Toast.makeText(AddMoreMaterialRequisition.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                //Session timed out
                                Toast.makeText(AddMoreMaterialRequisition.this, res_msg, Toast.LENGTH_SHORT).show();
                                // On res_code "3" the app is told the session expired and the PIN
                                // screen opens on top of this one.
                                Intent sendBroadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(sendBroadcastIntent);
                                Intent enterCpin = new Intent(AddMoreMaterialRequisition.this, EnterCpin.class);
                                startActivity(enterCpin);
                            }

                        } catch (JSONException e) {
                            // A malformed response is logged, and the dialog is closed here too
                            // because the close in the try block may not have run.
                            Crashlytics.logException(e);
                            cancelProgressDialog();
                            Toast.makeText(AddMoreMaterialRequisition.this, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The flag is cleared on failure as well, so a later restart does not
                        // repeat a request that already returned.
                        itemInfoPending = false;
                        cancelProgressDialog();
                        Toast.makeText(AddMoreMaterialRequisition.this, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId == null ? "" : userId);
                // The token is read when Volley builds the body, so a resend after onRestart uses
                // the token saved at that moment.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("item_id", itemId);
                return GeneralUtility.filterParams(params);
            }
        };
        sr.setTag(requestTag);
        //set the retry policy
        sr.setRetryPolicy(new DefaultRetryPolicy(
                30000, // 30 seconds time out
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    private void setUnitSpinner() {
        detailsLayout.setVisibility(View.VISIBLE);
        noRecordsText.setVisibility(View.GONE);
        // getString throws when group_id is absent, in which case the group name is still shown
        // and group_id keeps its current value.
        if (jsonObject.has("item_group_name")) try {
            itemGroupIn.setText(jsonObject.getString("item_group_name"));
            group_id = jsonObject.getString("group_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getString throws on the first missing key, so for a newly picked item with no saved
        // quantity or descriptions, the item name is set and the later fields are left as they
        // were.
        try {
            itemNameIn.setText(jsonObject.getString("item_name"));
            amountInput.setText(jsonObject.getString("mat_req_qty"));
            techDescriptionInput.setText(jsonObject.getString("technical_description"));
            warrantyDescriptionInput.setText(jsonObject.getString("warranty_description"));
            otherDescriptionInput.setText(jsonObject.getString("other_description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, unitNames);
        unitSpinner.setAdapter(adapter);
        // optString gives "" when no unit was saved, which matches no munit_id, so the spinner
        // then keeps its first entry.
        String savedUnitId = jsonObject.optString("unit_id_s");
        for (int i = 0; units != null && i < units.length(); i++)
            if (savedUnitId.equals(units.optJSONObject(i).optString("munit_id"))) unitSpinner.setSelection(i);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The item-info request that onStop cancelled is sent again.
        if (itemInfoPending) {
            getJsonData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Opening a picker also stops this screen, so any item-info load still in flight is
        // cancelled and its callbacks never run; onRestart sends it again.
        if (MyApplicationClass.getInstance().getRequestQueue() != null)
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
        // itemInfoPending is left true here, which is how onRestart knows a load was cut off.
        if (itemInfoPending) {
            cancelProgressDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // A new group invalidates the current item, so the item field, itemId and the details
            // panel are reset, and the group is stored in the line for the saved result.
            if (requestCode == ITEM_GROUP) {
                itemGroupOut.setError(null);
                itemGroupOut.setErrorEnabled(false);
                detailsLayout.setVisibility(View.GONE);
                noRecordsText.setVisibility(View.VISIBLE);
                itemNameIn.setText("");
                itemId = "0";
                group_id = data.getStringExtra("id");
                itemGroupIn.setText(data.getStringExtra("name"));
                try {
                    jsonObject.put("item_group_name", data.getStringExtra("name"));
                    jsonObject.put("group_id", group_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == ITEM_NAME) {
                detailsLayout.setVisibility(View.VISIBLE);
                noRecordsText.setVisibility(View.GONE);
                itemNameIn.setText(data.getStringExtra("name"));
                accountName.setText(data.getStringExtra("name"));
                itemNameOut.setError(null);
                itemNameOut.setErrorEnabled(false);
                // The item id must be set before getJsonData, because the request's getParams
                // sends itemId as item_id.
                itemId = data.getStringExtra("id");
                try {
                    jsonObject.put("item_name", data.getStringExtra("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getJsonData();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch event given to this listener.
        return true;
    }
}
