/*
 * Shows the item lines of an indent as cards with item name, received quantity and weight with
 * units, rate, discount, tax and total. Each row is a JSONObject. The caller installs the list
 * with updateList, which triggers a full rebind. onBindViewHolder reads the row's keys into the
 * card. The edit button on a card passes that row's object and position to the optional
 * OnItemClicked listener.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Starts with no list, so nothing is shown until updateList is called.
 */
public class RecyclerviewAdapterIndentToPOItemMannual extends RecyclerView.Adapter<RecyclerviewAdapterIndentToPOItemMannual.MyViewHolder> {

   ArrayList<JSONObject> items;
    Context context;
    OnItemClicked listener;

   /**
    * The listener is optional and is only called from a card's edit button.
    */
   public void setOnItemClicked(OnItemClicked listener) {
        this.listener = listener;
    }

    public RecyclerviewAdapterIndentToPOItemMannual(Context context){
        this.context = context;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's own context rather than the stored one, so the stored context
        // is only used for string resources.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.indent_to_po_item_rv_layout,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The fields are cleared before the try so a recycled holder never keeps the previous
        // row's text when this row's bind stops part way.
        JSONObject object = items.get(position);
        // Every key read here must be present. The first missing key or non-numeric value aborts
        // the rest of the bind, so later fields stay blank.
        holder.itemName.setText("");
        holder.recQty.setText("");
        holder.recWt.setText("");
        holder.rate.setText("");
        holder.disc.setText("");
        holder.taxGst.setText("");
        holder.total.setText("");
        try {
            // With a group the name reads as item and group, for example "Cement (Bags)"; without
            // the key only item_name is shown.
            if(object.has("item_group_name")){
                holder.itemName.setText(object.getString("item_name")+" ("+object.getString("item_group_name")+")");
            }else{
                holder.itemName.setText(object.getString("item_name"));
            }
           holder.recQty.setText(object.getString("rec_qty")+" "+object.getString("rec_qty_unit_name"));
            holder.recWt.setText(object.getString("rec_wt")+" "+ object.getString("rec_wt_unit_name"));
            holder.rate.setText(context.getResources().getString(R.string.rs_)+object.getString("unit_rate"));
            holder.disc.setText(object.getString("dis_amount")+"("+object.getString("dis_rate")+"%-"+object.getString("dis_cal_by")+")");
            // tax_amount is parsed and rounded to four places, for example "12.345678" becomes
            // 12.3457, then tax_per and tax_cal_by are added in brackets.
            holder.taxGst.setText(context.getResources().getString(R.string.rs_)+String.valueOf(round(Double.parseDouble(object.getString("tax_amount")),4))+"("+object.getString("tax_per")+"%-"+object.getString("tax_cal_by")+")");
            // Only the literal texts "null" or "0" (any case) fall back to quantity times rate,
            // for example 5 × 20.5 gives 102.5; a value such as "0.00" is shown as stored.
            if( object.getString("total_taxable_amount").equalsIgnoreCase("null") | object.getString("total_taxable_amount").equalsIgnoreCase("0")){
                holder.total.setText(context.getResources().getString(R.string.rs_)+String.valueOf(Double.parseDouble(object.getString("rec_qty"))*Double.parseDouble(object.getString("unit_rate"))));
            }else {
                holder.total.setText(context.getResources().getString(R.string.rs_) + object.getString("total_taxable_amount"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateList( ArrayList<JSONObject> items){
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // items stays null until updateList runs, and a zero count keeps onBindViewHolder from
        // reading it.
        return  items!=null?items.size():0;
    }

    public interface OnItemClicked {
        void onClick(JSONObject item, int position);
    }
    class MyViewHolder extends RecyclerView.ViewHolder {


        private TextView edit;
        private TextView itemName,recQty,recWt,rejQty,rate,disc,taxGst,total;
        LinearLayout clickLayout;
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
            clickLayout=itemView.findViewById(R.id.click_linear);
            edit = itemView.findViewById(R.id.edit);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while the holder is being removed or
                    // the data has changed without a new layout; returning early avoids reading
                    // items at -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    if (listener != null) {

                            listener.onClick(items.get(position), position);
                        }

                }
            });

        }




    }
    /**
     * Rounds half up by scaling, rounding to a long and scaling back, for example round(2.34567,
     * 2) gives 234.567, then 235, then 2.35.
     */
    public double round(double value, int places) {
        double factor = (int) Math.pow(10, places);
        return Math.round(value * factor) / factor;
    }
}
