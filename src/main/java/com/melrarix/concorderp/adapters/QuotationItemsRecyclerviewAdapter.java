/*
 * Shows one row per quotation line item from a JSON array. Each row has name with group, quantity
 * with unit, rate, discount, tax and total, and money values are prefixed with the rs_ string
 * resource. The Context given at construction is used only to read that resource. Rows come from
 * updateList, and any failure while reading a row is printed and reported to Crashlytics.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuotationItemsRecyclerviewAdapter extends RecyclerView.Adapter<QuotationItemsRecyclerviewAdapter.MyViewHolder> {
    Context context;
    JSONArray items;

    public QuotationItemsRecyclerviewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quotations_item_rv_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // All six fields are blanked first. A row whose JSON lacks a key, or whose tax fails to
        // parse, then shows blanks from that field onward rather than text left from the recycled
        // row.
        holder.total.setText("");
        holder.itemName.setText("");
        holder.recQty.setText("");
        holder.rate.setText("");
        holder.disc.setText("");
        holder.taxGst.setText("");
        try {
            JSONObject jsonObject = items.getJSONObject(position);
            holder.total.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), jsonObject.getString("item_amount")));
            holder.itemName.setText(String.format("%s (%s)",  jsonObject.getString("item_name"),jsonObject.getString("item_group_name")));
            holder.recQty.setText(String.format("%s %s", jsonObject.getString("qty"), jsonObject.getString("munit_name")));
            holder.rate.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), jsonObject.getString("unit_rate")));
            // Produces the discount amount, then the rate followed by "(%)", then disc_calby on a
            // second line; with amount 50 and rate 5 the first line reads "50 / 5(%)".
            holder.disc.setText(String.format("%s / %s(%%)\n%s", jsonObject.getString("disc_amount"), jsonObject.getString("disc_rate"), jsonObject.getString("disc_calby")));
            // tax_amount arrives as a string, is parsed to a double and rounded to 4 places, then
            // shown with tax_rate in parentheses. For example, "12.345678" with rate "18" becomes
            // the prefix followed by "12.3457(18)".
            holder.taxGst.setText(String.format("%s%s(%s)", context.getResources().getString(R.string.rs_), round(Double.parseDouble( jsonObject.getString("tax_amount")),4), jsonObject.getString("tax_rate")));

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Rounds half up at the given number of decimal places. For precision 4, 2.71828 gives scale
     * 10000, then 27182.8, which rounds to 27183 and divides back to 2.7183. Because scale is an
     * int, this holds only up to precision 9.
     */
    public double round (double value, int precision) {
        int scale = (int) Math.pow(10, precision);
        return (double) Math.round(value * scale) / scale;
    }

    /**
     * Replaces the backing array and redraws all rows.
     */
    public void updateList(JSONArray items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemName;
        private TextView recQty;
        private TextView rate;
        private TextView disc;
        private TextView taxGst;
        private TextView total;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            recQty = itemView.findViewById(R.id.qty);
            rate = itemView.findViewById(R.id.rate);
            disc = itemView.findViewById(R.id.disc);
            taxGst = itemView.findViewById(R.id.tax_gst);
            total = itemView.findViewById(R.id.total);

        }
    }

}
