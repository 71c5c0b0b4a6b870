/*
 * Lists the ledger lines of a debit or credit note, one JSONObject per row, showing the account
 * name with both its debit and its credit amount. updateList supplies the list by reference, and
 * each row is bound straight from the JSON keys.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DebitCreditNoteRvAdapter extends RecyclerView.Adapter<DebitCreditNoteRvAdapter.MyViewHolder> {

    /**
     * Null until updateList is called; getItemCount returns 0 in that case.
     */
    ArrayList<JSONObject> items;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.credit_dynamic_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        JSONObject object = items.get(position);
        try {
            holder.account.setText(object.getString("account_name"));
            // Each amount is the raw string plus a suffix, e.g. dr_amount "1200.00" becomes
            // "1200.00 Dr"; both sides are shown for every row.
            holder.debit.setText(String.format("%s Dr", object.getString("dr_amount")));
            holder.credit.setText(String.format("%s Cr", object.getString("cr_amount")));
        } catch (JSONException e) {
            // A missing key stops binding at that field, so the later fields keep text from a
            // recycled row.
            e.printStackTrace();
        }
    }

    public void updateList(ArrayList<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields are the library's TextView type imported above, so the layout ids must
         * point to views of that type.
         */
        TextView account, debit, credit;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            account = itemView.findViewById(R.id.acount);
            debit = itemView.findViewById(R.id.debit);
            credit = itemView.findViewById(R.id.credit);
        }
    }
}
