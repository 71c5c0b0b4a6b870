/*
 * Lists GRN items held as a list of JSON objects set through updateList, with a count of zero
 * until one is given. Binding writes each field straight from named keys. The rate, tax and total
 * fields get the rs_ string resource as a prefix. No field is cleared before binding, so fields
 * after a missing key keep whatever text the holder showed before. A ClickListener can be stored
 * through setEventListener; its edit method takes one item's JSON object.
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

import org.json.JSONObject;

public class RecyclerviewAdapterGrnItems extends RecyclerView.Adapter<RecyclerviewAdapterGrnItems.MyViewHolder> {

    Context context;
    ArrayList<JSONObject> items;
    ClickListener clickListener;


    public RecyclerviewAdapterGrnItems(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grn_item_rv_layout, parent, false));
    }

    /**
     * Replaces any earlier listener; null is accepted and simply stored.
     */
    public void setEventListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // get sits outside the try. This is fine only because getItemCount returns zero while the
        // list is null.
        JSONObject item = items.get(position);
        try {
            holder.itemName.setText(item.getString("item_name"));
            // Example: pre_rec_qty "10" with rec_qty_unit_name "kg" shows as "10 kg".
            holder.recQty.setText(item.getString("pre_rec_qty") + " " + item.getString("rec_qty_unit_name"));
            holder.recWt.setText(item.getString("rec_wt") + " " + item.getString("rec_wt_unit_name"));
            holder.rejQty.setText(item.getString("rej_qty"));
            holder.rate.setText(context.getResources().getString(R.string.rs_) + item.getString("unit_rate"));
            // Example: dis_amount "10", dis_rate "5" and dis_cal_by "rate" show as "10(5%-rate)".
            holder.disc.setText(item.getString("dis_amount") + "(" + item.getString("dis_rate") + "%-" + item.getString("dis_cal_by") + ")");
            // The tax amount is parsed as a double and rounded to four places. Example: "3.14159"
            // with tax_per "18" and tax_cal_by "amt" shows as the prefix and "3.1416(18%-amt)". A
            // non-numeric value throws and skips the total below.
            holder.taxGst.setText(context.getResources().getString(R.string.rs_) + String.valueOf(round(Double.parseDouble(item.getString("tax_amount")), 4))
                    + "(" + item.getString("tax_per") + "%-" + item.getString("tax_cal_by") + ")");
            holder.total.setText(context.getResources().getString(R.string.rs_) + item.getString("total_taxable_amount"));
        } catch (Exception e) {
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

    /**
     * Same scaling as in the other GRN adapters. Example: round(0.123456, 4) gives 1234.56, then
     * 1235, then 0.1235.
     */
    public double round(double value, int decimalPlace) {
        double power_of_ten = (int) Math.pow(10.0D, decimalPlace);
        return Math.round(value * power_of_ten) / power_of_ten;
    }

    /**
     * Callback contract that hands one row's JSON object to the caller.
     */
    interface ClickListener {
        void edit(JSONObject item);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView itemName, recQty, rejQty, recWt, rate, disc, taxGst, total, edit;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            recQty = itemView.findViewById(R.id.rec_qty);
            recWt = itemView.findViewById(R.id.rec_wt);
            rejQty = itemView.findViewById(R.id.rej_qty);
            rate = itemView.findViewById(R.id.rate);
            disc = itemView.findViewById(R.id.disc);
            taxGst = itemView.findViewById(R.id.tax_gst);
            total = itemView.findViewById(R.id.total);
        }
    }
}
