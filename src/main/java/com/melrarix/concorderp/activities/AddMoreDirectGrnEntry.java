/*
 * An Android screen for entering one received line item of a direct goods receipt, returned to the
 * calling screen as JSON. The user picks an item group, an item, a tax and a rejection reason
 * through CommonSelectedList pickers started with startActivityForResult, and onActivityResult
 * stores each pick in fields and in the shared jsonObject. Picking an item sends a POST for its
 * details (HSN code, rate, units and stock balances), which fill the form and hand the unit list
 * to the three counters. Changes to rate, discount, quantities, tax basis or tax rerun
 * calculateTotal, which updates the amount fields. Save then validates the form, copies the
 * amounts into jsonObject and finishes with RESULT_OK and an "item_details" extra.
 */
package com.melrarix.concorderp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.melrarix.concorderp.custom_views.CounterView;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.custom_views.EdittextWithRadioButtons;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener only through onTouch at the bottom, which returns true and so
 * consumes every touch event it is given.
 */
public class AddMoreDirectGrnEntry extends CommonBaseActivity implements View.OnTouchListener {
    /**
     * Request codes for the CommonSelectedList pickers; onActivityResult tells results apart only
     * by these, so the four values must stay distinct.
     */
    private final int ITEM_GROUP = 100;
    String connectionMode;
    private final int TAXGST = 300;
    private final int ITEM_NAME = 200;
    private final static int SELECTED_REJECTION_REASON = 400;
    CounterView recQty;
    CounterView recWeight;
    CounterView rejQty;
    RadioGroup taxTypes;
    /**
     * Unit list from the latest successful item-info response; setUnitSpinner passes the same
     * array to all three counters.
     */
    JSONArray units;
    EdittextWithRadioButtons rateAmount, discount;
    CustomLayoutForTouch addMoreLayout;
    String userId;
    private String rejectionRemarkList;
    ArrayList<String> unitNames;
    AppCompatSpinner unitSpinner;
    String token;
    MaterialRippleLayout cancelButton, saveButton;
    TextView clearGroup, totalTextView;
    /**
     * The line item sent back to the caller on save; onCreate seeds it with defaults, and the
     * pickers and counter unit callbacks overwrite entries as choices are made.
     */
    private JSONObject jsonObject;
    Handler handler;
    ConcordEdittext hsnCode;
    /**
     * Outputs of calculateTotal: totalAfterDiscount is the net amount less discount, and
     * totalTaxable adds the tax to it.
     */
    private double totalTaxable, totalAfterDiscount;
    TextInputLayout quantityOut, rejectionRemarkOut;
    private TextInputLayout itemGroupOut, taxGstOut;
    private ConcordEdittext itemGroupIn, itemNameIn, taxGstIn, rejectionRemark;

    SharedPreferences sharedPrefs;
    TextView noRecordsView, siteBalance, companyBalance;
    TextView accountName;
    LinearLayout detailsLayout;
    /**
     * "0" means no item is selected; validateFields refuses to save while itemId is "0" or empty,
     * and a group change or clear resets it to "0".
     */
    String itemId = "0";
    String baseUrl;
    /**
     * Saving is blocked with saveBlockedMessage only when this equals "N" ignoring case; it starts
     * empty, which allows saving.
     */
    String saveAllowed = "";
    String unitIdFallback = "";
    String defaultUnitId = "";
    /**
     * "0" means no group; it is sent as item_group_ids to the item picker, and clearGroup acts
     * only when a group other than "0" is set.
     */
    private String groupId = "0";
    private double value;
    ConcordEdittext amountDetails;
    String taxId;
    String saveBlockedMessage;
    private TextInputLayout itemNameOut;
    String logTag = getClass().getSimpleName();
    private double itemAmountNet = 0;
    private double disAmount = 0;
    /**
     * True from the start of getJsonData until its response or error arrives; onStop uses it to
     * close the progress dialog and onRestart to resend the request.
     */
    private boolean itemInfoPending = false;
    /**
     * taxPercent comes from the picked tax name, and taxCalcBy is the lowercased text of the
     * checked tax-basis radio button, starting as "value".
     */
    double taxPercent = 0.00, taxAmount = 0.00;
    String taxCalcBy = "value";

