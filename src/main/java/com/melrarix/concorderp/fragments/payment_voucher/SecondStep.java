/*
 * Holds the account lines of the second payment voucher step and keeps running debit and credit
 * totals for them. Lines are added only through AddMoreAccountActivity. It is started with the
 * current totals and returns the new line as a JSON string, which onActivityResult parses and
 * appends. onDeleteClicked removes a line by position. Both paths push the whole list to the
 * adapter and then call updateTotals, which refreshes the two total labels. goForward hands the
 * list object itself to the caller, so later changes here show through it.
 */
package com.melrarix.concorderp.fragments.payment_voucher;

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
import com.melrarix.concorderp.adapters.RecyclerViewAdapterAccountDebitCredit;
import com.melrarix.concorderp.fragments.BaseCommonBottomFragment;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondStep extends BaseCommonBottomFragment implements RecyclerViewAdapterAccountDebitCredit.ClickListener {
    RecyclerView recyclerView;
    private RecyclerViewAdapterAccountDebitCredit recyclerViewAdapterAccountDebitCredit;
    TextView debitTotalView, creditTotalView;
    /**
     * Request code for AddMoreAccountActivity. onActivityResult tests the literal 100 because its
     * parameter hides this field, so the two must stay equal.
     */
    final int requestCode = 100;
    private ArrayList<JSONObject> arrayList;
    private double debit_total;
    private double credit_total;
    TextView addButton;

    @Override
    protected int getLayoutId() {
        return R.layout.second_step_payment_voucher_entry;
    }

    public double getDebit_total() {
        return debit_total;
    }

    /**
     * A value set here lasts only until the next updateTotals call, which recomputes both totals
     * from the list.
     */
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
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        // Each run of onContentReady starts from an empty list and zero totals, so lines held
        // before are dropped.
        arrayList = new ArrayList<>();
        debit_total = 0.0;
        credit_total = 0.0;
        recyclerView = rootView.findViewById(R.id.recyclerView);
        debitTotalView = rootView.findViewById(R.id.debit_total);
        creditTotalView = rootView.findViewById(R.id.credit_total);
        recyclerViewAdapterAccountDebitCredit = new RecyclerViewAdapterAccountDebitCredit();
        recyclerViewAdapterAccountDebitCredit.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(recyclerViewAdapterAccountDebitCredit);
        addButton = rootView.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddMoreAccountActivity.class);
                // Both totals go as double extras, so the receiving screen must read them with
                // getDoubleExtra.
                intent.putExtra("debit_total", SecondStep.this.debit_total);
                intent.putExtra("credit_total", SecondStep.this.credit_total);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    public void onItemClicked(int pos, JSONObject jsonObject) {

    }

    @Override
    public void onDeleteClicked(int pos, JSONObject jsonObject) {
        // A position at or past the end is ignored instead of being passed to remove.
        if (arrayList == null || arrayList.size() <= pos) {
            return;
        }
        arrayList.remove(pos);
        recyclerViewAdapterAccountDebitCredit.updateList(arrayList);
        updateTotals();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && null != data) {
            if (requestCode == 100) {
                try {
                    // The line comes back as a JSON string. If it does not parse, nothing is added
                    // and the totals stay as they were.
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                    arrayList.add(jsonObject);
                    recyclerViewAdapterAccountDebitCredit.updateList(arrayList);
                    updateTotals();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Recomputed from zero on every change, so the totals always match the list. A row counts as
     * credit when cr_amount is neither "0" nor empty, otherwise as debit when dr_amount is
     * neither. A row with both set adds only its credit. A row missing either key is logged and
     * left out. Amounts are added as decimals, so 1200.70 and 299.60 give exactly 1500.3.
     */
    void updateTotals() {
        if (arrayList == null) {
            return;
        }
        debit_total = 0.0;
        credit_total = 0.0;
        for (int i = 0; i < arrayList.size(); i++) {
            JSONObject jsonObject = arrayList.get(i);
            try {
                // A row with a cr_amount set goes to credit without dr_amount ever being read. A
                // non-numeric amount makes getDouble throw, so only that row is skipped.
                if (jsonObject.getString("cr_amount").equalsIgnoreCase("0") || TextUtils.isEmpty(jsonObject.getString("cr_amount"))) {
                    if (!jsonObject.getString("dr_amount").equalsIgnoreCase("0") && !TextUtils.isEmpty(jsonObject.getString("dr_amount"))) {
                        // Each sum goes through BigDecimal.valueOf, which uses the shortest
                        // decimal text of each double, so 0.1 plus 0.2 gives 0.3 and not
                        // 0.30000000000000004.
                        debit_total = BigDecimal.valueOf(debit_total).add(BigDecimal.valueOf(jsonObject.getDouble("dr_amount"))).doubleValue();
                    }
                } else {
                    credit_total = BigDecimal.valueOf(credit_total).add(BigDecimal.valueOf(jsonObject.getDouble("cr_amount"))).doubleValue();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // %s prints the double as Java writes it, so 1500.3 shows as "1500.3 Cr" and 2000 shows as
        // "2000.0 Cr".
        creditTotalView.setText(String.format("%s Cr", credit_total));
        debitTotalView.setText(String.format("%s Dr", debit_total));
    }

    public ArrayList<JSONObject> goForward() {
        return arrayList;
    }
}
