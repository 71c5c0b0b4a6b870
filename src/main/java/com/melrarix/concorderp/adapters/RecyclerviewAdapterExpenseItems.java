/*
 * Shows expense entries, given as JSON objects, as rows of expense_rv_item, with one formatted
 * TextView per key. The list is null until updateList supplies one, so the adapter reports no rows
 * before that. Each bind reads seven keys with getString, and a missing key stops the bind at that
 * point with only a printed stack trace.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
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

public class RecyclerviewAdapterExpenseItems extends RecyclerView.Adapter<RecyclerviewAdapterExpenseItems.MyViewHolder>{
    Context context;
    ArrayList<JSONObject> items;

    /**
     * Only the context is taken here; it supplies the currency string placed before each amount.
     */
    public RecyclerviewAdapterExpenseItems(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.expense_rv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        JSONObject object = items.get(position);
        try {
            holder.dateTime.setText(object.getString("date"));
            holder.expense_type.setText(object.getString("tour_type"));
            // Numbers are wrapped in fixed English text: from_meter "1200" becomes "from 1200
            // meter" and total_km "35" becomes "Total 35 km"; the amount is the rs_ string
            // resource followed directly by exp_amt with no separator.
            holder.fromMeter.setText(String.format("from %s meter",object.getString("from_meter")));
            holder.toMeter.setText(String.format("to %s meter",object.getString("to_meter")));
            holder.totalKm.setText(String.format("Total %s km",object.getString("total_km")));
            holder.amount.setText(String.format("%s%s", context.getString(R.string.rs_), object.getString("exp_amt")));
            holder.description.setText(object.getString("remark"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateList(ArrayList<JSONObject> newList) {
        this.items = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView dateTime, expense_type, fromMeter, toMeter, description , totalKm, amount;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The tour type is shown in the view with id grn_no.
            this.expense_type = itemView.findViewById(R.id.grn_no);
            this.dateTime = itemView.findViewById(R.id.dateTime);
            this.fromMeter = itemView.findViewById(R.id.from_meter);
            this.toMeter = itemView.findViewById(R.id.to_meter);
            this.totalKm = itemView.findViewById(R.id.total_km);
            this.amount = itemView.findViewById(R.id.amount);
            this.description = itemView.findViewById(R.id.description);
        }

    }
}
