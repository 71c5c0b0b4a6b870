/*
 * Collects the charges, discount, freight, advance, royalty quantity and rate, tax choices, terms
 * and attached documents for the IndentToPoEntry activity, and writes each one into the grnInfo
 * JSON object that the fragment borrows from that activity. Listeners on the fields convert
 * between percentage and rupee forms against the activity's taxable total. Tax and terms pickers
 * are separate activities, and their results return through onActivityResult keyed by request
 * code. A GST/VAT pick adds its tax into the activity's taxable total, so later conversions use
 * that larger base. Documents live in the activity's list, and deletions arrive as
 * ImageDeleteEvent4 on EventBus between onStart and onStop.
 */
package com.melrarix.concorderp.fragments.indent_to_po;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.IndentToPoEntry;
import com.melrarix.concorderp.activities.TermsConditionIndentToPOList;
import com.melrarix.concorderp.adapters.Images_Adapter;
import com.melrarix.concorderp.custom_views.CTextInputWithTwoLabels;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.EdittextWithRadioButtons;
import com.melrarix.concorderp.custom_views.MultipleAttachmentsLayout;
import com.melrarix.concorderp.events.ImageDeleteEvent4;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.ConvertUriToFilePath;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MultipleAttachmentsLayout.EventListener through callCameraActivity and callDocs,
 * which the options dialog in this class also calls directly.
 */
public class FourthFragmentIndentToPO extends BaseCommonFragment implements MultipleAttachmentsLayout.EventListener {

    /**
     * Each of these pairs a value with an option: "%" or "₹" for pfcharges and disc, "For" or "To
     * Pay" for frieght; the listeners read getType or the chosen option to decide how the text is
     * read.
     */
    private EdittextWithRadioButtons pfcharges, disc, frieght;
    /**
     * Tax pickers: after a pick, each shows the chosen tax name in its edit text and the computed
     * amount, prefixed with "₹ ", in its text view.
     */
    private CTextInputWithTwoLabels gst_vat, vatgstpf, vatgstfreight;
    ConcordEdittext advanceAmount, quantity, rate, total;
    android.widget.TextView terms;
    private TextView hide_show_details, hideShowDetails;
    private AlertDialog.Builder builder2;
    private RecyclerView recyclerView;
    private Images_Adapter images_adapter;
    /**
     * showOptionsDialog matches the tapped item by its text, so renaming an entry here also means
     * changing the comparisons there.
     */
    final CharSequence[] documentOptions = {"Camera", "Others", "Cancel"};
    private TextView noDocumentsAttached;
    /**
     * The same object the activity returns from getGrninfo; every listener writes into it
     * directly, so changes are visible to the activity without any copy step.
     */
    JSONObject grnInfo;
    /**
     * Set only by the GSTVAT result, together with totalWithTax.
     */
    String vatAmount;
    double totalWithTax;
    String userId, token, baseUrl;
    /**
     * The 300–600 request codes share one switch in onActivityResult with 100 (camera) and 200
     * (document picker), so they must stay distinct from those two.
     */
    private final int TAXGSTPF = 300;
    private final int GSTVAT = 500;
    private final int TERMS = 600;
    private final int TAXGSTFREIGHT = 400;
    /**
     * Packing tax amount, set by the TAXGSTPF result.
     */
    String packingTaxAmount;


