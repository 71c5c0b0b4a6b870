/*
 * Shows job sheet item details from a JSONArray: name, quantity with its short unit name, rate,
 * and an amount computed here as qty times rate, rounded to two decimals. The array comes through
 * updateList, and a null array means zero rows. Rows inflate the jobcarddetails_item_rv_layout
 * layout, so the four view ids looked up by the holder come from that layout.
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

public class RecyclerviewAdapterJobsheetItemDetails extends RecyclerView.Adapter<RecyclerviewAdapterJobsheetItemDetails.MyViewHolder> {

    Context context;
    JSONArray items;

    public RecyclerviewAdapterJobsheetItemDetails(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerviewAdapterJobsheetItemDetails.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new RecyclerviewAdapterJobsheetItemDetails.MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.jobcarddetails_item_rv_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerviewAdapterJobsheetItemDetails.MyViewHolder myViewHolder, int i) {
        try {
            // A non-object entry at i throws here, and the catch then blanks only the amount
            // field.
            JSONObject jsonObject = items.getJSONObject(i);
            myViewHolder.itemName.setText(jsonObject.getString("item_name"));
            myViewHolder.qty.setText(String.format("%s %s", jsonObject.getString("qty"), jsonObject.getString("short_name")));
            myViewHolder.rate.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), jsonObject.getString("rate")));
            // getDouble accepts numbers or numeric strings. With qty "4" and rate "2.5", the
            // product is 10.0; round(10.0, 2) gives 10.0, which shows as "10.0" after the rs_
            // text.
            myViewHolder.amount.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), round(jsonObject.getDouble("qty") * jsonObject.getDouble("rate"), 2)));
        } catch (Exception e) {
            // If parsing fails, the amount is cleared. Fields set earlier in this row keep their
            // values.
            myViewHolder.amount.setText("");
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
     * Scales by 10^places, rounds half up with Math.round, then divides. For round(21.114, 2),
     * 2111.4 becomes 2111, which gives 21.11.
     */
    public double round(double value, int places) {
        double factor = (int) Math.pow(10.0, places);
        return Math.round(value * factor) / factor;
    }
}
