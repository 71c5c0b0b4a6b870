/*
 * Shows the item lines of a job card detail from a JSONArray: name, quantity with its short unit
 * name, rate, and a total value taken as given from the data. The array is supplied by updateList,
 * and getItemCount uses its length, so a null array shows no rows. Fetching the row object also
 * happens inside the try, so a bad entry or a missing key is only logged.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class RecyclerviewAdapterJobcardItemDetails extends RecyclerView.Adapter<RecyclerviewAdapterJobcardItemDetails.MyViewHolder> {

    Context context;
    JSONArray items;

    public RecyclerviewAdapterJobcardItemDetails(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerviewAdapterJobcardItemDetails.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new RecyclerviewAdapterJobcardItemDetails.MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.jobcarddetails_item_rv_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerviewAdapterJobcardItemDetails.MyViewHolder myViewHolder, int i) {
        try {
            // getJSONObject throws if the entry at i is not a JSON object. The catch then leaves
            // the fields with whatever the recycled holder last displayed.
            JSONObject jsonObject = items.getJSONObject(i);
            myViewHolder.itemName.setText(jsonObject.getString("item_name"));
            // The quantity and the short unit name are joined with a space, e.g. "5 nos".
            myViewHolder.qty.setText(String.format("%s %s", jsonObject.getString("qty"), jsonObject.getString("short_name")));
            myViewHolder.rate.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), jsonObject.getString("rate")));
            // The amount is shown exactly as "totalvalue" arrives, prefixed with the rs_ text; it
            // is not recomputed from qty and rate.
            myViewHolder.amount.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), jsonObject.getString("totalvalue")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateList(JSONArray items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        private com.koonat.easyfont.TextView itemName;
        private com.koonat.easyfont.TextView qty;
        private com.koonat.easyfont.TextView rate;
        private com.koonat.easyfont.TextView amount;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            itemName = (TextView)itemView.findViewById(R.id.item_name);
            qty = (TextView)itemView.findViewById(R.id.qty);
            amount = (TextView)itemView.findViewById(R.id.amount);
            rate = (TextView)itemView.findViewById(R.id.rate);
        }
    }

    /**
     * Scales by 10^places, rounds half up, and divides back. For round(7.456, 2), 745.6 becomes
     * 746, which gives 7.46.
     */
    public double round(double value, int places) {
        double factor = (int) Math.pow(10.0, places);
        return Math.round(value * factor) / factor;
    }
}
