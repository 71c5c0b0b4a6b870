/*
 * Second page of a receipt voucher entry. It keeps a list of account rows with debit and credit
 * totals, plus a multi-select list of FDR ids and numbers. Rows come back as JSON strings from
 * AddMoreAccountActivity under request code 100, and FDR choices come from CommonSelectedList
 * under request code 500; both arrive through onActivityResult. Each add or delete is followed by
 * an adapter refresh and updateTotals, which rebuilds both totals from scratch. Callers read the
 * rows through goForward and the FDR ids through getFdrList.
 */
package com.melrarix.concorderp.fragments.recipt_voucher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMoreAccountActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterAccountDebitCredit;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondStep extends BaseCommonFragment implements RecyclerViewAdapterAccountDebitCredit.ClickListener {

    /**
     * Request code for AddMoreAccountActivity; onActivityResult matches it with the literal case
     * 100.
     */
    final int requestCode=100;

    TextView debitTotalView, creditTotalView;

    /**
     * Sums of cr_amount and dr_amount over arrayList. updateTotals recomputes them, so values set
     * through the setters last only until the next add or delete.
     */
    private double debit_total, credit_total;

    public double getDebit_total() {
        return debit_total;
    }

    public void setDebit_total(double debit_total) {
        this.debit_total = debit_total;
    }

    public double getCredit_total() {
        return credit_total;
    }

    public void setCredit_total(double credit_total) {
        this.credit_total = credit_total;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        // All state is reset here, so the step starts with no rows, zero totals and no FDR
        // selection each time its content is built.
        arrayList = new ArrayList<>();
        debit_total = 0.0;
        credit_total = 0.0;
        recyclerView = view.findViewById(R.id.recyclerView);
        debitTotalView = view.findViewById(R.id.debit_total);
        fdrSelector = view.findViewById(R.id.select_fdr);
        names = new ArrayList<>();
        ids = new ArrayList<>();
        creditTotalView = view.findViewById(R.id.credit_total);

        recyclerViewAdapterAccountDebitCredit = new RecyclerViewAdapterAccountDebitCredit();
        recyclerViewAdapterAccountDebitCredit.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(recyclerViewAdapterAccountDebitCredit);
        addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddMoreAccountActivity.class);
                intent.putExtra("debit_total", debit_total);
                intent.putExtra("credit_total", credit_total);
                startActivityForResult(intent, requestCode);
            }
        });

        fdrSelector.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                intent.putExtra("api", getMain_url() + "/app/api.php?s=get_frd_list");
                intent.putExtra("params", params);
                // Previous choices are sent as comma-joined strings only when non-empty, so the
                // first open carries no names or ids extras.
                if (names != null) {
                    if(names.size()!=0)
                        intent.putExtra("names", TextUtils.join(",", names));
                }
                if (ids != null) {
                    if(ids.size()!=0)
                        intent.putExtra("ids", TextUtils.join(",", ids));
                }
                intent.putExtra("id_key", "fdr_id");
                // Multi-select, so the result holds comma-separated fdr_id and fdrno values.
                intent.putExtra("ismulti", true);
                intent.putExtra("id_name", "fdrno");
                intent.putExtra("title", "Select FDR");
                startActivityForResult(intent, SELECT_FDR);
            }
        });
    }

    RecyclerView recyclerView;
    private RecyclerViewAdapterAccountDebitCredit recyclerViewAdapterAccountDebitCredit;
    private ArrayList<JSONObject> arrayList;

    @Override
    protected int getLayoutId() {
        return R.layout.second_step_recipt_voucher_entry;
    }

    TextView addButton;
    SelectItemClickLayout fdrSelector;
    /**
     * Distinct from 100, so the two pickers' results can be told apart in onActivityResult.
     */
    private final int SELECT_FDR = 500;
    private String id;

    @Override
    public void onItemClicked(int position, JSONObject object) {

    }

    @Override
    public void onDeleteClicked(int position, JSONObject object) {
        // Stale or out-of-range positions are ignored rather than throwing.
        if (arrayList == null) return;
        if (position < 0 || arrayList.size() <= position) return;
        arrayList.remove(position);
        recyclerViewAdapterAccountDebitCredit.updateList(arrayList);
        updateTotals();
    }

    private ArrayList<String> names, ids;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    // A row whose JSON fails to parse is not added, and the totals stay as they
                    // were.
                    case 100: {
                        try {
                            JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                            arrayList.add(jsonObject);

                            recyclerViewAdapterAccountDebitCredit.updateList(arrayList);
                            this.updateTotals();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case SELECT_FDR: {
                        // Each result replaces the previous selection. For example, fdr_id "7,9"
                        // gives ids ["7","9"], and names is rebuilt the same way from fdrno. The
                        // title shows the names joined again with commas.
                        id = data.getStringExtra("fdr_id");
                        String[] arr = id.split(",");
                        ids = new ArrayList<>(Arrays.asList(arr));
                        arr = data.getStringExtra("fdrno").split(",");
                        names = new ArrayList<>(Arrays.asList(arr));
                        fdrSelector.setTitle(TextUtils.join(",", names));
                    }

                    break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * A row counts on one side only. It is a credit when cr_amount is neither empty nor "0",
     * otherwise a debit when dr_amount is neither empty nor "0". Example: cr "0" with dr "150"
     * adds 150 to debit, while cr "200" with dr "50" adds 200 to credit and ignores the 50.
     * Amounts are added as decimals, so 1200.70 and 299.60 give exactly 1500.3.
     */
    void updateTotals() {
        if (arrayList == null) return;
        // Reset first so repeated calls do not add the same rows again.
        debit_total = 0;
        credit_total = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            JSONObject jsonObject = arrayList.get(i);
            try {

                if (jsonObject.getString("cr_amount").equalsIgnoreCase("0") || TextUtils.isEmpty(jsonObject.getString("cr_amount"))) {
                    if (!jsonObject.getString("dr_amount").equalsIgnoreCase("0") && !TextUtils.isEmpty(jsonObject.getString("dr_amount"))) {
                        debit_total = BigDecimal.valueOf(debit_total).add(BigDecimal.valueOf(jsonObject.getDouble("dr_amount"))).doubleValue();
                    }
                } else credit_total = BigDecimal.valueOf(credit_total).add(BigDecimal.valueOf(jsonObject.getDouble("cr_amount"))).doubleValue();

            } catch (JSONException e) {
                // A row with a missing or non-numeric amount ends up here and adds nothing, while
                // the other rows are still summed.
                e.printStackTrace();
            }
        }
        // %s prints the double through its toString, so 1500.3 shows as "1500.3 Cr" and zero as
        // "0.0 Cr". Totals of ten million or more switch to forms like "1.2E7 Cr".
        creditTotalView.setText(String.format("%s Cr", credit_total));
        debitTotalView.setText(String.format("%s Dr", debit_total));
    }

    /**
     * Returns the live list, not a copy, so the caller sees later additions and deletions.
     */
    public ArrayList<JSONObject> goForward() {
        return this.arrayList;
    }

    /**
     * Empty until an FDR selection returns. The ids keep the order they had in the fdr_id string.
     */
    public ArrayList<String> getFdrList(){
        return ids;
    }
}
