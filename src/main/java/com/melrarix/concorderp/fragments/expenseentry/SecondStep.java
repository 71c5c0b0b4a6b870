/*
 * Second step of an expense entry: holds the expense lines as JSON objects, adding one for each
 * result from AddMoreExpenseActivity and removing one on a delete click. After every change the
 * adapter gets the whole list again and calculateTotal rebuilds the credit total from scratch.
 * goForward returns the list itself, not a copy, for the host to use.
 */
package com.melrarix.concorderp.fragments.expenseentry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMoreExpenseActivity;
import com.melrarix.concorderp.activities.ExpenseEntry;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterExpenseEntry;
import com.melrarix.concorderp.fragments.BaseCommonBottomFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondStep extends BaseCommonBottomFragment implements RecyclerViewAdapterExpenseEntry.ClickListener {

    /**
     * Totals sent to the add screen; calculateTotal overwrites credit_total, while debit_total
     * changes only through its setter.
     */
    private double debit_total, credit_total;

    TextView debitTotalView, addButton, creditTotalView;
    RecyclerView recyclerView;
    private RecyclerViewAdapterExpenseEntry recyclerViewAdapterExpenseEntry;
    private ArrayList<JSONObject> arrayList;
    final int entryRequestCode = 100;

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
    protected int getLayoutId() {
        return R.layout.second_step_expense_entry;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        arrayList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recyclerView);
        debitTotalView = view.findViewById(R.id.debit_total);
        creditTotalView = view.findViewById(R.id.credit_total);
        recyclerViewAdapterExpenseEntry = new RecyclerViewAdapterExpenseEntry();
        recyclerViewAdapterExpenseEntry.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(recyclerViewAdapterExpenseEntry);
        addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddMoreExpenseActivity.class);
                // The current totals and the host's site id go along as extras; FirstStep passes
                // its picked site to the host through setSite_id.
                intent.putExtra("debit_total", debit_total);
                intent.putExtra("credit_total", credit_total);
                intent.putExtra("site_id", ((ExpenseEntry)getActivity()).getSite_id());
                startActivityForResult(intent, entryRequestCode);
            }
        });
    }

    @Override
    public void onItemClicked(int position, JSONObject jsonObject) {

    }

    @Override
    public void onDeleteClicked(int position, JSONObject jsonObject) {
        // The size check ignores a position at or past the end of the list, so a stale click after
        // the list has shrunk changes nothing.
        if (arrayList!=null && arrayList.size()>position) {
            arrayList.remove(position);
            recyclerViewAdapterExpenseEntry.updateList(arrayList);
            calculateTotal();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                switch (requestCode) {

                    case entryRequestCode:
                        // The add screen returns the line as a JSON string under "jsonObject". A
                        // malformed string throws JSONException, which is caught below, so nothing
                        // is added and the totals stay as they were.
                        JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                        arrayList.add(jsonObject);
                        recyclerViewAdapterExpenseEntry.updateList(arrayList);
                        calculateTotal();
                        break;
                    default:
                        break;
                }
            }
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void calculateTotal() {
    // Adds and deletes share this one full recomputation instead of adjusting the total by the
    // changed amount.
    if (arrayList == null)
        return;
        credit_total = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            JSONObject jsonObject = arrayList.get(i);
            try {
                // Lines whose expenseAmount is zero are skipped. A missing or non-numeric amount
                // throws inside the try, so only that line is left out and the loop goes on.
                // Amounts 120.5, 0 and 30 give 150.5, shown as "150.5".
                if (jsonObject.getDouble("expenseAmount") != 0 && !TextUtils.isEmpty(jsonObject.getString("expenseAmount")))
                credit_total += jsonObject.getDouble("expenseAmount");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        creditTotalView.setText(String.valueOf(credit_total));
    }

    public ArrayList<JSONObject> goForward() {
        return arrayList ;
    }
}
