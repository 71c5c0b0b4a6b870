/*
 * Collects one item line for a purchase order: the user picks an item group, an item and a tax
 * through a shared list screen, enters received, rejected and weight quantities with a rate and a
 * discount, and the line goes back to the caller as JSON. Each picker is started with
 * startActivityForResult, and onActivityResult stores the choice in shared fields. Choosing an
 * item starts a POST for item info, which fills in the rate, the units and the stock balances.
 * Every change to rate, discount, quantity or tax reruns calculateTotal, which writes the computed
 * amounts to fields. Save checks the inputs, copies those fields into jsonObject and returns it.
 * The item-info request is cancelled in onStop and sent again in onRestart while it is still
 * pending.
 */
package com.melrarix.concorderp.activities;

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
 * Also registered as a touch listener, but its onTouch consumes every event, so any view that uses
 * this listener ignores touches.
 */
public class AddMoreIndenttoPOItemsManually extends CommonBaseActivity implements View.OnTouchListener {

    /**
     * Request codes for the CommonSelectedList pickers; onActivityResult uses them to tell which
     * selection came back.
     */
    private final int ITEM_GROUP = 100;
    private final int TAXGST = 300;
    private final int ITEM_NAME = 200;
    /**
     * Handled in onActivityResult as the result code for a chosen rejection reason.
     */
    private static final int SELECTED_REJECTION_REASON = 400;
    ArrayList<String> unitNames;
    MaterialRippleLayout saveButton, cancelButton;
    TextView totalTextView, siteBalance, companyBalance, itemNameLabel, noRecordsText, clearGroup;
    ConcordEdittext amountDetails;
    /**
     * "0" means no item is chosen: validateFields rejects it, and choosing a new group or clearing
     * the group resets it to "0".
     */
    String itemId = "0";
    String approvalStatus = "";
    JSONArray units;
    String defaultUnitName = "";
    String defaultUnitId = "";
    AppCompatSpinner unitsSpinner;
    String connectionMode;
    Handler handler;
    LinearLayout detailsLayout;
    SharedPreferences sharedPrefs;
    String userId, token;
    String baseUrl;
    TextInputLayout rejectionRemarkOut, quantityOut;
    CustomLayoutForTouch addMoreLayout;
    EdittextWithRadioButtons discount, rateAmount;
    private ConcordEdittext itemGroupIn, tax_gst_in, itemNameIn;
    CounterView recQty, recWeight, rejQty;
    RadioGroup taxTypes;
    private TextInputLayout itemGroupOut, tax_gst_out, itemNameOut;
    private ConcordEdittext rejection_remark;
    private String group_id = "0";
    /**
     * Tag used both for the item-info request and for cancelAll in onStop, so only this screen's
     * requests are cancelled.
     */
    private String logTag = getClass().getSimpleName();
    double taxPercent = 0;
    double taxAmount = 0;
    /**
     * True from the moment the item-info request is sent until a response or an error comes back;
     * onStop and onRestart read it to decide whether to close the dialog and send the request
     * again.
     */
    private boolean itemInfoPending = false;
    String taxId;
    /**
     * Lower-cased text of the checked tax radio button; calculateTotal matches it against "value",
     * "stock quantity" and "weight", so the default "value" taxes the amount after discount.
     */
    String taxCalBy = "value";
    String statusMessage;
    /**
     * Results of the last calculateTotal run; the save handler copies them into the payload as
     * they are, so the payload is only as current as the last recalculation.
     */
    private double value, total_taxable, total_after_discount, item_amount_net = 0, dis_amount = 0;
    /**
     * Payload built up across callbacks (unit choices, tax, rejection reason) and finished by the
     * save handler, which returns it as the "item_details" extra.
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_more_indenttopo_items);

        // Every key starts at "0", except dis_cal_by, which starts at "value", so the returned
        // JSON has all keys even if some callbacks never fire.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        try {
            jsonObject.put("itemid", "0");
            jsonObject.put("item_name", "0");
            jsonObject.put("rec_qty", "0");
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
            jsonObject.put("tax_value_selected_string", "0");
            jsonObject.put("calculated_tax_value", "0");
            jsonObject.put("total_after_discount", "0");
            jsonObject.put("rec_wt_unit_name", "0");
            jsonObject.put("rec_wt_unit_id", "0");

            jsonObject.put("tax_rate", "0");
            jsonObject.put("tax_per", "0");

            jsonObject.put("dis_amount", "0");

        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        handler = new Handler();
        itemNameLabel = (TextView) findViewById(R.id.account_name);
        addMoreLayout = (CustomLayoutForTouch) findViewById(R.id.addmore);
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        baseUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        detailsLayout = (LinearLayout) findViewById(R.id.details_linear);
        noRecordsText = (TextView) findViewById(R.id.no_records_available);
        rejectionRemarkOut = (TextInputLayout) findViewById(R.id.rejection_remark_out);
        saveButton = (MaterialRippleLayout) findViewById(R.id.save);
        cancelButton = (MaterialRippleLayout) findViewById(R.id.cancel);
        siteBalance = (TextView) findViewById(R.id.sitebalance);
        totalTextView = (TextView) findViewById(R.id.totalSaveButton);
        quantityOut = (TextInputLayout) findViewById(R.id.quantityout);
        companyBalance = (TextView) findViewById(R.id.companybalance);
        clearGroup = (TextView) findViewById(R.id.clear_group);
        unitsSpinner = (AppCompatSpinner) findViewById(R.id.units);
        itemGroupOut = (TextInputLayout) findViewById(R.id.item_group_out);
        itemGroupIn = (ConcordEdittext) findViewById(R.id.item_group_in);
        tax_gst_in = (ConcordEdittext) findViewById(R.id.tax_gst_in);
        itemNameOut = (TextInputLayout) findViewById(R.id.item_name_out);
        tax_gst_out = (TextInputLayout) findViewById(R.id.tax_gst_out);
        itemNameIn = (ConcordEdittext) findViewById(R.id.item_name_in);
        rejection_remark = (ConcordEdittext) findViewById(R.id.rejection_remark);
        recQty = (CounterView) findViewById(R.id.rec_qty);
        recWeight = (CounterView) findViewById(R.id.rec_weight);
        rejQty = (CounterView) findViewById(R.id.rej_qty);
        taxTypes = (RadioGroup) findViewById(R.id.tax_types);
        rateAmount = (EdittextWithRadioButtons) findViewById(R.id.rate_amt);
        discount = (EdittextWithRadioButtons) findViewById(R.id.disc);

        // Changing the rate basis also swaps which tax basis radio button and which quantity
        // counter is visible, so tax and quantity follow the unit the rate is priced in.
        rateAmount.setEventListener(new EdittextWithRadioButtons.EventListener() {
            @Override
            public void onTextChange(String value) {
                calculateTotal();
            }

            @Override
            public void onOptionsSelected(String name) {
                switch (name) {
                    case "Stock Quantity":
                        // Child 1 and child 2 of the tax group are the per-quantity and per-weight
                        // options; rating by quantity hides the weight option and shows received
                        // quantity instead of received weight.
                        taxTypes.getChildAt(2).setVisibility(View.GONE);
                        taxTypes.getChildAt(1).setVisibility(View.VISIBLE);
                        if (recQty.getVisibility() == View.GONE)
                            recQty.setVisibility(View.VISIBLE);
                        if (recWeight.getVisibility() == View.VISIBLE)
                            recWeight.setVisibility(View.GONE);
                        break;
                    case "Weight":
                        taxTypes.getChildAt(1).setVisibility(View.GONE);
                        taxTypes.getChildAt(2).setVisibility(View.VISIBLE);
                        if (recQty.getVisibility() == View.VISIBLE)
                            recQty.setVisibility(View.GONE);
                        if (recWeight.getVisibility() == View.GONE)
                            recWeight.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                calculateTotal();
            }
        });

        // Stores the checked button's lower-cased label as taxCalBy and recalculates, so the tax
        // figure switches basis at once.
        taxTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The group also fires this when a button is unchecked, so the isChecked test lets
                // only the newly checked button update taxCalBy.
                RadioButton rb = (RadioButton) findViewById(i);
                if (rb.isChecked()) {
                    taxCalBy = rb.getText().toString().toLowerCase();
                    switch (taxCalBy) {
                        case "stock quantity":
                            break;
                        case "weight":
                            break;
                        default:
                            break;
                    }
                    calculateTotal();
                }
            }
        });

        discount.setEventListener(new EdittextWithRadioButtons.EventListener() {
            @Override
            public void onTextChange(String value) {
                calculateTotal();
            }

            @Override
            public void onOptionsSelected(String name) {
                // Records "qty" only when the quantity option is picked; the save handler later
                // overwrites dis_cal_by with discount.getType() anyway.
                if (jsonObject != null)
                    if (name.equalsIgnoreCase("quantity")) {
                        try {
                            jsonObject.put("dis_cal_by", "qty");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                calculateTotal();
            }
        });

        recQty.setEventListeners(new CounterView.EventListener() {
            @Override
            public void onQuantityChanges(double value) {
                calculateTotal();
            }

            @Override
            public void onUnitChanges(String name, String id) {
                // A received-quantity unit change sets the weight unit id too, so rec_wt_unit_id
                // follows the quantity unit until the weight counter reports its own unit.
                if (jsonObject == null)
                    jsonObject = new JSONObject();
                try {
                    jsonObject.put("rec_qty_unit_name", name);
                    jsonObject.put("rec_qty_unit_id", id);
                    jsonObject.put("rec_wt_unit_id", id);
                    jsonObject.put("pre_rec_unit_id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        recWeight.setEventListeners(new CounterView.EventListener() {
            @Override
            public void onQuantityChanges(double value) {
                calculateTotal();
            }

            @Override
            public void onUnitChanges(String name, String id) {
                try {
                    jsonObject.put("rec_wt_unit_name", name);
                    jsonObject.put("rec_wt_unit_id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Rejected quantity changes the net quantity, so the total is recalculated first; the
        // remark field's visibility is then changed in a Runnable posted to the handler.
        rejQty.setEventListeners(new CounterView.EventListener() {
            @Override
            public void onQuantityChanges(final double value) {
                calculateTotal();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A positive rejection shows the reason field; a zero rejection clears
                        // reject_type and the remark text, so a stale reason is not sent and
                        // validateFields does not ask for one.
                        if (value > 0) {
                            if (rejectionRemarkOut.getVisibility() == View.GONE) {
                                rejectionRemarkOut.setVisibility(View.VISIBLE);
                            }
                        } else {

                            if (jsonObject != null) {
                                try {
                                    jsonObject.put("reject_type", "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            rejection_remark.setText("");

                            if (rejectionRemarkOut.getVisibility() == View.VISIBLE) {
                                rejectionRemarkOut.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }

            @Override
            public void onUnitChanges(String name, String id) {

            }
        });

        // Does something only when a group is chosen; it undoes a group choice the way
        // onActivityResult applies one, clearing the item too, because the item belongs to the
        // group.
        clearGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        amountDetails = (ConcordEdittext) findViewById(R.id.amountdetails);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the approval status is "N", save is blocked and statusMessage is shown in a
                // snackbar instead.
                if (approvalStatus.equalsIgnoreCase("N")) {
                    Snackbar.make(findViewById(android.R.id.content),
                            statusMessage,
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    if (validateFields()) {

                        if (jsonObject == null) {
                            jsonObject = new JSONObject();
                        }

                        try {

                            jsonObject.put("itemid", itemId);
                            jsonObject.put("item_name", itemNameLabel.getText().toString());

                            // The saved received quantity is net of rejections, e.g. 10 received
                            // and 2 rejected gives "8", the same quantity calculateTotal prices.
                            jsonObject.put("rec_qty", String.valueOf(recQty.getQty() - rejQty.getQty()));

                            jsonObject.put("rec_wt", String.valueOf(recWeight.getQty()));
                            jsonObject.put("unit_rate", rateAmount.getValue());
                            jsonObject.put("rate", rateAmount.getValue());
                            jsonObject.put("calby", rateAmount.getType());
                            jsonObject.put("dis_cal_by", discount.getType());
                            jsonObject.put("dis_rate", discount.getValue());
                            jsonObject.put("tax_cal_by", taxCalBy);
                            jsonObject.put("item_amount_net", item_amount_net);

                            jsonObject.put("tax_per", taxPercent);
                            jsonObject.put("tax_amount", taxAmount);

                            jsonObject.put("dis_amount", dis_amount);
                            jsonObject.put("total_after_discount", total_after_discount);

                            // total_amount holds the amount after discount, without tax; the
                            // amount including tax goes under total_taxable_amount.
                            jsonObject.put("total_amount", String.valueOf(total_after_discount));

                            jsonObject.put("total_taxable_amount", total_taxable);


                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }

                        // The caller gets the whole payload as one JSON string under
                        // "item_details" with RESULT_OK; cancel finishes without setting a result.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("item_details", jsonObject.toString());
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        itemNameLabel.setText(getIntent().getStringExtra("item_name"));

        // Opens the shared picker with the endpoint, the POST params and the JSON keys to use as
        // id and label; the choice comes back as "id" and "name" extras under ITEM_GROUP.
        itemGroupIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddMoreIndenttoPOItemsManually.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", sharedPrefs.getString("token", ""));
                i.putExtra("api", baseUrl + "/app/api.php?s=app_fill_item_group");
                i.putExtra("params", params);
                i.putExtra("id_key", "id");
                i.putExtra("ismulti", false);
                i.putExtra("id_name", "name");
                i.putExtra("title", "Select Item Group");
                startActivityForResult(i, ITEM_GROUP);
            }
        });

        // The tax list comes from the same endpoint as cash payment lists, with mode "TAX"; its
        // result uses "tax_id" and "tax_name" extras instead of "id" and "name".
        tax_gst_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddMoreIndenttoPOItemsManually.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("mode", "TAX");
                params.put("token", sharedPrefs.getString("token", ""));
                i.putExtra("api", baseUrl + "/app/api.php?s=cash_payment_list");
                i.putExtra("params", params);
                i.putExtra("id_key", "tax_id");
                i.putExtra("ismulti", false);
                i.putExtra("id_name", "tax_name");
                i.putExtra("title", "Select TAX/GST");
                startActivityForResult(i, TAXGST);
            }
        });

        itemNameIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty group id is sent as "0", the same value a cleared or never-set group
                // has.
                if (TextUtils.isEmpty(group_id))
                    group_id = "0";
                Intent i = new Intent(AddMoreIndenttoPOItemsManually.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("item_group_ids", group_id);
                params.put("token", sharedPrefs.getString("token", ""));
                i.putExtra("api", baseUrl + "/app/api.php?s=app_fill_item");
                i.putExtra("params", params);
                i.putExtra("id_key", "id");
                i.putExtra("id_name", "name");
                i.putExtra("ismulti", false);
                i.putExtra("title", "Select Item");
                startActivityForResult(i, ITEM_NAME);
            }
        });
    }

    /**
     * Rebuilds every amount from the current widget values: net = rate × net quantity, then the
     * discount, then the tax. Example: rate 50 with 10 received and 2 rejected gives qty 8 and net
     * 400; a "Value" discount of 10 is treated as a percent, giving 40 off and 360 after discount;
     * a "value" tax of 18% adds 64.8, so the total shown is 424.8.
     */
    private void calculateTotal() {
        total_after_discount = 1;
        total_taxable = 0;
        // Empty rate or discount text is read as 0, so a field still being typed does not throw.
        double rate = Double.parseDouble(TextUtils.isEmpty(rateAmount.getValue()) ? "0" : rateAmount.getValue());
        double discountValue = Double.parseDouble(TextUtils.isEmpty(discount.getValue()) ? "0" : discount.getValue());

        double qty = 0;
        // Rejected quantity is subtracted only when some quantity was received, so a zero or empty
        // received count is not pushed negative.
        if (recQty.getQty() > 0)
            qty = recQty.getQty() - rejQty.getQty();
        else
            qty = recQty.getQty();

        item_amount_net = rate * qty;
        switch (discount.getType()) {
            case "Value":
                // The "Value" discount type is applied as a percentage of the net amount, rounded
                // to 4 places; "Quantity" is a flat discount per unit, e.g. 2 per unit × 8 units =
                // 16.
                dis_amount = round(((discountValue * item_amount_net) / 100), 4);
                total_after_discount = item_amount_net - dis_amount;
                break;
            case "Quantity":
                dis_amount = round((discountValue * qty), 4);
                total_after_discount = item_amount_net - dis_amount;
                break;
        }

        // With a zero tax percent taxAmount is reset to 0. Weight tax, like per-quantity tax, is a
        // flat amount per unit of received weight.
        if (taxPercent != 0) {
            switch (taxCalBy) {
                case "value":
                    taxAmount = ((total_after_discount * taxPercent) / 100);
                    break;
                case "stock quantity":
                    taxAmount = (qty * taxPercent);
                    break;
                case "weight":
                    taxAmount = (recWeight.getQty() * taxPercent);
                    break;
            }
        } else {
            taxAmount = 0;
        }

        // The total is rounded to 4 decimal places before it is shown on the save button and later
        // saved as total_taxable_amount.
        total_taxable = round(total_after_discount + taxAmount, 4);
        totalTextView.setText(String.valueOf(total_taxable));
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
        // The application-wide connection mode is read again on each resume, so it follows changes
        // made while this screen was in the background.
        connectionMode = MyApplicationClass.connection_mode;
    }

