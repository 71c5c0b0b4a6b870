/*
 * Shows machinery entries, each a JSONObject, as rows of machine name, quantity used and rate. The
 * list starts null and is set by updateList, which redraws all rows. Until then getItemCount
 * reports zero rows.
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

public class RecyclerviewAdapterDprMachinaryItems extends RecyclerView.Adapter<RecyclerviewAdapterDprMachinaryItems.MyViewHolder> {

    ClickListener clickListener;
    ArrayList<JSONObject> items;
    Context context;

    public RecyclerviewAdapterDprMachinaryItems(Context context) {
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching applies the row layout's layout_ attributes
        // and leaves attachment to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dpr_machinary_item_rv_layout, parent, false);
        return new RecyclerviewAdapterDprMachinaryItems.MyViewHolder(v);
    }

    public void setEventListener(RecyclerviewAdapterDprMachinaryItems.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final JSONObject obj = items.get(position);
        try {
            holder.itemName.setText(obj.getString("mcn_machine_name"));
            holder.number_of_labours.setText(obj.getString("mcn_qty_used"));
            holder.rate.setText(context.getResources().getString(R.string.rs_) + obj.getString("mcn_rate"));

        } catch (Exception ex) {
            // A missing key stops binding at that field, and the exception is only printed.
            ex.printStackTrace();
        }

    }

    public void updateList(ArrayList<JSONObject> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * Rounds to the given number of decimal places by scaling, rounding and scaling back:
     * round(3.14159, 2) gives 314.159, then 314, then 3.14.
     */
    public double round(double value, int places) {
        double factor = Math.pow(10, places);
        // The cast limits places to 0 through 9. 10^10 exceeds int range and saturates at
        // Integer.MAX_VALUE, and a negative places gives a factor of 0.
        factor = (int) factor;
        value = Math.round(value * factor);
        value = value / factor;
        return value;
    }

    interface ClickListener {
        void edit(JSONObject obj);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView itemName, number_of_labours, rate;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            number_of_labours = itemView.findViewById(R.id.number_of_labours);
            rate = itemView.findViewById(R.id.rate);
        }
    }
}
