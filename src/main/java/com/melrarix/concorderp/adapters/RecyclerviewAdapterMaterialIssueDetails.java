/*
 * Shows the items of a material issue from a JSONArray, each row with item name and group, issued
 * quantity with its unit, rate and amount. The item layout also has rejected quantity, discount
 * and GST fields, which every bind hides. updateList replaces the array and redraws, and until
 * then there are no rows.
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
import org.json.JSONObject;

public class RecyclerviewAdapterMaterialIssueDetails extends RecyclerView.Adapter<RecyclerviewAdapterMaterialIssueDetails.MyViewHolder> {


    Context context;
    JSONArray jsonItems;

    public RecyclerviewAdapterMaterialIssueDetails(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerviewAdapterMaterialIssueDetails.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerviewAdapterMaterialIssueDetails.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grn_entry_successfull_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // getJSONObject sits inside the try, so a non-object entry or a missing key skips the
            // rest of the row.
            JSONObject object = jsonItems.getJSONObject(position);
            holder.total.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), object.getString("amount")));
            // For example, item_name Cement and item_group_name Civil show as Cement (Civil).
            holder.itemName.setText(String.format("%s (%s)", object.getString("item_name"), object.getString("item_group_name")));
            // The quantity is followed by its unit short name, as in 10 Kg.
            holder.recQty.setText(String.format("%s %s", object.getString("mr_qty"), object.getString("short_name")));
            // Rejected quantity, discount and tax are hidden on every bind, so no issue row shows
            // them.
            holder.rejQty.setVisibility(View.GONE);
            holder.rate.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), object.getString("rate")));
            holder.disc.setVisibility(View.GONE);
            holder.taxGst.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateList(JSONArray array) {
        this.jsonItems = array;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns the array's length, or zero rows while it is null.
        if (jsonItems != null) {
            return jsonItems.length();
        }
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemName, recQty, rate, total, disc, recWt, taxGst, rejQty, item_group_name;

        public MyViewHolder(View view) {
            super(view);
            itemName = view.findViewById(R.id.item_name);
            recQty = view.findViewById(R.id.rec_qty);
            recWt = view.findViewById(R.id.rec_wt);
            rejQty = view.findViewById(R.id.rej_qty);
            rate = view.findViewById(R.id.rate);
            disc = view.findViewById(R.id.disc);
            taxGst = view.findViewById(R.id.tax_gst);
            total = view.findViewById(R.id.total);
        }

    }

    /**
     * Rounds half up to the given decimal places: 2.5 with 0 decimals uses factor 1 and gives 3.
     */
    public double round(double value, int decimal) {
        int factor = (int) Math.pow(10, decimal);
        return (double) Math.round(value * factor) / factor;
    }

}
