/*
 * Lists actual labour entries from JSON objects, one row per labour category, with the number of
 * labourers, the rate, and the number of shifts. The list is supplied by updateList, and a null
 * list yields no rows. Binding only copies string values, so no arithmetic happens here. A missing
 * key stops the filling at that field, and nothing is cleared first, so the later fields keep a
 * recycled holder's earlier text.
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

public class RecyclerviewAdapterLabourActualItems extends RecyclerView.Adapter<RecyclerviewAdapterLabourActualItems.MyViewHolder> {

    Context context;
    ArrayList<JSONObject> items;
    ClickListener clickListener;

    public RecyclerviewAdapterLabourActualItems(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerviewAdapterLabourActualItems.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new RecyclerviewAdapterLabourActualItems.MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.labour_actual_item_rv_layout, viewGroup, false));
    }

    public void setEventListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerviewAdapterLabourActualItems.MyViewHolder myViewHolder, int i) {
        // This is outside the try, but it is only reached for positions under getItemCount, so
        // items is not null.
        JSONObject jsonObject = items.get(i);
        try {
            myViewHolder.itemName.setText(jsonObject.getString("labour_category_name"));
            // The labour count goes into the number_of_labours view, and the shift count goes into
            // number_of_shifts two lines below.
            myViewHolder.number_of_labours.setText(jsonObject.getString("no_of_labours"));
            // The rate is prefixed with the rs_ string resource, with no separator, and is shown
            // as the raw lbr_rate string.
            myViewHolder.rate.setText(context.getResources().getString(R.string.rs_)+jsonObject.getString("lbr_rate"));
            myViewHolder.number_of_shifts.setText(jsonObject.getString("no_of_labours_shift"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateList(ArrayList<JSONObject> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * An edit callback taking a row's JSONObject; it is stored through setEventListener.
     */
    interface ClickListener{
        void edit(JSONObject jsonObject);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        private com.koonat.easyfont.TextView itemName;
        private com.koonat.easyfont.TextView rate;
        private com.koonat.easyfont.TextView number_of_shifts;
        private com.koonat.easyfont.TextView number_of_labours;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            itemName = (TextView)itemView.findViewById(R.id.item_name);
            number_of_labours = (TextView)itemView.findViewById(R.id.number_of_labours);
            rate = (TextView)itemView.findViewById(R.id.rate);
            number_of_shifts = (TextView)itemView.findViewById(R.id.number_of_shifts);
        }
    }

    /**
     * Scales by 10^places, rounds half up, and divides back. For round(3.14159, 2), 314.159
     * becomes 314, which gives 3.14. The int cast holds the power exactly only for places up to 9.
     */
    public double round(double value, int places) {
        double factor = (int) Math.pow(10.0, places);
        return Math.round(value * factor) / factor;
    }
}
