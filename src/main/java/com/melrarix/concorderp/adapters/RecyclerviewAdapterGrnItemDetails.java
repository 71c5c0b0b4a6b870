/*
 * Renders the item lines of a GRN from a JSON array passed in through updateList. Until then the
 * array is null and the list shows no rows. Each bind first blanks every text field and then fills
 * them one by one from named keys. The first missing key or bad number stops the fill, and the
 * fields after it stay blank. The tax amount goes through round to four decimal places before
 * display.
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

public class RecyclerviewAdapterGrnItemDetails extends RecyclerView.Adapter<RecyclerviewAdapterGrnItemDetails.MyViewHolder> {

    Context context;
    JSONArray items;

    public RecyclerviewAdapterGrnItemDetails(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same row layout as RecyclerviewAdapterGrnItemsSuccessfull. Every id the holder
        // looks up must exist in it, because the blanking in onBindViewHolder runs outside the
        // try.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grn_entry_successfull_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // Blanking first keeps a recycled holder from showing the previous row's text when a later
        // key is missing.
        holder.total.setText("");
        holder.itemName.setText("");
        holder.recQty.setText("");
        holder.rejQty.setText("");
        holder.rate.setText("");
        holder.disc.setText("");
        holder.taxGst.setText("");
        try {
            JSONObject itemObject = items.getJSONObject(position);
            // Each money field is prefixed with the rs_ string resource. Example: amount "150"
            // shows as that prefix followed by 150.
            holder.total.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), itemObject.getString("amount")));
            // Example: item_name "Bolt" with item_group_name "Hardware" shows as "Bolt
            // (Hardware)".
            holder.itemName.setText(String.format("%s (%s)", itemObject.getString("item_name"), itemObject.getString("item_group_name")));
            holder.recQty.setText(String.format("%s %s", itemObject.getString("pre_rec_qty"), itemObject.getString("short_name")));
            holder.rejQty.setText(itemObject.getString("rejected_qty"));
            holder.rate.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), itemObject.getString("rate")));
            // Here %% prints a literal percent sign. Example: "5", "2" and "flat" show as "5 /
            // 2(%)" on the first line and "flat" on the second.
            holder.disc.setText(String.format("%s / %s(%%)\n%s", itemObject.getString("disc_amount"), itemObject.getString("disc_rate"), itemObject.getString("disc_calby")));
            // A non-numeric tax_amount throws NumberFormatException. Fields set above keep their
            // new text and this one is left blank. Example: "12.345678" shows as 12.3457, and
            // "12" shows as 12.0.
            holder.taxGst.setText(String.format("%s%s\n(%s%%-%s", context.getResources().getString(R.string.rs_), String.valueOf(round(Double.parseDouble(itemObject.getString("tax_amount")), 4))
                    , itemObject.getString("tax_rate"), itemObject.getString("vat_calc_on") + ")"));

        } catch (Exception e) {
            // Any key or parse failure ends up here and is only printed, so binding never throws
            // out to RecyclerView.
            e.printStackTrace();
        }
    }

    /**
     * The array is replaced by reference, and every visible row is rebound.
     */
    public void updateList(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    /**
     * Scales by 10^decimalPlace, rounds with Math.round (halves go toward positive infinity), then
     * scales back. Example: round(2.71828, 2) gives 271.828, then 272, then 2.72. The int cast
     * clamps the power to 2147483647 once decimalPlace reaches 10.
     */
    public double round(double value, int decimalPlace) {
        double power_of_ten = (int) Math.pow(10.0D, decimalPlace);
        return Math.round(value * power_of_ten) / power_of_ten;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView itemName, recQty, rejQty, recWt, rate, disc, taxGst, total, item_group_name;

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
