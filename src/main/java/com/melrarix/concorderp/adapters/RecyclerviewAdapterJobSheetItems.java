/*
 * Lists job sheet line items from JSON objects. Each row shows the item name, the quantity with
 * its unit, the rate, and a total worked out on the device as quantity times rate, rounded to two
 * decimals. The list is supplied through updateList, and a null list gives zero rows. All fields
 * are filled inside one try block. Only the total is cleared on failure, so any field that was not
 * reached keeps a recycled holder's old text.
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

public class RecyclerviewAdapterJobSheetItems extends RecyclerView.Adapter<RecyclerviewAdapterJobSheetItems.MyViewHolder> {

    Context context;
    ArrayList<JSONObject> items;
    ClickListener clickListener;

    public RecyclerviewAdapterJobSheetItems(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerviewAdapterJobSheetItems.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new RecyclerviewAdapterJobSheetItems.MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.jobsheet_item_rv_layout, viewGroup, false));
    }

    public void setEventListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerviewAdapterJobSheetItems.MyViewHolder myViewHolder, int i) {
        // This is outside the try, but it is only reached for positions under getItemCount, so
        // items is not null.
        JSONObject jsonObject = items.get(i);
        try {
            myViewHolder.itemName.setText(jsonObject.getString("item_name"));
            // Quantity and unit are joined with a space, e.g. "3 kg".
            myViewHolder.recQty.setText(String.format("%s %s", jsonObject.getString("txtqty"), jsonObject.getString("txtunitname")));
            myViewHolder.rate.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), jsonObject.getString("txtrate")));
            // getDouble accepts a JSON number or a numeric string. With txtqty "3" and txtrate
            // "12.5", the product 37.5 stays 37.5 after rounding. %s prints the double as is, so 2
            // × 10 shows "20.0" with no padding to two places.
            myViewHolder.total.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), round(jsonObject.getDouble("txtqty") * jsonObject.getDouble("txtrate"), 2)));
        } catch (Exception e) {
            // A non-numeric qty or rate ends up here, and the total is cleared.
            myViewHolder.total.setText("");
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

    interface ClickListener{
        void edit(JSONObject jsonObject);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        private com.koonat.easyfont.TextView itemName;
        private com.koonat.easyfont.TextView recQty;
        private com.koonat.easyfont.TextView rate;
        private com.koonat.easyfont.TextView total;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            itemName = (TextView)itemView.findViewById(R.id.item_name);
            recQty = (TextView)itemView.findViewById(R.id.rec_qty);
            rate = (TextView)itemView.findViewById(R.id.rate);
            total = (TextView)itemView.findViewById(R.id.total);
        }
    }

    /**
     * Same scale, round and divide as the other adapters. For round(7.456, 2), 745.6 rounds to
     * 746, giving 7.46.
     */
    public double round(double value, int places) {
        double factor = (int) Math.pow(10.0, places);
        return Math.round(value * factor) / factor;
    }
}
