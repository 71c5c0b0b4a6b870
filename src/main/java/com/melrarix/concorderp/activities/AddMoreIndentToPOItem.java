/*
 * Collects one item entry (received quantity, weight, rejection, rate, discount and tax) and
 * returns it to the calling activity as a JSON string under "item_details". When a "jsonObject"
 * extra arrives, the screen preloads that row for editing; otherwise it seeds a fresh JSON object
 * with "0" defaults. In both cases getJsonData fetches the item's info from the server to fill the
 * rate, HSN code, stock balances and unit lists. Every change to the rate, discount, quantities or
 * tax type calls calculateTotal, which recomputes the derived amounts and shows the total. Save
 * validates, copies view values and computed amounts into the shared jsonObject and finishes with
 * RESULT_OK.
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
import com.google.android.material.snackbar.BaseTransientBottomBar;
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

public class AddMoreIndentToPOItem extends CommonBaseActivity implements View.OnTouchListener {
    MaterialRippleLayout saveButton, cancelButton;
    TextView itemNameLabel, siteBalance, companyBalance, noRecordsText, clearGroup, totalText;
    TextInputLayout rejectionRemarkOut, quantityOut;
    LinearLayout detailsLayout;
    SharedPreferences prefs;
    /**
     * mainUrl and userId are read once at start-up. token is re-read from the same preferences
     * each time the item-info request builds its parameters. taxId holds the id of the preloaded
     * or picked tax entry.
     */
    String mainUrl, userId, token, connectionMode, taxId;
    AppCompatSpinner unitsSpinner;
    JSONArray unitsArray;
    ArrayList<String> unitNames;
    private ConcordEdittext hsn_code_without_excise;
    private ConcordEdittext itemNameIn, itemGroupIn, technical_description,
            warranty_description, tax_gst_in, other_description, rejection_remark;

    private TextInputLayout tax_gst_out;
    private TextInputLayout itemGroupOut;
    private TextInputLayout itemNameOut;
    /**
     * total_after_discount, total_taxable, taxAmount, dis_amount and item_amount_net are outputs
     * of calculateTotal. The save handler copies them into the row, and the edit-mode preload
     * seeds some of them from the incoming row.
     */
    private double total_after_discount;
    private CounterView recQty;
    private CounterView recWeight;
    private CounterView rejQty;

    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on these four values,
     * so each must stay distinct.
     */
    private static final int SELECTED_REJECTION_REASON = 400;
    private final int ITEM_GROUP = 100;
    private final int TAXGST = 300;
    private final int ITEM_NAME = 200;
    /**
     * itemId "0" means no item is chosen: validateFields rejects it, and clearing or changing the
     * group sets it back to "0". The save handler compares status with "N" to block saving.
     */
    private String itemId = "0", status = "", placeholder = "", munitId = "";
    /**
     * group_id "0" means no group is chosen. It is sent as item_group_ids when listing items, and
     * while it is "0" the clear-group action does nothing.
     */
    private String group_id = "0";
    /**
     * Serves as the Volley request tag, so onStop can cancel this screen's requests with
     * cancelAll, and as the source name passed to sendJsonErrorToServer.
     */
    private String tag = AddMoreIndentToPOItem.this.getClass().getSimpleName();
    /**
     * Set to true when getJsonData sends its request and back to false when a response or error
     * arrives. onStop does not reset it, which lets onRestart tell that a fetch was cut off.
     */
    private boolean itemInfoPending = false;
    private String statusMessage;
    /**
     * Raw JSON text from the grn_rejection_remark.json asset. It is handed to the rejection-reason
     * picker as its list, in place of an API.
     */
    private String rejection_remark_list;
    private double total_taxable;
    private double value;

    CustomLayoutForTouch addMoreLayout;
    /**
     * The row being built. It is preloaded from the extra or seeded with defaults, updated by
     * listeners and pickers, and returned whole as item_details. getJsonData's response declares a
     * local of the same name, so there the field is reached as
     * AddMoreIndentToPOItem.this.jsonObject.
     */
    private JSONObject jsonObject;
    Handler handler;
    /**
     * taxRate comes from the picked tax name in onActivityResult. taxCalBy holds the lowercased
     * text of the checked tax-type button and must match the lowercase cases in calculateTotal.
     */
    double taxRate;
    double taxAmount;
    String taxCalBy;
    /**
     * Read only in edit mode, with -1 when the extra is absent. It is echoed back in the result
     * when the intent carries "position".
     */
    int position;
    ConcordEdittext amountDetails;
    EdittextWithRadioButtons rateAmt, discount;
    RadioGroup taxTypes;
    private double item_amount_net, dis_amount;

    /**
     * Binds the views, preloads or seeds the row, then attaches every listener. Because the
     * listeners are attached after the preload, values set during the preload do not fire them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_indent_to_po_item);
        rejection_remark_list = readJSONFromAsset("grn_rejection_remark.json");
        handler = new Handler();
        taxRate = 0;
        taxAmount = 0;
        // Tax is computed by value until a tax-type radio button is checked. "value" is one of the
        // three lowercase modes that calculateTotal handles.
        taxCalBy = "value";
        item_amount_net = 0;
        dis_amount = 0;
        itemNameLabel = findViewById(R.id.account_name);

        addMoreLayout = findViewById(R.id.addmore);
        prefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        detailsLayout = findViewById(R.id.details_linear);
        noRecordsText = findViewById(R.id.no_records_available);
        rejectionRemarkOut = findViewById(R.id.rejection_remark_out);
        saveButton = findViewById(R.id.save);
        cancelButton = findViewById(R.id.cancel);
        hsn_code_without_excise = findViewById(R.id.hsn_code_without_excise);
        siteBalance = findViewById(R.id.sitebalance);
        totalText = findViewById(R.id.totalSaveButton);
        quantityOut = findViewById(R.id.quantityout);
        companyBalance = findViewById(R.id.companybalance);
        clearGroup = findViewById(R.id.clear_group);
        unitsSpinner = findViewById(R.id.units);
        itemGroupOut = findViewById(R.id.item_group_out);
        itemGroupIn = findViewById(R.id.item_group_in);
        tax_gst_in = findViewById(R.id.tax_gst_in);
        itemNameOut = findViewById(R.id.item_name_out);
        tax_gst_out = findViewById(R.id.tax_gst_out);
        itemNameIn = findViewById(R.id.item_name_in);
        rejection_remark = findViewById(R.id.rejection_remark);
        technical_description = findViewById(R.id.technical_description);
        warranty_description = findViewById(R.id.warranty_description);
        other_description = findViewById(R.id.other_description);
        recQty = findViewById(R.id.rec_qty);
        recWeight = findViewById(R.id.rec_weight);
        rejQty = findViewById(R.id.rej_qty);
        taxTypes = findViewById(R.id.tax_types);
        rateAmt = findViewById(R.id.rate_amt);
        discount = findViewById(R.id.disc);
        // Edit mode, where the caller passed an existing row. org.json getString throws
        // JSONException for a missing key, and the catch only prints it. So a row lacking any key
        // read here skips every later step in this block, including calculateTotal.
        if (getIntent().hasExtra("jsonObject")) {
            try {
                jsonObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
                System.out.println("-GetData->" + jsonObject);
                detailsLayout.setVisibility(View.VISIBLE);
                noRecordsText.setVisibility(View.GONE);
                itemGroupIn.setText(jsonObject.getString("item_group_name"));
                // itemId must be set before getJsonData, because the request sends this field as
                // item_id.
                itemId = jsonObject.getString("itemid");
                itemNameIn.setText(jsonObject.getString("item_name"));
                if (jsonObject.getString("rec_qty").contains(".")) {
                    String rec_qty_value = jsonObject.getString("rec_qty");
                    recQty.setQty(Double.parseDouble(rec_qty_value));
                } else {
                    recQty.setQty(Double.parseDouble(jsonObject.getString("rec_qty")));
                }
                // Sends the item-info request. Its response arrives later and fills the rate, HSN
                // code, balances and unit lists, preferring this row's unit_rate over the server
                // rate when the row has one.
                getJsonData();
                itemNameLabel.setText(jsonObject.getString("item_name"));
                technical_description.setText(jsonObject.getString("technical_description"));
                warranty_description.setText(jsonObject.getString("warranty_description"));
                other_description.setText(jsonObject.getString("other_description"));
                total_after_discount = Double.parseDouble(jsonObject.getString("total_after_discount"));
                position = getIntent().getIntExtra("position", -1);
                // Each guard below skips a stored "0" or empty string, leaving the zeros set at
                // the top of onCreate, or the empty view, in place. taxRate is not restored from
                // the row and stays 0 here.
                if (!jsonObject.getString("tax_id").equalsIgnoreCase("0") && !TextUtils.isEmpty(jsonObject.getString("tax_id"))) {
                    taxId = jsonObject.getString("tax_id");
                    tax_gst_in.setText(jsonObject.getString("tax_value_selected_string"));
                }
                if (!jsonObject.getString("total_taxable_amount").equalsIgnoreCase("0") && !TextUtils.isEmpty(jsonObject.getString("total_taxable_amount"))) {
                    total_taxable = Double.parseDouble(jsonObject.getString("total_taxable_amount"));
                    totalText.setText(jsonObject.getString("total_taxable_amount"));
                }
                if (!jsonObject.getString("tax_amount").equalsIgnoreCase("0") && !TextUtils.isEmpty(jsonObject.getString("tax_amount"))) {
                    taxAmount = Double.parseDouble(jsonObject.getString("tax_amount"));
                }
                if (!jsonObject.getString("total_after_discount").equalsIgnoreCase("0") && !TextUtils.isEmpty(jsonObject.getString("total_after_discount"))) {
                    total_after_discount = Double.parseDouble(jsonObject.getString("total_after_discount"));
                }
                if (!jsonObject.getString("dis_rate").equalsIgnoreCase("0") && !TextUtils.isEmpty(jsonObject.getString("dis_rate"))) {
                    discount.setValue(jsonObject.getString("dis_rate"));
                }
                if (!jsonObject.getString("dis_amount").equalsIgnoreCase("0") && !TextUtils.isEmpty(jsonObject.getString("dis_amount"))) {
                    dis_amount = Double.parseDouble(jsonObject.getString("dis_amount"));
                }
                // rateAmt is only filled by getJsonData's response, so this run uses whatever rate
                // the view already holds; an empty rate counts as 0.
                calculateTotal();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // New-row mode. Keys are seeded with "0" so that readers of the returned row find each
            // one present. unit_rate is not among them, so getJsonData's response takes the
            // server's rate for a new row.
            if (jsonObject == null)
                jsonObject = new JSONObject();
            try {
                jsonObject.put("technical_description", "0");
                jsonObject.put("warranty_description", "0");
                jsonObject.put("other_description", "0");
                jsonObject.put("dis_cal_by", "value");
                jsonObject.put("dis_rate", "0");
                jsonObject.put("tax_cal_by", "0");
                jsonObject.put("tax_id", "0");
                jsonObject.put("tax_value_selected_string", "0");
                jsonObject.put("calculated_tax_value", "0");
                jsonObject.put("total_after_discount", "0");
                //receive details
                jsonObject.put("rec_wt_unit_name", "0");
                jsonObject.put("rec_wt_unit_id", "0");
                jsonObject.put("tax_rate", "0");
                jsonObject.put("tax_per", "0");
                jsonObject.put("dis_amount", "0");
                jsonObject.put("indent_detail_id", "0");
            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        //rate
        rateAmt.setEventListener(new EdittextWithRadioButtons.EventListener() {
            @Override
            public void onTextChange(String value) {
                calculateTotal();
            }

            @Override
            public void onOptionsSelected(String option) {
                // "Stock Quantity" shows the quantity counter and tax-type child 1 and hides child
                // 2 and the weight counter. "Weight" does the reverse. Any other option only
                // recalculates.
                switch (option) {
                    case "Stock Quantity":
                        //visible rec qty
                        taxTypes.getChildAt(2).setVisibility(View.GONE);
                        taxTypes.getChildAt(1).setVisibility(View.VISIBLE);
                        if (recQty.getVisibility() == View.GONE) {
                            recQty.setVisibility(View.VISIBLE);
                        }
                        //hide rec wt
                        if (recWeight.getVisibility() == View.VISIBLE) {
                            recWeight.setVisibility(View.GONE);
                        }
                        break;
                    case "Weight":
                        taxTypes.getChildAt(1).setVisibility(View.GONE);
                        taxTypes.getChildAt(2).setVisibility(View.VISIBLE);
                        //hide rec qty
                        if (recQty.getVisibility() == View.VISIBLE) {
                            recQty.setVisibility(View.GONE);
                        }
                        //show rec wt
                        if (recWeight.getVisibility() == View.GONE) {
                            recWeight.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                calculateTotal();
            }
        });

        // Lowercasing the radio text makes it match the "stock quantity", "value" and "weight"
        // cases in calculateTotal. The switch below has no effect of its own.
        taxTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                // Only the newly checked button triggers a recalculation.
                if (radioButton.isChecked()) {
                    taxCalBy = radioButton.getText().toString().toLowerCase();
                    switch (taxCalBy) {
                        case "stock quantity":
                            break;
                        case "weight":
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
            public void onOptionsSelected(String option) {
                // Writes "qty" when the quantity option is chosen. The save handler later writes
                // discount.getType() to the same dis_cal_by key, so the returned value comes from
                // the view.
                if (jsonObject != null)
                    if (option.equalsIgnoreCase("quantity"))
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
            public void onQuantityChanges(double quantity) {
                calculateTotal();
            }

            @Override
            public void onUnitChanges(String unitName, String unit_id) {
                if (jsonObject == null)
                    jsonObject = new JSONObject();
                try {
                    jsonObject.put("rec_qty_unit_name", unitName);
                    jsonObject.put("rec_qty_unit_id", unit_id);
                    jsonObject.put("rec_wt_unit_id", unit_id);
                    jsonObject.put("rec_unit_id", unit_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The rejection picker receives its list from rejection_remark_list, with empty params and
        // no api extra.
        rejection_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoreIndentToPOItem.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("json_array", rejection_remark_list);
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Rejection Reason");
                startActivityForResult(intent, SELECTED_REJECTION_REASON);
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

        rejQty.setEventListeners(new CounterView.EventListener() {
            @Override
            public void onQuantityChanges(double quantity) {
                calculateTotal();
                // The visibility change is posted to the main thread queue and runs after this
                // callback returns. A rejected quantity of 2 shows the remark field. Going back to
                // 0 clears the remark text and hides the field, so reject_type is saved empty.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (quantity > 0) {
                            if (rejectionRemarkOut.getVisibility() == View.GONE) {
                                rejectionRemarkOut.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (jsonObject != null) {
                                rejection_remark.setText("");
                            }
                            if (rejectionRemarkOut.getVisibility() == View.VISIBLE) {
                                rejectionRemarkOut.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }

            @Override
            public void onUnitChanges(String unitName, String unitId) {

            }
        });

        clearGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the group also drops the chosen item, because the item list is filtered
                // by group_id. The details stay hidden until a new item is picked.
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
        amountDetails = findViewById(R.id.amountdetails);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A status of "N" blocks saving and shows statusMessage instead.
                if (status.equalsIgnoreCase("N")) {
                    Snackbar.make(findViewById(android.R.id.content), statusMessage, Snackbar.LENGTH_SHORT).show();
                } else {
                    if (validateFields()) {
                        // With no "position" extra the row is returned as new. Otherwise the same
                        // keys are written and the result also carries position. Both paths store
                        // quantities and total_amount as strings but tax_amount, dis_amount and
                        // the totals as doubles.
                        if (!getIntent().hasExtra("position")) {
                            if (jsonObject == null)
                                jsonObject = new JSONObject();
                            try {
                                jsonObject.put("itemid", itemId);
                                jsonObject.put("item_name", itemNameLabel.getText().toString());
                                jsonObject.put("hsncode", String.valueOf(hsn_code_without_excise.getText()));
                                jsonObject.put("rec_qty", String.valueOf(recQty.getQty()));
                                jsonObject.put("rec_wt", String.valueOf(recWeight.getQty()));
                                jsonObject.put("rej_qty", String.valueOf(rejQty.getQty()));
                                jsonObject.put("reject_type", String.valueOf(rejection_remark.getText()));
                                jsonObject.put("unit_rate", rateAmt.getValue());
                                jsonObject.put("rate", rateAmt.getValue());
                                // calby, disc_calby and cmbqtycal are written as fixed "0". The
                                // chosen modes travel in dis_cal_by and tax_cal_by.
                                jsonObject.put("calby", "0");
                                jsonObject.put("disc_calby", "0");
                                jsonObject.put("cmbqtycal", "0");
                                jsonObject.put("dis_cal_by", discount.getType());
                                jsonObject.put("dis_rate", discount.getValue());
                                jsonObject.put("tax_cal_by", taxCalBy);
                                jsonObject.put("item_amount_net", item_amount_net);
                                jsonObject.put("tax_per", taxRate);
                                jsonObject.put("tax_amount", taxAmount);
                                jsonObject.put("dis_amount", dis_amount);
                                jsonObject.put("total_after_discount", total_after_discount);
                                // total_amount carries the after-discount amount as a string,
                                // while the taxed total goes into total_taxable_amount.
                                jsonObject.put("total_amount", String.valueOf(total_after_discount));
                                jsonObject.put("total_taxable_amount", total_taxable);
                                jsonObject.put("technical_description", technical_description.getText().toString());
                                jsonObject.put("warranty_description", warranty_description.getText().toString());
                                jsonObject.put("other_description", other_description.getText().toString());
                                jsonObject.put("selected", true);
                            } catch (JSONException e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("item_details", jsonObject.toString());
                            setResult(Activity.RESULT_OK, intent);
                            // The result must be set before finish so the caller receives
                            // item_details.
                            finish();
                        } else {
                            if (jsonObject == null)
                                jsonObject = new JSONObject();
                            try {
                                jsonObject.put("itemid", itemId);
                                jsonObject.put("item_name", itemNameLabel.getText().toString());
                                jsonObject.put("rec_qty", String.valueOf(recQty.getQty()));
                                jsonObject.put("rec_wt", String.valueOf(recWeight.getQty()));
                                jsonObject.put("rej_qty", String.valueOf(rejQty.getQty()));
                                jsonObject.put("reject_type", String.valueOf(rejection_remark.getText()));
                                jsonObject.put("unit_rate", rateAmt.getValue());
                                jsonObject.put("rate", rateAmt.getValue());
                                jsonObject.put("calby", "0");
                                jsonObject.put("hsncode", String.valueOf(hsn_code_without_excise.getText()));
                                jsonObject.put("disc_calby", "0");
                                jsonObject.put("cmbqtycal", "0");
                                jsonObject.put("dis_cal_by", discount.getType());
                                jsonObject.put("dis_rate", discount.getValue());
                                jsonObject.put("tax_cal_by", taxCalBy);
                                jsonObject.put("item_amount_net", item_amount_net);
                                jsonObject.put("tax_per", taxRate);
                                jsonObject.put("tax_amount", taxAmount);
                                jsonObject.put("dis_amount", dis_amount);
                                jsonObject.put("total_after_discount", total_after_discount);
                                jsonObject.put("total_amount", String.valueOf(total_after_discount));
                                jsonObject.put("total_taxable_amount", total_taxable);
                                jsonObject.put("technical_description", technical_description.getText().toString());
                                jsonObject.put("warranty_description", warranty_description.getText().toString());
                                jsonObject.put("other_description", other_description.getText().toString());
                                jsonObject.put("selected", true);
                            } catch (JSONException e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("item_details", jsonObject.toString());
                            intent.putExtra("position", position);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            }
        });

        // Finishing without setResult returns the activity's default RESULT_CANCELED, and the
        // caller gets no item_details.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getStringExtra returns null when "item_name" is absent, which leaves the label empty
        // until getJsonData's response sets the name. In edit mode this replaces the name set from
        // the row.
        itemNameLabel.setText(getIntent().getStringExtra("item_name"));
        itemGroupIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker loads groups from app_fill_item_group using the user id and token.
                // onActivityResult reads the chosen entry under the names given as id_key and
                // id_name, here "id" and "name".
                Intent intent = new Intent(AddMoreIndentToPOItem.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", prefs.getString("token", ""));
                intent.putExtra("api", mainUrl + "/app/api.php?s=app_fill_item_group");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Item Group");
                startActivityForResult(intent, ITEM_GROUP);
            }
        });

        tax_gst_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tax entries are listed from cash_payment_list with mode TAX. The pick comes back
                // as tax_id and tax_name, matching id_key and id_name.
                Intent listIntent = new Intent(AddMoreIndentToPOItem.this, CommonSelectedList.class);
                HashMap<String, String> params1 = new HashMap<>();
                params1.put("user_id", userId);
                params1.put("mode", "TAX");
                params1.put("token", prefs.getString("token", ""));
                listIntent.putExtra("api", mainUrl + "/app/api.php?s=cash_payment_list");
                listIntent.putExtra("params", params1);
                listIntent.putExtra("id_key", "tax_id");
                listIntent.putExtra("ismulti", false);
                listIntent.putExtra("id_name", "tax_name");
                listIntent.putExtra("title", "Select TAX/GST");
                startActivityForResult(listIntent, TAXGST);
            }
        });

        itemNameIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty group id is normalised to "0" before it is sent as item_group_ids, so
                // listing without a group still sends a value.
                if (TextUtils.isEmpty(group_id))
                    group_id = "0";
                Intent intent = new Intent(AddMoreIndentToPOItem.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("item_group_ids", group_id);
                params.put("token", prefs.getString("token", ""));
                intent.putExtra("api", mainUrl + "/app/api.php?s=app_fill_item");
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
     * Recomputes every derived amount from the current view values; called after any rate,
     * discount, quantity or tax change. Empty rate or discount text counts as 0. Worked example: received 10,
     * rejected 2, rate 50 gives a net of 400; a "Value" discount of 5 gives dis_amount 20 and 380
     * after discount; an 18 rate by value adds 68.4 tax, so the total is 448.4.
     */
    private void calculateTotal() {
        total_after_discount = 1;
        total_taxable = 0;
        double receivedQty;
        double disc = 0;
        disc = Double.parseDouble(TextUtils.isEmpty(discount.getValue()) ? "0" : discount.getValue());
        double rate = 0;
        rate = Double.parseDouble(TextUtils.isEmpty(rateAmt.getValue()) ? "0" : rateAmt.getValue());
        // Rejected quantity is subtracted only when something was received. Received 10 and
        // rejected 2 give 8, while received 0 stays 0 whatever the rejection.
        if (recQty.getQty() > 0.0) {
            double rec_qty = recQty.getQty() - rejQty.getQty();
            receivedQty = rec_qty;
        } else {
            receivedQty = recQty.getQty();
        }

        item_amount_net = rate * receivedQty;
        // "Value" treats the discount as a percentage of the net amount. "Quantity" treats it as
        // an amount per received unit, so 3 per unit on 8 units gives 24. Both results are rounded
        // to 4 decimals.
        switch (discount.getType()) {
            case "Value":
                dis_amount = round((disc * item_amount_net) / 100, 4);
                total_after_discount = item_amount_net - dis_amount;
                break;
            case "Quantity":
                dis_amount = round(disc * receivedQty, 4);
                total_after_discount = item_amount_net - dis_amount;
                break;
        }

        // While taxRate is 0, taxAmount is not recomputed and keeps its last value, such as the
        // amount loaded from the incoming row. "weight" charges taxRate per unit of received
        // weight.
        if (taxRate != 0) {
            // "value" applies taxRate as a percentage of the amount after discount, so 18 on 380
            // gives 68.4. "stock quantity" charges taxRate per received unit, so 8 units at 5 give
            // 40.
            switch (taxCalBy) {
                case "stock quantity":
                    taxAmount = receivedQty * taxRate;
                    break;
                case "value":
                    taxAmount = (total_after_discount * taxRate) / 100;
                    break;
                case "weight":
                    taxAmount = recWeight.getQty() * taxRate;
                    break;
            }
        }
        // The rounded sum is stored for saving and shown in totalText.
        total_taxable = round(total_after_discount + taxAmount, 4);
        totalText.setText(String.valueOf(total_taxable));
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
        // Copied from the application-wide setting each time the screen comes to the foreground.
        connectionMode = MyApplicationClass.connection_mode;
    }

    public boolean validateFields() {
        // The single | evaluates all three checks. An empty item name, an itemId of "0" or an
        // empty itemId each reject the save.
        if (TextUtils.isEmpty(itemNameIn.getText().toString()) | itemId.equalsIgnoreCase("0") | TextUtils.isEmpty(itemId)) {
            Snackbar.make(findViewById(android.R.id.content), "Please select an item", BaseTransientBottomBar.LENGTH_SHORT).show();
            return false;
        } else if (recQty.getQty() == 0) {
            Snackbar.make(findViewById(android.R.id.content), "Please Enter Received Quantity", BaseTransientBottomBar.LENGTH_SHORT).show();
            return false;
        }
        // A zero or empty rate does not block saving. It writes unit_rate "0" into the row and
        // still returns true.
        if (rateAmt.getValue().equalsIgnoreCase("0") | TextUtils.isEmpty(rateAmt.getValue())) {
            try {
                jsonObject.put("unit_rate", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returning true consumes every touch event delivered to a view that uses this listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    private void getJsonData() {
        // Each call marks the fetch pending, shows the progress dialog and queues a new POST. Both
        // the response and the error path clear the flag and dismiss the dialog.
        itemInfoPending = true;
        showProgressDialog(getString(R.string.wait_loading_data));
        String fillItemInfo = mainUrl + "/app/api.php?s=app_fill_item_info";
        RequestQueue volleyRequest = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest itemInfo = new StringRequest(Request.Method.POST, fillItemInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                itemInfoPending = false;
                try {
                    cancelProgressDialog();
                    // This local shadows the jsonObject field, so writes to the row below go
                    // through AddMoreIndentToPOItem.this.
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    // res_code "1" fills the details from the first entry of data. "0" only shows
                    // res_msg. "3" shows it, broadcasts ACTION_SESSION_EXPIRED and opens
                    // EnterCpin. Any other code does nothing beyond closing the dialog.
                    switch (res_code) {
                        case "1":
                            jsonObject = jsonObject.getJSONArray("data").getJSONObject(0);
                            // The HSN field is cleared first. It is then filled and disabled when
                            // the server sends a non-blank code, or left editable so it can be
                            // typed.
                            hsn_code_without_excise.setText("");
                            itemNameLabel.setText(jsonObject.getString("item_name"));
                            AddMoreIndentToPOItem.this.jsonObject.put("item_group_name", jsonObject.getString("item_group_name"));
                            if (jsonObject.has("hsncode") && !jsonObject.isNull("hsncode") && !TextUtils.isEmpty(jsonObject.getString("hsncode").trim())) {
                                hsn_code_without_excise.setText(jsonObject.getString("hsncode"));
                                hsn_code_without_excise.setEnabled(false);
                            } else {
                                hsn_code_without_excise.setEnabled(true);
                            }
                            // A unit_rate stored in the row takes precedence over the server's
                            // rate, so editing an existing row keeps its rate.
                            if (AddMoreIndentToPOItem.this.jsonObject.has("unit_rate")) {
                                rateAmt.setValue(AddMoreIndentToPOItem.this.jsonObject.getString("unit_rate"));
                            } else {
                                rateAmt.setValue(jsonObject.getString("rate"));
                            }
                            unitsArray = jsonObject.getJSONArray("units");
                            String unitName = "";
                            if (unitsArray != null && unitsArray.length() > 0) {
                                // Collects every unit name and picks the one whose munit_id equals
                                // the item's own, which labels both balances. When the unit list
                                // is empty, munitId keeps the item's unit id instead.
                                for (int i = 0; i < unitsArray.length(); i++) {
                                    if (jsonObject.getString("munit_id").equalsIgnoreCase(unitsArray.getJSONObject(i).getString("munit_id")))
                                        unitName = unitsArray.getJSONObject(i).getString("munit_name");
                                    unitNames.add(unitsArray.getJSONObject(i).getString("munit_name"));
                                }
                            } else if (jsonObject.has("munit_id")) {
                                munitId = jsonObject.getString("munit_id");
                            }
                            // A stock value that is JSON null or the text "null" shows as 0.
                            // removeTrailingZeros trims the number before the unit name is
                            // appended.
                            siteBalance.setText(getString(R.string.qty) + ". " + GeneralUtility.removeTrailingZeros(jsonObject.getString("stock_site").equalsIgnoreCase("null") |
                                    jsonObject.isNull("stock_site") ? "0" : jsonObject.getString("stock_site")) + " " + unitName);
                            companyBalance.setText(getString(R.string.qty) + ". " +
                                    GeneralUtility.removeTrailingZeros(jsonObject.getString("company_stock").equalsIgnoreCase("null") |
                                            jsonObject.isNull("company_stock") ? "0" : jsonObject.getString("company_stock")) + " " + unitName);
                            // The received-quantity counter preselects the unit saved in the row,
                            // or gets "" when the row has none.
                            if (AddMoreIndentToPOItem.this.jsonObject.has("rec_qty_unit_name")) {
                                setUnitSpinner(unitsArray, AddMoreIndentToPOItem.this.jsonObject.getString("rec_qty_unit_name"));
                            } else
                                setUnitSpinner(unitsArray, "");
                            break;
                        case "0":
                            Toast.makeText(AddMoreIndentToPOItem.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            Toast.makeText(AddMoreIndentToPOItem.this, res_msg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            intent = new Intent(AddMoreIndentToPOItem.this, EnterCpin.class);
                            startActivity(intent);
                            break;
                    }
                } catch (JSONException e) {
                    // A response that fails JSON parsing is reported with this screen's tag and
                    // the raw text, and the exception text is shown as a toast.
                    sendJsonErrorToServer(tag, response, e.toString());
                    cancelProgressDialog();
                    Toast.makeText(AddMoreIndentToPOItem.this, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                itemInfoPending = false;
                cancelProgressDialog();
                // The snackbar's action calls getJsonData again for the same itemId.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                // Volley calls getParams when it sends the request, so the token and itemId
                // current at that moment are used. The token is also stored in the field.
                params.put("token", token = getSharedPreferences().getString("token", ""));
                params.put("item_id", itemId);
                return GeneralUtility.filterParams(params);
            }
        };
        itemInfo.setTag(tag);
        // 30-second timeout, one retry, and a backoff multiplier of 1.0, so the timeout does not
        // grow on retry.
        itemInfo.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        volleyRequest.add(itemInfo);
    }

    private void setUnitSpinner(JSONArray unitsArray, String munit_name) {
        // All three counters receive the same unit list, but only the received-quantity counter
        // gets its selection set.
        recQty.setUnits(unitsArray);
        recQty.setSpinnerItem(munit_name);
        recWeight.setUnits(unitsArray);
        rejQty.setUnits(unitsArray);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every queued request carrying this screen's tag. Only the dialog is dismissed
        // here; itemInfoPending keeps its value.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
        if (itemInfoPending) {
            cancelProgressDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data changes nothing.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String itemName;
                // Picking a group resets the item and hides the details, because items are listed
                // per group_id.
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
                    itemName = data.getStringExtra("name");
                    itemNameIn.setText(itemName);
                    itemNameLabel.setText(data.getStringExtra("name"));
                    itemNameOut.setError(null);
                    itemNameOut.setErrorEnabled(false);
                    // itemId must be set before getJsonData, which sends this field as item_id.
                    // The row receives the same id.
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
                    itemName = data.getStringExtra("name");
                    if (jsonObject != null) {
                        // The reason is shown in the view, and the save handler reads it from
                        // there into reject_type.
                        rejection_remark.setText(itemName);
                    }
                } else if (requestCode == TAXGST) {
                    String taxRateData = data.getStringExtra("tax_name");
                    tax_gst_in.setText(taxRateData);
                    taxId = data.getStringExtra("tax_id");
                    if (jsonObject == null)
                        jsonObject = new JSONObject();
                    try {
                        jsonObject.put("tax_id", taxId);
                        jsonObject.put("tax_value_selected_string", taxRateData);
                        // tax_rate keeps the text after the last "-", so "GST-18" stores "18".
                        // With no "-", lastIndexOf gives -1 and the whole name is stored.
                        jsonObject.put("tax_rate", taxRateData.substring(taxRateData.lastIndexOf("-") + 1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The numeric rate and the totals only change when the name has a "-";
                    // otherwise the previous taxRate stays in effect. A zero rate clears the tax.
                    if (taxRateData.contains("-")) {
                        taxRate = Double.parseDouble(taxRateData.substring(taxRateData.lastIndexOf("-") + 1));
                        if (taxRate == 0) {
                            taxAmount = 0;
                        }
                        calculateTotal();
                    }
                }
            }
        }
    }
}
