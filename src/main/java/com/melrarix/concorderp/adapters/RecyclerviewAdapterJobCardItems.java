/*
 * Lists job card line items held as JSON objects: item name, quantity, rate, discount breakdown,
 * tax amount with tax rate, and subtotal. Items arrive only through updateList, and until then
 * getItemCount reports zero, so binding is never requested. Each bind first blanks every field and
 * then fills them in order inside one try block. A failure at any field stops the filling there
 * and leaves the later fields blank. round gives the tax amount four decimal places.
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

public class RecyclerviewAdapterJobCardItems extends RecyclerView.Adapter<RecyclerviewAdapterJobCardItems.MyViewHolder> {

    Context context;
    ArrayList<JSONObject> items;
    ClickListener clickListener;

    public RecyclerviewAdapterJobCardItems(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerviewAdapterJobCardItems.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new RecyclerviewAdapterJobCardItems.MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.jobcard_item_rv_layout, viewGroup, false));
    }

    public void setEventListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerviewAdapterJobCardItems.MyViewHolder myViewHolder, int i) {
        // This runs outside the try, but it is only reached for positions below getItemCount, so
        // items is not null here.
        JSONObject jsonObject = items.get(i);
        // Holders are recycled. Blanking first means that when a row's JSON fails partway, the
        // later fields show nothing instead of the previous row's values.
        myViewHolder.itemName.setText("");
        myViewHolder.recQty.setText("");
        myViewHolder.rate.setText("");
        myViewHolder.disc.setText("");
        myViewHolder.taxGst.setText("");
        myViewHolder.total.setText("");
        try {
            myViewHolder.itemName.setText(jsonObject.getString("cmbitem_name_str"));
            myViewHolder.recQty.setText(jsonObject.getString("txtqty"));
            // The rate is prefixed with the rs_ string resource, with no separator.
            myViewHolder.rate.setText(context.getResources().getString(R.string.rs_)+jsonObject.getString("txtrate"));
            // The discount shows its amount, then the percentage and disc_calby value in
            // parentheses, e.g. "50(5%-x)" for disc_amt 50, disc_perc 5 and disc_calby x.
            myViewHolder.disc.setText(jsonObject.getString("disc_amt")+"("+jsonObject.getString("disc_perc")+"%-"+jsonObject.getString("disc_calby")+")");
            // tax_amount must be a numeric string. Otherwise parseDouble throws, and the total
            // below stays blank.
            myViewHolder.taxGst.setText(context.getResources().getString(R.string.rs_)+String.valueOf(round(Double.parseDouble(jsonObject.getString("tax_amount")),4))+"("+jsonObject.getString("tax_rate")+")");
            myViewHolder.total.setText(context.getResources().getString(R.string.rs_)+jsonObject.getString("txtsubtotal"));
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

    interface ClickListener{
        void edit(JSONObject jsonObject);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView edit;
        private com.koonat.easyfont.TextView itemName;
        private com.koonat.easyfont.TextView recQty;
        private com.koonat.easyfont.TextView rate;
        private com.koonat.easyfont.TextView disc;
        private com.koonat.easyfont.TextView taxGst;
        private com.koonat.easyfont.TextView total;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            itemName = (TextView)itemView.findViewById(R.id.item_name);
            recQty = (TextView)itemView.findViewById(R.id.rec_qty);
            rate = (TextView)itemView.findViewById(R.id.rate);
            disc = (TextView)itemView.findViewById(R.id.disc);
            taxGst = (TextView)itemView.findViewById(R.id.tax_gst);
            total = (TextView)itemView.findViewById(R.id.total);
        }
    }

    /**
     * Scales by 10^places, rounds half up to a whole number with Math.round, then divides back.
     * For round(2.345678, 4), the factor is 10000, 23456.78 rounds to 23457, and the result is
     * 2.3457. The int cast only holds the power exactly for places up to 9.
     */
    public double round(double value, int places) {
        double factor = (int) Math.pow(10.0, places);
        return Math.round(value * factor) / factor;
    }
}
