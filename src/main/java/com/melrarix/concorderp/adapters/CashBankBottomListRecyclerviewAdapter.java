/*
 * Lists cash and bank accounts from a JSONArray, and each row shows the account name plus a
 * balance with a rupee prefix and a Cr or Dr suffix. The array stays absent until updateList
 * supplies one, so the list is empty before that call. updateList also rebinds every row.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashBankBottomListRecyclerviewAdapter
        extends RecyclerView.Adapter<CashBankBottomListRecyclerviewAdapter.MyViewHolder> {

    Context context;
    /**
     * Null until the first updateList call, and getItemCount returns 0 in the meantime.
     */
    JSONArray accounts;

    public CashBankBottomListRecyclerviewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_layout_cash_bank_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // getDouble accepts a number or a numeric string for the comparison, but the text
            // shown comes from getString unchanged, so a cramt of "1500.50" shows with its
            // trailing zero.
            JSONObject object = accounts.getJSONObject(position);
            holder.bankName.setText(object.getString("account_name"));

            // Credit wins: when cramt > 0, dramt is not shown. If neither is positive the amount
            // is cleared. Example: cramt "1500.5" shows
            // the rupee prefix + "1500.5 Cr".
            if (object.getDouble("cramt") > 0) {
                holder.amount.setText(context.getResources().getString(R.string.rs_) + object.getString("cramt") + " Cr");
            } else if (object.getDouble("dramt") > 0) {
                holder.amount.setText(context.getResources().getString(R.string.rs_) + object.getString("dramt") + " Dr");
            } else {
                holder.amount.setText("");
            }

        } catch (JSONException e) {
            // A missing key or a non-numeric amount ends binding for this row, and any field not
            // yet set keeps the text of the recycled view.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Before any updateList call this reports an empty list rather than reading the null
        // array.
        return accounts!=null?accounts.length():0;
    }

    public void updateList(JSONArray items) {
        this.accounts = items;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView bankName, amount;

        public MyViewHolder(View itemView) {
            super(itemView);

            bankName = itemView.findViewById(R.id.bankname);
            amount = itemView.findViewById(R.id.amount);
        }
    }
}
