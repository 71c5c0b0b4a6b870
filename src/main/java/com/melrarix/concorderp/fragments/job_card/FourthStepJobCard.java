/*
 * Handles the fourth step of a job card: it collects the TAX/GST, service GST and service-tax-type
 * choices into the JSON object shared with the hosting JobCardEntryActivity. goForward then folds
 * subtotal, discount, VAT, labour charges and service tax into txttotalamt. Two flags in that
 * JSON, item_tax_added and item_discount_added, decide which fields are enabled when the page is
 * shown and which amounts goForward uses. Both tax pickers go through CommonSelectedList;
 * onActivityResult takes the percentage from the text after the last "-" in tax_name and
 * precomputes vat or servicetax. goForward needs txtsubtotal, both flags, and the tax keys already
 * in the JSON.
 */
package com.melrarix.concorderp.fragments.job_card;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.JobCardEntryActivity;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FourthStepJobCard extends BaseCommonFragment {

    private TextInputLayout estimateLabourChargeOut;
    private ConcordEdittext estimateLabourChargeIn;
    private TextInputLayout estimatedMiscellaneousExpanseOut;
    private ConcordEdittext estimatedMiscellaneousExpanseIn;
    private TextInputLayout totalEstimatedAmountOut;
    private ConcordEdittext total_discount;
    private ConcordEdittext totalEstimatedAmountIn;
    private SelectItemClickLayout approvedBy;
    /**
     * Request codes for results from CommonSelectedList, handled in onActivityResult's switch.
     */
    private static final int EMPLOYEE = 1212;
    private static final int TAXGSTPF = 1213;
    private static final int SERVICE_GST = 1214;
    ConcordEdittext taxGstIn, serviceGst;
    /**
     * The JSON object from JobCardEntryActivity. It is null until onContentReady runs, which
     * setUserVisibleHint checks before using it.
     */
    JSONObject jsonObject;
    RadioGroup serviceTaxTypeGroup;
    private ConcordEdittext service_labour_charges;

    @Override
    protected int getLayoutId() {
        return R.layout.fourth_step_job_card_entry;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {

        jsonObject = ((JobCardEntryActivity) getActivity()).getJsonObject();

        estimatedMiscellaneousExpanseOut = view.findViewById(R.id.estimated_miscellaneous_expanse_out);
        estimatedMiscellaneousExpanseIn = view.findViewById(R.id.estimated_miscellaneous_expanse_in);
        totalEstimatedAmountOut = view.findViewById(R.id.total_estimated_amount_out);
        total_discount = view.findViewById(R.id.total_discount);
        totalEstimatedAmountIn = view.findViewById(R.id.total_estimated_amount_in);
        approvedBy = view.findViewById(R.id.approved_by);
        taxGstIn = view.findViewById(R.id.tax_gst_in);
        serviceGst = view.findViewById(R.id.service_gst);
        serviceTaxTypeGroup = view.findViewById(R.id.radio);
        service_labour_charges = view.findViewById(R.id.service_labour_charges);


        taxGstIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> paramsHashMap = new HashMap<>();
                paramsHashMap.put("user_id", getUser_id());
                paramsHashMap.put("mode", "TAX");
                paramsHashMap.put("token", getToken());

                intent.putExtra("api", getMain_url() + "/app/api.php?s=cash_payment_list");
                intent.putExtra("params", paramsHashMap); // Pass the hashmap to the Intent
                intent.putExtra("id_key", "tax_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "tax_name");
                intent.putExtra("title", "Select TAX/GST");
                startActivityForResult(intent, TAXGSTPF);
            }
        });

        serviceGst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> paramsHashMap = new HashMap<>();
                paramsHashMap.put("user_id", getUser_id());
                paramsHashMap.put("mode", "TAX");
                paramsHashMap.put("token", getToken());

                intent.putExtra("api", getMain_url() + "/app/api.php?s=cash_payment_list");
                intent.putExtra("params", paramsHashMap); // Pass the hashmap to the Intent
                intent.putExtra("id_key", "tax_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "tax_name");
                intent.putExtra("title", "Select Service GST");
                startActivityForResult(intent, SERVICE_GST);

            }
        });

        // Stores BOTH, ITEM or SERVICE as servicetax_type. If no button is ever checked, the key
        // is not written.
        serviceTaxTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.on_both:
                        try {
                            jsonObject.put("servicetax_type", "BOTH");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.on_item_value:
                        try {
                            jsonObject.put("servicetax_type", "ITEM");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.on_service_charge:
                        try {
                            jsonObject.put("servicetax_type", "SERVICE");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (jsonObject != null) {
                try {
                    if (jsonObject.getBoolean("item_tax_added")) {
                        taxGstIn.setEnabled(false);
                    } else {
                        taxGstIn.setEnabled(true);
                    }
                    if (jsonObject.getBoolean("item_discount_added")) {
                        total_discount.setEnabled(false);
                    } else {
                        total_discount.setEnabled(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must run after both flags and txtsubtotal are in the JSON. A missing key throws
     * JSONException, which is only logged, so txttotalamt may be left partly updated.
     */
    public void goForward() {

        try {
            // Starts the total from txtsubtotal. getDouble also parses numeric strings, which is
            // how the string-valued entries below are read.
            jsonObject.put("txttotalamt", jsonObject.getDouble("txtsubtotal"));
            // Labour charges are stored as text, "0" when the field is empty, and parsed back with
            // getDouble further down.
            jsonObject.put("txtlabouramt", TextUtils.isEmpty(String.valueOf(service_labour_charges.getText())) ? "0" : String.valueOf(service_labour_charges.getText()));

            if (!jsonObject.getBoolean("item_discount_added")) {
                jsonObject.put("discount_amount", TextUtils.isEmpty(String.valueOf(total_discount.getText())) ? "0" : String.valueOf(total_discount.getText()));
                // The discount field is treated as a percentage of the subtotal: subtotal 1000
                // with discount 10 gives txtdisamt 100 and a total of 900.
                double discount_amount = (jsonObject.getDouble("discount_amount") * jsonObject.getDouble("txtsubtotal")) / 100;
                jsonObject.put("txtdisamt", discount_amount);
                jsonObject.put("txttotalamt", jsonObject.getDouble("txttotalamt") - discount_amount);
            } else {
                // With item-level discounts, txtdisamt must already be in the JSON; it is
                // subtracted as is.
                jsonObject.put("txttotalamt", jsonObject.getDouble("txttotalamt") - jsonObject.getDouble("txtdisamt"));
            }
            if (!jsonObject.getBoolean("item_tax_added")) {
                // vat_percentage is the string saved in onActivityResult. Rounding is applied
                // before dividing by 100, so VAT keeps up to four decimals: total 900.55 at 18
                // gives round(16209.9) / 100 = 162.099.
                if (jsonObject.getDouble("vat_percentage") != 0) {
                    double vatPerc = jsonObject.getDouble("vat_percentage");
                    double roundedTotal = round(jsonObject.getDouble("txttotalamt") * vatPerc, 2);
                    double vatDivideTotal = roundedTotal / 100;

                    jsonObject.put("txttotalamt", jsonObject.getDouble("txttotalamt") + vatDivideTotal);
                }
            } else {
                // With item-level tax, the vat already computed and stored in the JSON is added
                // unchanged.
                jsonObject.put("txttotalamt", jsonObject.getDouble("txttotalamt") + jsonObject.getDouble("vat"));
            }

            // Labour charges join the total only when service tax is above zero. servicetax is
            // recomputed here from the current labour charges and servicetax_percentage.
            if (jsonObject.has("servicetax_percentage")) {
                jsonObject.put("servicetax", round((jsonObject.getDouble("txtlabouramt") * jsonObject.getDouble("servicetax_percentage")) / 100, 2));
            }
            // Example: labour "500" at 18% gives servicetax 90.0, so a total of 1062 becomes 1652.
            // If servicetax was never set and no percentage exists, getDouble throws and this step
            // is skipped.
            if (jsonObject.getDouble("servicetax") > 0) {
                jsonObject.put("txttotalamt", jsonObject.getDouble("txttotalamt") + jsonObject.getDouble("txtlabouramt"));
                jsonObject.put("txttotalamt", jsonObject.getDouble("txttotalamt") + jsonObject.getDouble("servicetax"));
            }

        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case TAXGSTPF:
                    taxGstIn.setText(data.getStringExtra("tax_name"));
                    try {
                        jsonObject.put("vat_tax_id", data.getStringExtra("tax_id"));
                        // Takes the text after the last "-" of tax_name, so "GST-18" stores "18".
                        // A name without "-" stores the whole name, since lastIndexOf returns -1.
                        jsonObject.put("vat_percentage", data.getStringExtra("tax_name").substring(data.getStringExtra("tax_name").lastIndexOf("-") + 1));


                        // The branch follows item_discount_added, not item_tax_added. Without item
                        // discounts, subtotal 1000, discount 10 and VAT 18 give discountAmount
                        // round(10000) / 100 = 100, so vat = round(900 * 18) / 100 = 162.
                        if (jsonObject.getBoolean("item_discount_added")) {
                            double itemLevelTotalTax = round(((jsonObject.getDouble("txtsubtotal") * Double.parseDouble(data.getStringExtra("tax_name").substring(data.getStringExtra("tax_name").lastIndexOf("-") + 1))) / 100), 2);
                            jsonObject.put("vat", round(itemLevelTotalTax, 2));
                        } else {
                            double subtotalPrice = jsonObject.getDouble("txtsubtotal");
                            double vatPerc = Double.parseDouble((data.getStringExtra("tax_name")).substring(data.getStringExtra("tax_name").lastIndexOf("-") + 1));
                            double discountAmount = !TextUtils.isEmpty(total_discount.getText())
                                    ? round(jsonObject.getDouble("txtsubtotal") * Double.parseDouble(String.valueOf(total_discount.getText())), 2)
                                    / 100
                                    : 0.00;
                            double roundedTotal = round((subtotalPrice - discountAmount) * vatPerc, 2);
                            double vatDivideTotal = roundedTotal / 100;
                            jsonObject.put("vat", vatDivideTotal);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case EMPLOYEE:
                    // Reads the employee's id into inspected_by and shows the name on approvedBy.
                    approvedBy.setTitle(data.getStringExtra("name"));
                    try {
                        jsonObject.put("inspected_by", data.getStringExtra("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case SERVICE_GST:
                    serviceGst.setText(data.getStringExtra("tax_name"));
                    try {
                        jsonObject.put("service_tax_id", data.getStringExtra("tax_id"));
                        // The percentage is stored as a string; goForward reads it back through
                        // getDouble.
                        jsonObject.put("servicetax_percentage", data.getStringExtra("tax_name").substring(data.getStringExtra("tax_name").lastIndexOf("-") + 1));

                        // Service tax uses the labour charges as entered when the GST is picked.
                        // goForward recomputes it from the labour charges current at that time.
                        if (!TextUtils.isEmpty(service_labour_charges.getText())){
                            double servicetax = round((Double.parseDouble(String.valueOf(service_labour_charges.getText())) * jsonObject.getDouble("servicetax_percentage")) / 100, 2);

                            jsonObject.put("servicetax", servicetax);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }
}
