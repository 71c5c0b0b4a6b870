/*
 * Lists GRN search results, one row per JSON object, showing the item name, the received and
 * rejected quantities, and the open order balance split into pending and excess. Quantities arrive
 * as strings and are parsed to doubles during binding. Bad JSON is reported to the server through
 * GeneralUtility, while unparsable numbers are only logged.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterGrnItemSearch extends RecyclerView.Adapter<RecyclerViewAdapterGrnItemSearch.MyViewHolder> {

    Context context;
    ArrayList<JSONObject> items;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemNameText, poQtyText, excessText, recText, rejText, pendText;

        public MyViewHolder(View view) {
            super(view);
            //bind the views with layout
            itemNameText = view.findViewById(R.id.item_name);
            poQtyText = view.findViewById(R.id.po_qty);
            excessText = view.findViewById(R.id.excess);
            recText = view.findViewById(R.id.rec);
            rejText = view.findViewById(R.id.rej);
            pendText = view.findViewById(R.id.pend);
        }
    }


    public RecyclerViewAdapterGrnItemSearch(Context context, ArrayList<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.recyclerview_grnitemsearch_row_layout, parent, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The tag holds the position as a string.
        holder.itemView.setTag(position + "");
        JSONObject item = items.get(holder.getAdapterPosition());

        try {

            // The quantities arrive as strings. Example: po_qty "100" and grn_actqty "30" give a
            // balance of 70.0. Text that is not numeric throws NumberFormatException, which is
            // caught below.
            double balance = Double.parseDouble(item.getString("po_qty")) - Double.parseDouble(item.getString("grn_actqty"));

            holder.poQtyText.setText(String.valueOf(balance));
            holder.itemNameText.setText(item.getString("item_name"));
            holder.rejText.setText(item.getString("rej_qty"));
            holder.recText.setText(item.getString("rec_qty"));

            // Subtracting the received quantity leaves what is still pending. Example: po_qty 100,
            // grn_actqty 30 and rec_qty 80 give 70 - 80 = -10, so pending shows "0" and excess
            // shows "10.0". With rec_qty 50 the balance is 20.0, shown as pending, and excess is
            // not written.
            balance = balance - Double.parseDouble(item.getString("rec_qty"));
            if (balance > 0) {
                holder.pendText.setText(String.valueOf(balance));
            } else {
                holder.pendText.setText("0");
                holder.excessText.setText(String.valueOf(0 - balance));
            }

        } catch (JSONException e) {
            // Reported with an empty first argument and this context before the stack trace is
            // logged.
            GeneralUtility.sendErrorReportToServer("", e, context);
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void updateList(ArrayList<JSONObject> list) {
        this.items = list;
            notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