    @Override
    protected void onContentReady(@NonNull View parentView, @Nullable Bundle savedInstanceState) {

        // The arguments must carry user_id, token and main_url; these feed the tax picker
        // requests. The host activity must be an IndentToPoEntry, because it is cast without a
        // check.
        Bundle bundle = getArguments();
        grnInfo = ((IndentToPoEntry) getActivity()).getGrninfo();
        userId = bundle.getString("user_id");
        token = bundle.getString("token");
        baseUrl = bundle.getString("main_url");

        pfcharges = parentView.findViewById(R.id.pfcharges);
        disc = parentView.findViewById(R.id.disc);
        vatgstpf = parentView.findViewById(R.id.vatgstpf);
        gst_vat = parentView.findViewById(R.id.gst_vat);
        frieght = parentView.findViewById(R.id.freight);
        advanceAmount = parentView.findViewById(R.id.advance_amount);
        quantity = parentView.findViewById(R.id.qty);
        rate = parentView.findViewById(R.id.rate);
        total = parentView.findViewById(R.id.total);
        terms = parentView.findViewById(R.id.terms);
        vatgstfreight = parentView.findViewById(R.id.vatgstfreight);
        hideShowDetails = parentView.findViewById(R.id.hide_show_details);
        recyclerView = parentView.findViewById(R.id.recyclerView);
        // Attached documents are laid out three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        noDocumentsAttached = parentView.findViewById(R.id.no_documents_attached);

        // Despite its id, this view opens the Camera/Others/Cancel document dialog rather than
        // toggling visibility.
        hideShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog();
            }
        });
        // The adapter is given the activity's docs list, the same list that addDocs and removeDocs
        // change before they call updateList.
        images_adapter = new Images_Adapter(mContext, ((IndentToPoEntry) getActivity()).getDocs());
        images_adapter.setClose_allowed(true);
        recyclerView.setAdapter(images_adapter);

        // Freight starts disabled at 0, which matches the "For" option.
        frieght.setEnabled(false);
        frieght.setValue("0");
        // Seeds these keys with "0" each time the view is built. The onOptionsSelected handlers
        // call getString, which throws JSONException for a missing key and is swallowed;
        // discount_percentage is not seeded, so choosing "%" before any discount is entered leaves
        // the field as it is.
        try {
            grnInfo.put("vat", "0");
            grnInfo.put("discount", "0");
            grnInfo.put("packchg_percentage_after_VAT_CST", "0");
            grnInfo.put("packingcharges_after_VAT_CST", "0");
            grnInfo.put("vat_packing", "0");
            grnInfo.put("vat_packing_percentage", "0");
            grnInfo.put("vat_freight", "0");
            grnInfo.put("freight", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pfcharges.setEventListener(new EdittextWithRadioButtons.EventListener() {
            @Override
            public void onTextChange(String text) {
                // The selected unit decides the direction of conversion: "%" derives the rupee
                // amount, "₹" derives the percentage. Both keys are always written together, or
                // both are set to "0" when the text is empty.
                switch (pfcharges.getType().trim()) {
                    case "%":
                        try {
                            if (!TextUtils.isEmpty(text)) {
                                // Example: text "5" with a taxable total of 2000 gives 5 × 2000 /
                                // 100 = 100, passed through round with 2. The percentage is stored
                                // as the raw text, and the amount as String.valueOf of the double.
                                double packingPercentage = Double.parseDouble(text);
                                packingPercentage = round(packingPercentage, 2);
                                System.out.println("Total--> " + ((IndentToPoEntry) getActivity()).getTotal_taxable_amount());
                                double packchargesAftVat = packingPercentage * ((IndentToPoEntry) getActivity()).getTotal_taxable_amount() / 100;
                                packchargesAftVat = round(packchargesAftVat, 2);
                                grnInfo.put("packchg_percentage_after_VAT_CST", text);
                                grnInfo.put("packingcharges_after_VAT_CST", String.valueOf(packchargesAftVat));
                            } else {
                                grnInfo.put("packchg_percentage_after_VAT_CST", "0");
                                grnInfo.put("packingcharges_after_VAT_CST", "0");
                            }
                        } catch (JSONException | NumberFormatException e) {
                        }
                        break;
                    case "₹":
                        try {
                            if (!TextUtils.isEmpty(text)) {
                                // Example: text "100" with a taxable total of 2000 gives 100 × 100
                                // / 2000 = 5. A total of 0 makes the double division return
                                // Infinity or NaN instead of throwing.
                                double packchargesAftVat = Double.parseDouble(text);
                                packchargesAftVat = round(packchargesAftVat, 2);
                                System.out.println("Total--> " + ((IndentToPoEntry) getActivity()).getTotal_taxable_amount());
                                double packingPercentage = packchargesAftVat * 100 / ((IndentToPoEntry) getActivity()).getTotal_taxable_amount();
                                packingPercentage = round(packingPercentage, 2);
                                grnInfo.put("packchg_percentage_after_VAT_CST", String.valueOf(packingPercentage));
                                grnInfo.put("packingcharges_after_VAT_CST", String.valueOf(text));
                            } else {
                                grnInfo.put("packchg_percentage_after_VAT_CST", "0");
                                grnInfo.put("packingcharges_after_VAT_CST", "0");
                            }
                        } catch (JSONException | NumberFormatException e) {
                        }
                        break;
                }
            }

            @Override
            public void onOptionsSelected(String options) {
                switch (options.trim()) {
                    case "%":
                        try {
                            pfcharges.setValue(grnInfo.getString("packchg_percentage_after_VAT_CST"));
                        } catch (JSONException e) {
                        }
                        break;
                    case "₹":
                        try {
                            pfcharges.setValue(grnInfo.getString("packingcharges_after_VAT_CST"));
                        } catch (JSONException e) {
                        }
                        break;
                }
            }
        });

        disc.setEventListener(new EdittextWithRadioButtons.EventListener() {
            @Override
            public void onTextChange(String text) {
                switch (disc.getType().trim()) {
                    case "%":
                        try {
                            if (!TextUtils.isEmpty(text)) {
                                // Example: "5" percent of 2000 gives a discount of 100. Both
                                // discount and totaldisc hold that amount.
                                double discPercentage = Double.parseDouble(text);
                                discPercentage = round(discPercentage, 2);
                                double discPercAftVat = discPercentage * ((IndentToPoEntry) getActivity()).getTotal_taxable_amount() / 100;
                                discPercAftVat = round(discPercAftVat, 2);
                                grnInfo.put("discount_percentage", text);
                                grnInfo.put("discount", String.valueOf(discPercAftVat));
                                grnInfo.put("totaldisc", String.valueOf(discPercAftVat));
                                // Only this "%" branch updates discountAmount and discountedTotal.
                                // The GSTVAT result uses discountedTotal as its tax base.
                                discountAmount = discPercAftVat;
                                // Continuing the example: 2000 − 100 stores discountedTotal as
                                // "1900.0".
                                discountedTotal = String.valueOf(((IndentToPoEntry) getActivity()).getTotal_taxable_amount() - discPercAftVat);

                            } else {
                                discountAmount = 0;
                                discountedTotal = "0";
                                grnInfo.put("discount_percentage", "0");
                                grnInfo.put("discount", "0");
                                grnInfo.put("totaldisc", "0");
                            }
                        } catch (JSONException | NumberFormatException e) {
                        }
                        break;
                    case "₹":
                        try {
                            if (!TextUtils.isEmpty(text)) {
                                // The "₹" branch does not touch discountedTotal or discountAmount,
                                // so they keep whatever the last "%" entry left.
                                double discBeforeVat = Double.parseDouble(text);
                                discBeforeVat = round(discBeforeVat, 2);
                                double discPercentage = discBeforeVat * 100 / ((IndentToPoEntry) getActivity()).getTotal_taxable_amount();
                                discPercentage = round(discPercentage, 2);
                                grnInfo.put("discount_percentage", String.valueOf(discPercentage));
                                // Stores a Double rather than text. onOptionsSelected reads it
                                // back with getString, which returns the number as text.
                                grnInfo.put("discount", discBeforeVat);
                                grnInfo.put("totaldisc", discBeforeVat);
                            } else {
                                grnInfo.put("discount_percentage", "0");
                                grnInfo.put("discount", "0");
                                grnInfo.put("totaldisc", "0");
                            }
                        } catch (JSONException | NumberFormatException e) {
                        }
                        break;
                }
            }

            @Override
            public void onOptionsSelected(String options) {

                switch (options.trim()) {
                    case "%":
                        try {
                            disc.setValue(grnInfo.getString("discount_percentage"));
                        } catch (JSONException e) {
                        }
                        break;
                    case "₹":
                        try {
                            disc.setValue(grnInfo.getString("discount"));
                        } catch (JSONException e) {
                        }
                        break;
                }
            }
        });

        frieght.setEventListener(new EdittextWithRadioButtons.EventListener() {
            @Override
            public void onOptionsSelected(String options) {

                switch (options.trim()) {
                    // "For" forces the freight to 0 and locks the field.
                    case "For":
                        try {
                            grnInfo.put("freight_type", "FOR");
                            grnInfo.put("freight", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        frieght.setEnabled(false);
                        frieght.setValue("0");
                        break;
                    // "To Pay" only unlocks the field. The amount typed afterwards reaches grnInfo
                    // through continu, not through this listener.
                    case "To Pay":
                        try {
                            grnInfo.put("freight_type", "TOPAY");
                            grnInfo.put("freight", String.valueOf(options.trim()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        frieght.setEnabled(true);
                        break;
                }
            }

            // Freight keystrokes are not tracked here; continu copies the value when it is called.
            @Override
            public void onTextChange(String text) {

            }
        });

        advanceAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                try {
                    // The literal text "null" is treated the same as empty text.
                    if (editable.toString().equalsIgnoreCase("null") || TextUtils.isEmpty(editable.toString())) {
                        grnInfo.put("advance_amount", "0");
                        grnInfo.put("adv_status", "0");
                    } else {
                        grnInfo.put("advance_amount", editable.toString());
                        // adv_status is "1" whenever any advance text is present.
                        grnInfo.put("adv_status", "1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                try {
                    // Any quantity change clears rate and total. setText on rate re-runs the rate
                    // watcher, whose empty branch zeroes royalty_exp_rate and royalty_exp_amt, so
                    // the rate must be entered again after the quantity.
                    if (editable.toString().equalsIgnoreCase("null") || TextUtils.isEmpty(editable.toString())) {
                        grnInfo.put("royalty_exp_qty", "0");
                        rate.setText("");
                        total.setText("");
                    } else {
                        grnInfo.put("royalty_exp_qty", editable.toString());
                        rate.setText("");
                        total.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        rate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                try {
                    if (editable.toString().equalsIgnoreCase("null") || TextUtils.isEmpty(editable.toString())) {
                        grnInfo.put("royalty_exp_rate", "0");
                        grnInfo.put("royalty_exp_amt", "0");
                        total.setText("");
                    } else {

                        // An empty quantity counts as 0, which makes the total 0.
                        int qt = 0;

                        if (!(quantity.getText().toString().equalsIgnoreCase("null") || TextUtils.isEmpty(quantity.getText().toString()))) {
                            qt = Integer.parseInt(quantity.getText().toString());
                        }

                        // Both values are parsed as int. Example: quantity 4 and rate 25 give a
                        // total of 100, which is written to the field and to royalty_exp_amt.
                        int rt = Integer.parseInt(editable.toString());

                        int tot = qt * rt;
                        total.setText(String.valueOf(tot));
                        grnInfo.put("royalty_exp_rate", editable.toString());
                        grnInfo.put("royalty_exp_amt", String.valueOf(tot));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        gst_vat.setEventListener(new CTextInputWithTwoLabels.EventListener() {
            @Override
            public void onClicked() {
                // Opens the shared list picker with the tax endpoint and credentials. The picked
                // row returns its tax_id and tax_name extras, which onActivityResult reads under
                // GSTVAT.
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId);
                map.put("mode", "TAX");
                map.put("token", token);
                intent.putExtra("api", baseUrl + "/app/api.php?s=cash_payment_list");
                intent.putExtra("params", map);
                intent.putExtra("id_key", "tax_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "tax_name");
                intent.putExtra("title", "Select GST/VAT");
                startActivityForResult(intent, GSTVAT);
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms picker returns its rows as a JSON array string in item_details, which
                // is handled under TERMS.
                Intent intent = new Intent(mContext, TermsConditionIndentToPOList.class);
                startActivityForResult(intent, TERMS);
            }
        });

        vatgstpf.setEventListener(new CTextInputWithTwoLabels.EventListener() {
            @Override
            public void onClicked() {
                // Same picker request as gst_vat; only the title and the request code differ, so
                // the result lands under TAXGSTPF.
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId);
                map.put("mode", "TAX");
                map.put("token", token);
                intent.putExtra("api", baseUrl + "/app/api.php?s=cash_payment_list");
                intent.putExtra("params", map);
                intent.putExtra("id_key", "tax_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "tax_name");
                intent.putExtra("title", "Select TAX/GST");
                startActivityForResult(intent, TAXGSTPF);
            }
        });

        vatgstfreight.setEventListener(new CTextInputWithTwoLabels.EventListener() {
            @Override
            public void onClicked() {
                // Same picker request again; the result lands under TAXGSTFREIGHT and is based on
                // the current freight value.
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId);
                map.put("mode", "TAX");
                map.put("token", token);
                intent.putExtra("api", baseUrl + "/app/api.php?s=cash_payment_list");
                intent.putExtra("params", map);
                intent.putExtra("id_key", "tax_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "tax_name");
                intent.putExtra("title", "Select TAX/GST");
                startActivityForResult(intent, TAXGSTFREIGHT);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because onStart runs every time the fragment restarts, the check prevents registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // On becoming visible, the fragment re-reads the activity's flags. A tax already used
        // elsewhere hides the GST/VAT picker, and a discount already used disables the discount
        // field.
        if (isVisibleToUser) {

            if (((IndentToPoEntry) getActivity()).isTax_used()) {
                gst_vat.setVisibility(View.GONE);
            } else {
                gst_vat.setVisibility(View.VISIBLE);
            }

            if (((IndentToPoEntry) getActivity()).isDiscount_used()) {
                disc.setClickable(false);
                disc.setEnabled(false);
            } else {
                disc.setClickable(true);
                disc.setEnabled(true);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so delete events are received only while the
        // fragment is started.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because removeDocs updates the adapter and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageDeleteEvent4 event) {
        removeDocs(event.getPosition());
    }

    /**
     * Written by the "%" discount branch; discountedTotal stays null until that branch runs.
     */
    double discountAmount = 0;
    String discountedTotal;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data or without RESULT_OK are ignored for every request code.
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // A camera capture returns its saved file path in the file_path extra.
                    case 100:
                        if (data.getStringExtra("file_path") != null) {
                            addDocs(data.getStringExtra("file_path"));
                        }
                        break;
                    case 200:
                        // A document pick returns a Uri, which is converted to a file path. A null
                        // path is not added.
                        Uri uri = data.getData();
                        String path = ConvertUriToFilePath.getPathFromURI(mContext, uri);
                        if (path != null) {
                            addDocs(path);
                        }
                        break;
                    case GSTVAT:
                        // Clears the packing charge field before the tax base changes.
                        pfcharges.setValue("");

                        // The tax base is the discounted total set by the % discount branch, or
                        // the activity's taxable total when that string is "0" or still null.
                        double taxableAmount = 0;

                        try {
                            if (discountedTotal == null || discountedTotal.equalsIgnoreCase("0")) {
                                taxableAmount = ((IndentToPoEntry) getActivity()).getTotal_taxable_amount();
                            } else {
                                taxableAmount = Double.parseDouble(discountedTotal);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String tax = data.getStringExtra("tax_name");
                        String taxId = data.getStringExtra("tax_id");
                        // the tax name ends with its percentage after the last '-'
                        String percentage = tax.substring(tax.lastIndexOf("-") + 1);
                        // Example: a tax named "GST-18" with a base of 1000 gives 18 × 1000 / 100
                        // = 180. A name without '-' is parsed whole, since lastIndexOf returns -1.
                        double vat = Double.parseDouble(percentage);
                        vat = round((vat * taxableAmount / 100), 2);
                        vatAmount = String.valueOf(vat);

                        if (grnInfo != null) {
                            try {
                                grnInfo.put("vat_tax_id", taxId);
                                grnInfo.put("vat_percentage", String.valueOf(round(Double.parseDouble(tax.substring(tax.lastIndexOf("-") + 1)), 2)));
                                grnInfo.put("vat", vatAmount);
                                grnInfo.put("totaltax ", vatAmount);

                                // Continuing the example, 1000 + 180 = 1180 replaces the
                                // activity's taxable total. When discountedTotal is null or "0", a
                                // later GST/VAT pick reads this increased total as its base.
                                totalWithTax = taxableAmount + Double.parseDouble(vatAmount);
                                ((IndentToPoEntry) getActivity()).setTotal_taxable_amount(totalWithTax);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (gst_vat.getEditText() != null) {
                            gst_vat.getEditText().setText(tax);
                        }
                        if (gst_vat.getTextView() != null) {
                            gst_vat.getTextView().setText("₹ " + vatAmount);
                        }
                        break;
                    case TAXGSTPF:

                        double packingCharges = 0;
                        try {
                            // Reads the packing amount that the pfcharges listener stored. A
                            // missing key or text that cannot be parsed leaves the amount at 0.
                            packingCharges = Double.parseDouble(grnInfo.getString("packingcharges_after_VAT_CST"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String tax2 = data.getStringExtra("tax_name");
                        String taxId2 = data.getStringExtra("tax_id");
                        String percentage2 = tax2.substring(tax2.lastIndexOf("-") + 1);

                        // Example: 12 percent on packing charges of 100 gives a tax of 12.
                        packingTaxAmount = String.valueOf(round(Double.parseDouble(percentage2) * packingCharges / 100, 2));

                        if (grnInfo != null) {
                            try {
                                grnInfo.put("vat_packing_tax_id", taxId2);
                                grnInfo.put("vat_packing_percentage", String.valueOf(round(Double.parseDouble(tax2.substring(tax2.lastIndexOf("-") + 1)), 2)));
                                grnInfo.put("vat_packing", packingTaxAmount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (vatgstpf.getEditText() != null)
                            vatgstpf.getEditText().setText(tax2);

                        if (vatgstpf.getTextView() != null) {
                            vatgstpf.getTextView().setText("₹ " + packingTaxAmount);
                        }
                        break;
                    case TAXGSTFREIGHT:

                        double frieghtCharges = 0;
                        try {
                            // Reads the live freight field. Under "For" it holds "0", so the
                            // freight tax comes out as 0.
                            frieghtCharges = Double.parseDouble(frieght.getValue());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        String tax3 = data.getStringExtra("tax_name");

                        String taxId3 = data.getStringExtra("tax_id");
                        String percentage3 = tax3.substring(tax3.lastIndexOf("-") + 1);

                        String frieghtTax =String.valueOf(round(Double.parseDouble(percentage3) * frieghtCharges / 100, 2));

                        if (vatgstfreight.getEditText() != null) {
                            vatgstfreight.getEditText().setText(tax3);
                        }

                        if (grnInfo != null) {
                            try {
                                grnInfo.put("vat_freight_tax_id", taxId3);
                                // The freight percentage is stored as the raw text after '-',
                                // whereas the other two tax cases store the value after round.
                                grnInfo.put("vat_freight_percentage", tax3.substring(tax3.lastIndexOf("-") + 1));
                                grnInfo.put("vat_freight", frieghtTax);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (vatgstfreight.getTextView() != null) {
                            vatgstfreight.getTextView().setText("₹ " + frieghtTax);
                        }

                        break;

                    case TERMS:
                        try {
                            // Each picked term object is appended to the activity's terms list.
                            // Earlier picks are kept, so repeated picks accumulate.
                            JSONArray jsonArray = new JSONArray(data.getStringExtra("item_details"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ((IndentToPoEntry) getActivity()).getTerms_details().add(jsonArray.getJSONObject(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    String rupeeFormat = String.format("₹ %s", packingTaxAmount);

    private void addDocs(String path) {
        // Once the list holds two or more paths, the first entry is replaced. For example, adding
        // c to [a, b] gives [c, b]. The new path always goes to the front.
        if (((IndentToPoEntry) getActivity()).getDocs().size() > 1) {
            ((IndentToPoEntry) getActivity()).getDocs().remove(0);
        }
        ((IndentToPoEntry) getActivity()).getDocs().add(0, path);
        if (images_adapter != null) {
            images_adapter.updateList(((IndentToPoEntry) getActivity()).getDocs());
        }
        if (((IndentToPoEntry) getActivity()).getDocs().size() == 0) {
            noDocumentsAttached.setVisibility(View.VISIBLE);
        } else {
            noDocumentsAttached.setVisibility(View.GONE);
        }
    }

    private void removeDocs(int position) {
        // A null list returns before any view is touched.
        if (((IndentToPoEntry) getActivity()).getDocs() == null) return;
        // A position past the end skips the removal, but the grid and the empty label are still
        // refreshed.
        if (((IndentToPoEntry) getActivity()).getDocs().size() >= position + 1) {
            ((IndentToPoEntry) getActivity()).getDocs().remove(position);
        }
        if (images_adapter != null) {
            images_adapter.updateList(((IndentToPoEntry) getActivity()).getDocs());
        }
        if (((IndentToPoEntry) getActivity()).getDocs().size() == 0) {
            noDocumentsAttached.setVisibility(View.VISIBLE);
        } else {
            noDocumentsAttached.setVisibility(View.GONE);
        }
    }

    @Override
    public void callCameraActivity() {
        // The capture result comes back under request code 100 with a file_path extra.
        Intent intent = new Intent(mContext, CaptureImageActivity.class);
        intent.putExtra("CAMERA_FACING", 1);
        startActivityForResult(intent, 100);
    }

    @Override
    public void callDocs() {
        // Accepts any MIME type. The returned Uri comes back under request code 200.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, 200);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fourth_fragment_indent_to_po;
    }

    /**
     * Freight typed under "To Pay" reaches grnInfo only here, because the freight listener ignores
     * text changes.
     */
    public void continu() {
        if (grnInfo != null) {
            try {
                grnInfo.put("freight", frieght.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void showOptionsDialog() {
        // The builder is created once and reused. Each show() call builds and displays a new
        // dialog from it.
        if (builder2 == null) {
            builder2 = new AlertDialog.Builder(mContext);
            builder2.setTitle("Documents");
            builder2.setItems(documentOptions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int option) {
                    // The tapped index is mapped back to its label in documentOptions. "Camera"
                    // and "Others" start the camera and document pickers, which share this
                    // fragment's request codes 100 and 200.
                    if (documentOptions[option].equals("Camera")) {
                        callCameraActivity();
                    } else if (documentOptions[option].equals("Others")) {
                        callDocs();
                    } else if (documentOptions[option].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
        }
        builder2.show();
    }
}
