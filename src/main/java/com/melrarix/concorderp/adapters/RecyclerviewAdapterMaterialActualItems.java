/*
 * Shows actual material usage rows, each with item name, quantity used, rate and total. Money
 * values are prefixed with the rs_ string resource. The list is null until updateList supplies
 * one, and the item count is zero until then.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecyclerviewAdapterMaterialActualItems extends RecyclerView.Adapter<RecyclerviewAdapterMaterialActualItems.MyViewHolder> {


    Context context;
    ClickListener clickListener;

    ArrayList<JSONObject> items;

    public RecyclerviewAdapterMaterialActualItems(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerviewAdapterMaterialActualItems.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerviewAdapterMaterialActualItems.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.material_actual_item_rv_layout, parent, false));
    }

    public void setEventListener(ClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final JSONObject object = items.get(position);
        // Any exception, such as a missing key, stops the bind there. Since holders are recycled
        // here, later fields keep the text from the row the holder last showed.
        try {
            holder.itemName.setText(object.getString("item_name"));
            holder.recQty.setText(object.getString("qty_used"));
            // Rate and total are prefixed with the currency string and shown as received, without
            // rounding.
            holder.rate.setText(context.getResources().getString(R.string.rs_) + object.getString("mtrl_rate"));
            holder.total.setText(context.getResources().getString(R.string.rs_) + object.getString("total"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateList(ArrayList<JSONObject> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemName, recQty, rate, total;

        public MyViewHolder(View view) {
            super(view);
            itemName = (TextView) view.findViewById(R.id.item_name);
            recQty = (TextView) view.findViewById(R.id.rec_qty);
            rate = (TextView) view.findViewById(R.id.rate);
            total = (TextView) view.findViewById(R.id.total);
        }

    }

    /**
     * Rounds to the given number of decimal places: for 3.14159 and 2 the factor is 100, 314.159
     * rounds to 314, and the result is 3.14. The factor is an int, so 10 to the power of decimal
     * has to fit in an int.
     */
    public double round(double value, int decimal) {
        int factor = (int) Math.pow(10, decimal);
        return (double) Math.round(value * factor) / factor;
    }

    /**
     * edit takes a row's JSON object.
     */
    interface ClickListener {
        void edit(JSONObject object);
    }

}
