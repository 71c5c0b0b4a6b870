/*
 * Shows the item lines of a completed GRN entry from a list of JSON objects supplied through
 * updateList. It reuses the same row layout as RecyclerviewAdapterGrnItemDetails but reads
 * different key names. Each bind blanks every text field, then fills them in order inside one try.
 * The tax amount is parsed and rounded to four places before display.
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

public class RecyclerviewAdapterGrnItemsSuccessfull extends RecyclerView.Adapter<RecyclerviewAdapterGrnItemsSuccessfull.MyViewHolder> {

    Context context;
    ArrayList<JSONObject> items;

    public RecyclerviewAdapterGrnItemsSuccessfull(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grn_entry_successfull_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // Read before the blanking and outside the try. It is reached only when the list is
        // non-null, since a null list counts as zero rows.
        JSONObject item = items.get(position);
        // Blanking stops a recycled holder from keeping the previous row's text in fields that a
        // failing key leaves unset.
        holder.total.setText("");
        holder.itemName.setText("");
        holder.recQty.setText("");
        holder.rejQty.setText("");
        holder.rate.setText("");
        holder.disc.setText("");
        holder.taxGst.setText("");
        try {
            holder.total.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), item.getString("total_taxable_amount")));
            holder.itemName.setText(String.format("%s (%s)", item.getString("item_name"), item.getString("item_group_name")));
            // Example: pre_rec_qty "4" and rec_qty_unit_name "box" show as "4 box".
            holder.recQty.setText(String.format("%s %s", item.getString("pre_rec_qty"), item.getString("rec_qty_unit_name")));
            holder.rejQty.setText(item.getString("rej_qty"));
            holder.rate.setText(String.format("%s%s", context.getResources().getString(R.string.rs_), item.getString("unit_rate")));
            // Example: dis_amount "10", dis_rate "5" and dis_cal_by "rate" show as "10 / 5(%)" on
            // the first line and "rate" on the second.
            holder.disc.setText(String.format("%s / %s(%%)\n%s", item.getString("dis_amount"), item.getString("dis_rate"), item.getString("dis_cal_by")));
            // The closing parenthesis is joined onto tax_cal_by, and the opening one follows the
            // newline. Example: tax_amount "7", tax_per "18" and tax_cal_by "x" give the prefix
            // and "7.0", then "(18%-x)" on the next line.
            holder.taxGst.setText(String.format("%s%s\n(%s%%-%s", context.getResources().getString(R.string.rs_), String.valueOf(round(Double.parseDouble(item.getString("tax_amount")), 4))
                    , item.getString("tax_per"), item.getString("tax_cal_by") + ")"));

        } catch (Exception e) {
            // Any missing key ends binding at that field; later fields are left blank.
            e.printStackTrace();
        }
    }

    /**
     * The list is stored by reference and all rows are rebound.
     */
    public void updateList(ArrayList<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Example: round(1.23455, 4) gives 12345.5 in floating point, or just under it, so the result
     * is 1.2346 or 1.2345 depending on the binary value.
     */
    public double round(double value, int decimalPlace) {
        double power_of_ten = (int) Math.pow(10.0D, decimalPlace);
        return Math.round(value * power_of_ten) / power_of_ten;
    }

    /**
     * The holder's view ids must all exist in the shared layout. A null view would make the
     * blanking calls throw outside the try.
     */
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