    /**
     * Seeds the line item, binds the views, then wires listeners so that each input change feeds
     * calculateTotal and each picker field opens CommonSelectedList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_direct_grn);
        if (jsonObject == null)
            jsonObject = new JSONObject();
        // Every key starts with a string default so the caller receives a full record even for
        // fields the form never sets; dis_cal_by starts as "value" and reject_type as empty.
        try {
            jsonObject.put("itemid", "0");
            jsonObject.put("item_name", "0");
            jsonObject.put("rec_qty", "0");
            jsonObject.put("rej_qty", "0");
            jsonObject.put("pre_rec_qty", "0");
            jsonObject.put("pre_rec_unit_id", "0");
            jsonObject.put("rec_wt", "0");
            jsonObject.put("unit_rate", "0");
            jsonObject.put("calby", "0");
            jsonObject.put("dis_cal_by", "value");
            jsonObject.put("dis_rate", "0");
            jsonObject.put("tax_cal_by", "0");
            jsonObject.put("total_amount", "0");
            jsonObject.put("total_taxable_amount", "0");
            jsonObject.put("rec_qty_unit_name", "0");
            jsonObject.put("rec_qty_unit_id", "0");
            jsonObject.put("item_amount_net", "0");
            jsonObject.put("tax_id", "0");
            jsonObject.put("tax_amount", "0");
            jsonObject.put("reject_type", "");
            jsonObject.put("tax_value_selected_string", "0");
            jsonObject.put("calculated_tax_value", "0");
            jsonObject.put("total_after_discount", "0");
            jsonObject.put("rec_wt_unit_name", "0");
            jsonObject.put("rec_wt_unit_id", "0");
            jsonObject.put("tax_rate", "0");
            jsonObject.put("tax_per", "0");
            jsonObject.put("dis_amount", "0");
        } catch (JSONException e) {
            sendJsonErrorToServer(logTag, jsonObject.toString(), e.toString());
            e.printStackTrace();
        }
        // Rejection reasons come from a bundled asset as JSON text and go whole to the picker as
        // json_array, so that picker needs no API call.
        rejectionRemarkList = readJSONFromAsset("grn_rejection_remark.json");
        handler = new Handler();
        accountName = (TextView) findViewById(R.id.account_name);
        addMoreLayout = (CustomLayoutForTouch) findViewById(R.id.addmore);
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        baseUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        detailsLayout = (LinearLayout) findViewById(R.id.details_linear);
        noRecordsView = (TextView) findViewById(R.id.no_records_available);
        rejectionRemarkOut = findViewById(R.id.rejection_remark_out);
        saveButton = (MaterialRippleLayout) findViewById(R.id.save);
        cancelButton = (MaterialRippleLayout) findViewById(R.id.cancel);
        siteBalance = (TextView) findViewById(R.id.sitebalance);
        totalTextView = (TextView) findViewById(R.id.totalSaveButton);
        quantityOut = (TextInputLayout) findViewById(R.id.quantityout);
        companyBalance = (TextView) findViewById(R.id.companybalance);
        clearGroup = (TextView) findViewById(R.id.clear_group);
        unitSpinner = (AppCompatSpinner) findViewById(R.id.units);
        itemGroupOut = (TextInputLayout) findViewById(R.id.item_group_out);
        itemGroupIn = (ConcordEdittext) findViewById(R.id.item_group_in);
        taxGstIn = (ConcordEdittext) findViewById(R.id.tax_gst_in);
        itemNameOut = (TextInputLayout) findViewById(R.id.item_name_out);
        taxGstOut = (TextInputLayout) findViewById(R.id.tax_gst_out);
        itemNameIn = (ConcordEdittext) findViewById(R.id.item_name_in);
        hsnCode = (ConcordEdittext) findViewById(R.id.hsn_code_without_excise);
        rejectionRemark = findViewById(R.id.rejection_remark);
        recQty = (CounterView) findViewById(R.id.rec_qty);
        recWeight = (CounterView) findViewById(R.id.rec_weight);
        rejQty = (CounterView) findViewById(R.id.rej_qty);
        taxTypes = findViewById(R.id.tax_types);
        rateAmount = (EdittextWithRadioButtons) findViewById(R.id.rate_amt);
        discount = findViewById(R.id.disc);

        // Typing a rate recalculates the total; choosing a rate basis also switches which
        // tax-basis radio button and which received counter is visible.
        rateAmount.setEventListener(new EdittextWithRadioButtons.EventListener() {
            @Override
            public void onTextChange(String newText) {
                calculateTotal();
            }

            @Override
            public void onOptionsSelected(String selected) {
                // "Stock Quantity" shows the received-quantity counter and radio child 1 while
                // hiding child 2 and the weight counter; "Weight" does the reverse. Hiding a radio
                // child does not uncheck it, so taxCalcBy keeps whatever was last checked.
                switch (selected) {
                    case "Stock Quantity":
                        taxTypes.getChildAt(2).setVisibility(View.GONE);
                        taxTypes.getChildAt(1).setVisibility(View.VISIBLE);
                        if (recQty.getVisibility() == View.GONE) recQty.setVisibility(View.VISIBLE);
                        if (recWeight.getVisibility() == View.VISIBLE)
                            recWeight.setVisibility(View.GONE);
                        break;
                    case "Weight":
                        taxTypes.getChildAt(1).setVisibility(View.GONE);
                        taxTypes.getChildAt(2).setVisibility(View.VISIBLE);
                        if (recQty.getVisibility() == View.VISIBLE) recQty.setVisibility(View.GONE);
                        if (recWeight.getVisibility() == View.GONE)
                            recWeight.setVisibility(View.VISIBLE);
                        break;
                }
                calculateTotal();
            }
        });
        // taxCalcBy is matched by calculateTotal against "value", "weight" and "stock quantity",
        // so the radio button labels must lowercase to exactly these words.
        taxTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton btn = (RadioButton) findViewById(i);
                if (btn.isChecked()) {
                    taxCalcBy = btn.getText().toString().toLowerCase();
                    switch (taxCalcBy) {
                        case "stock quantity":
                        case "weight":
                            break;
                    }
                    calculateTotal();
                }
            }
        });
        discount.setEventListener(new EdittextWithRadioButtons.EventListener() {
            @Override
            public void onTextChange(String newText) {
                calculateTotal();
            }

            @Override
            public void onOptionsSelected(String selected) {
                // Choosing the "quantity" option writes dis_cal_by as "qty" here, but the save
                // handler overwrites dis_cal_by with discount.getType().
                if (jsonObject != null && selected.equalsIgnoreCase("quantity"))
                    try {
                        jsonObject.put("dis_cal_by", "qty");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                calculateTotal();
            }
        });
        recQty.setEventListeners(new CounterView.EventListener() {
            @Override
            public void onQuantityChanges(final double quantity) {
                calculateTotal();
            }

            // One received-quantity unit fills the received, weight and previous-received unit
            // ids, so the weight unit id follows this unit until recWeight reports a unit of its
            // own.
            @Override
            public void onUnitChanges(String unitName, String unitId) {
                if (jsonObject == null) jsonObject = new JSONObject();
                try {
                    jsonObject.put("rec_qty_unit_name", unitName);
                    jsonObject.put("rec_qty_unit_id", unitId);
                    jsonObject.put("rec_wt_unit_id", unitId);
                    jsonObject.put("pre_rec_unit_id", unitId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The reason picker lists the local asset data, so it gets empty params and no api extra,
        // unlike the other pickers.
        rejectionRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddMoreDirectGrnEntry.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("json_array", rejectionRemarkList);
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Rejection Reason");
                AddMoreDirectGrnEntry.this.startActivityForResult(intent, SELECTED_REJECTION_REASON);
            }
        });
        recWeight.setEventListeners(new CounterView.EventListener() {
            @Override
            public void onQuantityChanges(double quantity) {
                calculateTotal();
            }

            @Override
            public void onUnitChanges(String unitName, String unitId) {
                try {
                    jsonObject.put("rec_wt_unit_name", unitName);
                    jsonObject.put("rec_wt_unit_id", unitId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The rejected quantity feeds calculateTotal, where it is subtracted from the received
        // quantity.
        rejQty.setEventListeners(new CounterView.EventListener() {
            @Override
            public void onQuantityChanges(final double quantity) {
                calculateTotal();
                // Posted to the handler made on the main thread in onCreate, so the visibility
                // change runs after this callback returns. A positive rejection shows the remark
                // field; zero clears reject_type and the remark and hides the field, so
                // validateFields asks for a reason only while something is rejected.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (quantity > 0) {
                            if (rejectionRemarkOut.getVisibility() == View.GONE)
                                rejectionRemarkOut.setVisibility(View.VISIBLE);
                        } else {
                            if (jsonObject != null)
                                try {
                                    jsonObject.put("reject_type", "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            rejectionRemark.setText("");
                            if (rejectionRemarkOut.getVisibility() == View.VISIBLE)
                                rejectionRemarkOut.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onUnitChanges(String unitName, String unitId) {

            }
        });
        // Clearing a group also drops the selected item, because items are picked within a group;
        // the details area is hidden until a new item is chosen.
        clearGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!groupId.equalsIgnoreCase("0")) {
                    itemGroupOut.setError(null);
                    itemGroupOut.setErrorEnabled(false);
                    detailsLayout.setVisibility(View.GONE);
                    noRecordsView.setVisibility(View.VISIBLE);
                    itemNameIn.setText("");
                    itemId = "0";
                    groupId = "0";
                    itemGroupIn.setText("");
                }
            }
        });
        unitNames = new ArrayList<>();
        amountDetails = (ConcordEdittext) findViewById(R.id.amountdetails);
        // Save keeps a fixed order: the block check, then validateFields, then copying values into
        // jsonObject, then returning the result.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (saveAllowed.equalsIgnoreCase("N")) {
                    Snackbar.make(findViewById(android.R.id.content), saveBlockedMessage, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                if (validateFields()) {
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    try {
                        jsonObject.put("itemid", itemId);
                        jsonObject.put("item_name", accountName.getText().toString());
                        jsonObject.put("hsncode", hsnCode.getText() + "");

                        // Received 10 with 2 rejected gives rec_qty 8 and rej_qty 2, while
                        // pre_rec_qty keeps the full 10.
                        jsonObject.put("rec_qty", recQty.getQty() - rejQty.getQty() + "");
                        jsonObject.put("rej_qty", rejQty.getQty() + "");
                        jsonObject.put("pre_rec_qty", recQty.getQty() + "");
                        jsonObject.put("rec_wt", recWeight.getQty() + "");
                        jsonObject.put("unit_rate", rateAmount.getValue());
                        jsonObject.put("rate", rateAmount.getValue());
                        jsonObject.put("calby", rateAmount.getType());
                        jsonObject.put("dis_cal_by", discount.getType());
                        jsonObject.put("dis_rate", discount.getValue());
                        // The amounts are the values from the latest calculateTotal call, not
                        // recomputed here; total_amount holds totalAfterDiscount, which excludes
                        // tax, while total_taxable_amount includes it.
                        jsonObject.put("tax_cal_by", taxCalcBy);
                        jsonObject.put("item_amount_net", itemAmountNet);
                        jsonObject.put("tax_per", taxPercent);
                        jsonObject.put("tax_amount", taxAmount);
                        jsonObject.put("dis_amount", disAmount);
                        jsonObject.put("total_after_discount", totalAfterDiscount);
                        jsonObject.put("total_amount", totalAfterDiscount + "");
                        jsonObject.put("total_taxable_amount", totalTaxable);

                    } catch (JSONException e) {
                        sendJsonErrorToServer(logTag, jsonObject.toString(), e.toString());
                        e.printStackTrace();
                    }
                    // The caller reads the whole line item from the "item_details" extra as one
                    // JSON string.
                    Intent intent = new Intent();
                    intent.putExtra("item_details", jsonObject.toString());
                    setResult(Activity.RESULT_OK, intent);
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
        // The heading starts with the caller's item_name extra; an item pick and the item-info
        // response both replace it.
        accountName.setText(getIntent().getStringExtra("item_name"));
        // The group picker loads its list from app_fill_item_group with the user id and token, and
        // its result comes back under ITEM_GROUP.
        itemGroupIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddMoreDirectGrnEntry.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", baseUrl + "/app/api.php?s=app_fill_item_group");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Item Group");
                startActivityForResult(intent, ITEM_GROUP);
            }
        });
        // The tax picker reuses cash_payment_list with mode TAX; its id_key and id_name are tax_id
        // and tax_name, which onActivityResult reads back as extras.
        taxGstIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoreDirectGrnEntry.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("mode", "TAX");
                params.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", baseUrl + "/app/api.php?s=cash_payment_list");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "tax_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "tax_name");
                intent.putExtra("title", "Select TAX/GST");
                startActivityForResult(intent, TAXGST);
            }
        });
        // The item list is filtered by the chosen group, and an empty groupId is sent as "0".
        itemNameIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(groupId)) {
                    groupId = "0";
                }
                Intent intent = new Intent(AddMoreDirectGrnEntry.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("item_group_ids", groupId);
                params.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", baseUrl + "/app/api.php?s=app_fill_item");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("id_name", "name");
                intent.putExtra("ismulti", false);
                intent.putExtra("title", "Select Item");
                startActivityForResult(intent, ITEM_NAME);
            }
        });
    }

    /**
     * Rebuilds the amount fields from the current inputs, then shows the total. For example,
     * received 10, rejected 2 and rate 50 give a net amount of 400; a 5 "Value" discount gives 20
     * off and 380; an 18 percent tax on "value" gives 68.4, so the total is 448.4.
     */
    private void calculateTotal() {
        totalAfterDiscount = 1;
        totalTaxable = 0;
        // An empty rate or discount counts as 0, so clearing a field gives a zero amount instead
        // of a parse error.
        double rate = Double.parseDouble(TextUtils.isEmpty(rateAmount.getValue()) ? "0" : rateAmount.getValue());
        double disRate = Double.parseDouble(TextUtils.isEmpty(discount.getValue()) ? "0" : discount.getValue());
        double qty = 0;

        // Rejected units are subtracted only when something was received; otherwise qty is the
        // received quantity as is.
        if (recQty.getQty() > 0) {
            qty = recQty.getQty() - rejQty.getQty();
        } else {
            qty = recQty.getQty();
        }
        itemAmountNet = rate * qty;
        // The type names are matched case-sensitively. "Value" treats disRate as a percent of the
        // net amount; "Quantity" treats it as an amount per unit, so 3 per unit on 8 units takes
        // 24 off 400, leaving 376.
        switch (discount.getType()) {
            case "Value":
                disAmount = round(((disRate * itemAmountNet) / 100), 4);
                totalAfterDiscount = itemAmountNet - disAmount;
                break;
            case "Quantity":
                disAmount = round(disRate * qty, 4);
                totalAfterDiscount = itemAmountNet - disAmount;
                break;
        }
        // taxPercent stays zero until a tax whose name contains '-' is picked. A zero rate leaves
        // no tax.
        if (taxPercent != 0) {
            // "value" applies taxPercent as a percent of the discounted total, while "weight" and
            // "stock quantity" use it as an amount per unit of received weight or net quantity: 8
            // units at 2 give a tax of 16.
            switch (taxCalcBy) {
                case "value":
                    taxAmount = totalAfterDiscount * taxPercent / 100;
                    break;
                case "weight":
                    taxAmount = recWeight.getQty() * taxPercent;
                    break;
                case "stock quantity":
                    taxAmount = qty * taxPercent;
                    break;
            }
        } else {
            taxAmount = 0;
        }
        totalTaxable = totalAfterDiscount + taxAmount;
        totalTaxable = round(totalTaxable, 4);
        // The total is shown as text in totalTextView inside the save button area.
        totalTextView.setText(String.valueOf(totalTaxable));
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
    protected void onResume() {
        super.onResume();
        connectionMode = MyApplicationClass.connection_mode;
    }

    /**
     * Checks run in order and stop at the first failure, which shows a snackbar and returns false:
     * the item must be chosen, the received quantity must be non-zero, and any rejection needs a
     * reason.
     */
    public boolean validateFields() {
        if (TextUtils.isEmpty(itemNameIn.getText().toString()) | itemId.equalsIgnoreCase("0") | TextUtils.isEmpty(itemId)) {
            Snackbar.make(findViewById(android.R.id.content), "Please select an item", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (recQty.getQty() == 0) {
            Snackbar.make(findViewById(android.R.id.content), "Please Enter Received Quantity", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (rejQty.getQty() > 0 && TextUtils.isEmpty(rejectionRemark.getText().toString())) {
            Snackbar.make(findViewById(android.R.id.content), "Please Select Rejection reason", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (rateAmount.getValue().equalsIgnoreCase("0") | TextUtils.isEmpty(rateAmount.getValue())) {
            try {
                jsonObject.put("unit_rate", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Loads the chosen item's details for itemId. res_code "1" fills the form, "0" shows the
     * server message, and "3" shows the message, broadcasts ACTION_SESSION_EXPIRED and opens
     * EnterCpin; other codes change nothing on screen.
     */
    private void getJsonData() {
        itemInfoPending = true;
        showProgressDialog(getString(R.string.wait_loading_data));
        String url = baseUrl + "/app/api.php?s=app_fill_item_info";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                itemInfoPending = false;
                try {
                    cancelProgressDialog();
                    // This local jsonObject shadows the field, so the field must be reached as
                    // AddMoreDirectGrnEntry.this.jsonObject, as in the item_group_name line below.
                    JSONObject jsonObject = new JSONObject(response);
                    String resCode = jsonObject.getString("res_code");
                    String resMsg = jsonObject.getString("res_msg");
                    switch (resCode) {
                        case "1":
                            // Only the first entry of the data array is used.
                            jsonObject = jsonObject.getJSONArray("data").getJSONObject(0);
                            // The HSN code is cleared first so the previous item's code does not
                            // stay; it is locked when the server sends a non-blank code and left
                            // editable otherwise.
                            hsnCode.setText("");
                            if (jsonObject.has("hsncode") && !jsonObject.isNull("hsncode") && !TextUtils.isEmpty(jsonObject.getString("hsncode").trim())) {
                                hsnCode.setText(jsonObject.getString("hsncode"));
                                hsnCode.setEnabled(false);
                            } else {
                                hsnCode.setEnabled(true);
                            }

                            accountName.setText(jsonObject.getString("item_name"));
                            rateAmount.setValue(jsonObject.getString("rate"));
                            AddMoreDirectGrnEntry.this.jsonObject.put("item_group_name",
                                    jsonObject.getString("item_group_name"));

                            // getJSONArray throws when units is missing, so that case ends in the
                            // catch below, with the fields set before this line already updated.
                            units = jsonObject.getJSONArray("units");
                            String defaultName = "";
                            // defaultName becomes the name of the unit whose munit_id matches the
                            // item's, with the last match winning, and is appended to both stock
                            // balances. Without units, the item's munit_id goes to defaultUnitId
                            // and the balances carry no unit name.
                            if (units != null && units.length() > 0) {
                                for (int i = 0; i < units.length(); i++) {
                                    if (jsonObject.getString("munit_id").equalsIgnoreCase(units.getJSONObject(i).getString("munit_id"))) {
                                        defaultName = units.getJSONObject(i).getString("munit_name");
                                    }
                                    unitNames.add(units.getJSONObject(i).getString("munit_name"));
                                }
                            } else {
                                if (jsonObject.has("munit_id"))
                                    defaultUnitId = jsonObject.getString("munit_id");
                            }
                            String str = "";
                            // A stock value sent as JSON null or as the text "null" is shown as 0;
                            // both balances use the same rule.
                            if (jsonObject.getString("stock_site").equalsIgnoreCase("null") | jsonObject.isNull("stock_site")) {
                                str = "0";
                            } else {
                                str = jsonObject.getString("stock_site");
                            }
                            siteBalance.setText(getString(R.string.qty) + ". " + GeneralUtility.removeTrailingZeros(str) + " " + defaultName);
                            if (jsonObject.getString("company_stock").equalsIgnoreCase("null") | jsonObject.isNull("company_stock")) {
                                str = "0";
                            } else {
                                str = jsonObject.getString("company_stock");
                            }
                            companyBalance.setText(getString(R.string.qty) + ". " + GeneralUtility.removeTrailingZeros(str) + " " + defaultName);
                            setUnitSpinner(units);
                            break;
                        case "0":
                            Toast.makeText(AddMoreDirectGrnEntry.this, resMsg, Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            Toast.makeText(AddMoreDirectGrnEntry.this, resMsg, Toast.LENGTH_SHORT).show();
                            Intent logoutIntent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(logoutIntent);
                            Intent enterCpin = new Intent(AddMoreDirectGrnEntry.this, EnterCpin.class);
                            startActivity(enterCpin);
                            break;
                    }
                } catch (JSONException e) {
                    // Any JSON error is logged to Crashlytics, the dialog is closed and the
                    // exception text is shown; itemInfoPending was already cleared, so onRestart
                    // will not resend the request.
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    Toast.makeText(AddMoreDirectGrnEntry.this, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the snackbar's action calls getJsonData again, which sets
                // itemInfoPending back to true.
                itemInfoPending = false;
                cancelProgressDialog();
                showVolleyErrorSnackBar(volleyError, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getJsonData();
                    }
                });

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                String user_id = userId == null ? "" : userId;
                params.put("user_id", user_id);
                // The token here is read from getSharedPreferences() when the request is built,
                // while the pickers read it from sharedPrefs.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);

                params.put("item_id", itemId);

                return GeneralUtility.filterParams(params);
            }
        };
        // The logTag tag lets onStop cancel this request with cancelAll; each attempt waits 30
        // seconds, with Volley's default retry count and backoff.
        postRequest.setTag(logTag);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * All three counters get the same unit array, so received, weight and rejected units are
     * chosen from one list.
     */
    private void setUnitSpinner(JSONArray units) {
        recQty.setUnits(units);
        recWeight.setUnits(units);
        rejQty.setUnits(units);
    }

    /**
     * Volley delivers no callback for a cancelled request, so itemInfoPending stays true after
     * this, and onRestart uses it to send the request again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);
        }
        if (itemInfoPending) {
            cancelProgressDialog();
        }
    }

    /**
     * Only RESULT_OK with data is handled; a cancelled picker leaves every selection as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // A new group drops the current item, since it may not belong to that group; details
            // stay hidden until an item is picked again.
            if (requestCode == ITEM_GROUP) {
                itemGroupOut.setError(null);
                itemGroupOut.setErrorEnabled(false);
                detailsLayout.setVisibility(View.GONE);
                noRecordsView.setVisibility(View.VISIBLE);
                itemNameIn.setText("");
                itemId = "0";
                groupId = intent.getStringExtra("id");
                itemGroupIn.setText(intent.getStringExtra("name"));
                if (jsonObject == null) jsonObject = new JSONObject();
                try {
                    jsonObject.put("item_group_id", groupId);
                    jsonObject.put("item_group_name", intent.getStringExtra("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == ITEM_NAME) {
                detailsLayout.setVisibility(View.VISIBLE);
                noRecordsView.setVisibility(View.GONE);
                itemNameIn.setText(intent.getStringExtra("name"));
                accountName.setText(intent.getStringExtra("name"));
                itemNameOut.setError(null);
                itemNameOut.setErrorEnabled(false);
                itemId = intent.getStringExtra("id");
                if (jsonObject == null) jsonObject = new JSONObject();
                try {
                    jsonObject.put("itemid", itemId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getJsonData();
            } else if (requestCode == SELECTED_REJECTION_REASON) {
                String selected = intent.getStringExtra("name");
                if (jsonObject != null) {
                    try {
                        jsonObject.put("reject_type", selected);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    rejectionRemark.setText(selected);
                }
            } else if (requestCode == TAXGST) {
                String selected = intent.getStringExtra("tax_name");
                taxGstIn.setText(selected);
                taxId = intent.getStringExtra("tax_id");
                if (jsonObject == null) jsonObject = new JSONObject();
                try {
                    // tax_value_selected_string keeps the full name; for a name without '-',
                    // lastIndexOf returns -1, so tax_rate receives the whole name.
                    jsonObject.put("tax_id", taxId);
                    jsonObject.put("tax_value_selected_string", selected);
                    // The tax rate is the part of the tax name after its last '-'
                    jsonObject.put("tax_rate", selected.substring(selected.lastIndexOf("-") + 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A name such as "GST-18" sets taxPercent to 18 and recalculates; without '-',
                // taxPercent keeps its previous value and the total is left as it was.
                if (selected.contains("-")) {
                    taxPercent = Double.parseDouble(selected.substring(selected.lastIndexOf("-") + 1));
                    calculateTotal();
                }
            }
        }
    }

    /**
     * Returning true marks every touch as handled, so the view it is attached to does not pass the
     * event on.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

}