    /**
     * Checks run in order and stop at the first failure, each with its own snackbar: an item must
     * be chosen, received quantity must be non-zero, and any rejection needs a reason; the item
     * check uses non-short-circuit "|", so all three of its tests run.
     */
    public boolean validateFields() {
        if (TextUtils.isEmpty(itemNameIn.getText().toString()) |
                itemId.equalsIgnoreCase("0") | TextUtils.isEmpty(itemId)) {
            Snackbar.make(findViewById(android.R.id.content),
                    "Please select an item", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (recQty.getQty() == 0) {
            Snackbar.make(findViewById(android.R.id.content),
                    "Please Enter Received Quantity", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (rejQty.getQty() > 0) {
            if (TextUtils.isEmpty(rejection_remark.getText().toString())) {
                Snackbar.make(findViewById(android.R.id.content),
                        "Please Select Rejection reason", Snackbar.LENGTH_SHORT).show();
                return false;
            }
        }

        // A zero or empty rate is written to the payload as "0", but the save handler then puts
        // rateAmount.getValue() into unit_rate again.
        if (rateAmount.getValue().equalsIgnoreCase("0") |
                TextUtils.isEmpty(rateAmount.getValue())) {
            try {
                jsonObject.put("unit_rate", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * POSTs the chosen itemId and fills in the item's name, rate, units and site and company
     * stock; the flag and the progress dialog are set before sending so onStop can close the
     * dialog if the screen is left mid-request.
     */
    private void getJsonData() {
        itemInfoPending = true;
        showProgressDialog(getString(R.string.wait_loading_data));

        String url = baseUrl + "/app/api.php?s=app_fill_item_info";

        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        itemInfoPending = false;
                        try {
                            cancelProgressDialog();
                            // This local jsonObject holds the server reply and hides the payload
                            // field, so the payload is not changed here.
                            JSONObject jsonObject = new JSONObject(response);
                            String resCode = jsonObject.getString("res_code");
                            String resMsg = jsonObject.getString("res_msg");
                            if (resCode.equals("1")) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                // Only the first entry in "data" is used.
                                JSONObject jsonObject1 = data.getJSONObject(0);
                                itemNameLabel.setText(jsonObject1.getString("item_name"));
                                rateAmount.setValue(jsonObject1.getString("rate"));
                                units = jsonObject1.getJSONArray("units");

                                String unitName = "";
                                if (units != null && units.length() > 0) {

                                    // Finds the unit whose munit_id matches the item's own
                                    // munit_id to label the stock balances; every unit name is
                                    // also added to unitNames.
                                    for (int i = 0; i < units.length(); i++) {
                                        if (jsonObject1.getString("munit_id").equalsIgnoreCase(units.getJSONObject(i).getString("munit_id"))) {
                                            unitName = units.getJSONObject(i).getString("munit_name");
                                        }
                                        unitNames.add(units.getJSONObject(i).getString("munit_name"));
                                    }
                                } else if (jsonObject1.has("munit_id")) {
                                    defaultUnitId = jsonObject1.getString("munit_id");
                                }
                                // A JSON null or the literal string "null" for stock is shown as
                                // 0, e.g. "12.500" with unit "Kg" shows as the qty label, ". 12.5
                                // Kg".
                                String qty = jsonObject1.getString("stock_site").equalsIgnoreCase("null") | jsonObject1.isNull("stock_site") ? "0" : jsonObject1.getString("stock_site");
                                siteBalance.setText(getString(R.string.qty) + ". " + GeneralUtility.removeTrailingZeros(qty) + " " + unitName);
                                String qty2 = jsonObject1.getString("company_stock").equalsIgnoreCase("null") | jsonObject1.isNull("company_stock") ? "0" : jsonObject1.getString("company_stock");
                                companyBalance.setText(getString(R.string.qty) + ". " + GeneralUtility.removeTrailingZeros(qty2) + " " + unitName);
                                setUnitSpinner(units);
                            } else if (resCode.equals("0")) {
                                Toast.makeText(AddMoreIndenttoPOItemsManually.this, resMsg, Toast.LENGTH_SHORT).show();
                            } else if (resCode.equals("3")) {
                                Toast.makeText(AddMoreIndenttoPOItemsManually.this, resMsg, Toast.LENGTH_SHORT).show();
                                Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(broadcastIntent);
                                Intent i = new Intent(AddMoreIndenttoPOItemsManually.this, EnterCpin.class);
                                startActivity(i);
                            }


                        } catch (JSONException e) {
                            // An unparseable reply is sent to the server along with the raw
                            // response and the parse error, and the error text is shown as a
                            // toast.
                            sendJsonErrorToServer(logTag, response, e.toString());
                            cancelProgressDialog();
                            Toast.makeText(AddMoreIndenttoPOItemsManually.this, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        itemInfoPending = false;
                        cancelProgressDialog();
                        // The error snackbar's action calls getJsonData again, which sets the
                        // pending flag and shows the dialog once more.
                        showVolleyErrorSnackBar(error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getJsonData();
                            }
                        });
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                // The token is read from preferences when Volley builds the body, not when the
                // request is created, so a token refreshed in the meantime is used.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("item_id", itemId);
                return GeneralUtility.filterParams(params);
            }

        };
        postRequest.setTag(logTag);
        // 30-second timeout, one retry, backoff multiplier 1, so the retry waits the same timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1
        ));
        queue.add(postRequest);
    }


    /**
     * All three counters get the same unit list, so received, weight and rejected quantities offer
     * the same units.
     */
    private void setUnitSpinner(JSONArray units) {
        recQty.setUnits(units);
        recWeight.setUnits(units);
        rejQty.setUnits(units);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancels only requests tagged with logTag; itemInfoPending is left as it is, so onRestart
        // can tell that the item-info request never finished.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);
        }
        if (itemInfoPending) {
            cancelProgressDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are applied only when the picker returned RESULT_OK with data; a cancelled
        // picker leaves every selection as it was.
        if (resultCode == RESULT_OK && data != null) {
            // A new group clears the chosen item and hides the details, because items are listed
            // per group and the old item may not belong to it.
            if (requestCode == ITEM_GROUP) {
                itemGroupOut.setError(null);
                itemGroupOut.setErrorEnabled(false);
                detailsLayout.setVisibility(View.GONE);
                noRecordsText.setVisibility(View.VISIBLE);
                itemNameIn.setText("");
                itemId = "0";
                group_id = data.getStringExtra("id");
                itemGroupIn.setText(data.getStringExtra("name"));

            } else if (requestCode == ITEM_NAME) {
                detailsLayout.setVisibility(View.VISIBLE);
                noRecordsText.setVisibility(View.GONE);
                itemNameIn.setText(data.getStringExtra("name"));
                itemNameLabel.setText(data.getStringExtra("name"));
                itemNameOut.setError(null);
                itemNameOut.setErrorEnabled(false);
                // The new item id goes into the payload at once, and its details are fetched next,
                // which replaces the rate, the units and the balances.
                itemId = data.getStringExtra("id");

                if (jsonObject == null)
                    jsonObject = new JSONObject();

                try {
                    jsonObject.put("itemid", itemId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                getJsonData();

            } else if (requestCode == SELECTED_REJECTION_REASON) {
                String reject_reason = data.getStringExtra("name");
                if (jsonObject != null) {
                    try {
                        jsonObject.put("reject_type", reject_reason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    rejection_remark.setText(reject_reason);
                }

            } else if (requestCode == TAXGST) {
                String name = data.getStringExtra("tax_name");
                tax_gst_in.setText(name);
                taxId = data.getStringExtra("tax_id");

                if (jsonObject == null)
                    jsonObject = new JSONObject();

                try {
                    jsonObject.put("tax_id", taxId);
                    jsonObject.put("tax_value_selected_string", name);
                    // tax_rate is the text after the last "-", e.g. "GST-18" gives "18"; if there
                    // is no "-", lastIndexOf returns -1, so the whole name is stored.
                    jsonObject.put("tax_rate", name.substring(name.lastIndexOf("-") + 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The percent is parsed and the total recalculated only when the name has a "-";
                // otherwise taxPercent keeps its earlier value.
                if (name.contains("-")) {
                    taxPercent = Double.parseDouble(name.substring(name.lastIndexOf("-") + 1));
                    calculateTotal();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
