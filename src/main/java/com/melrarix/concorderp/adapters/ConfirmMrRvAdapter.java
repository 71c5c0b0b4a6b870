/*
 * Lists material request items for confirmation, and each row shows the item name, a quantity with
 * its unit short name, and a coloured status. The quantity is sanction_qty_changed when the item
 * has that key and mat_req_qty otherwise. The status is a "status" code mapped to a word when that
 * key is present, and the raw sanction_status text otherwise.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmMrRvAdapter extends RecyclerView.Adapter<ConfirmMrRvAdapter.MyViewHolder> {

    Context context;
    /**
     * Null until updateList is first called, and getItemCount reports zero in the meantime.
     */
    ArrayList<JSONObject> items;

    public ConfirmMrRvAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_mat_req_confirm_new, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        JSONObject item = items.get(position);

        try {
            holder.itemName.setText(item.getString("item_name"));

            // An edited quantity wins: with mat_req_qty "10", sanction_qty_changed "8" and
            // short_name "kg" the row shows "8 kg".
            if(item.has("sanction_qty_changed"))

                holder.sanctionQty.setText(item.getString("sanction_qty_changed") + " " + item.getString("short_name"));
            else
            holder.sanctionQty.setText(item.getString("mat_req_qty") + " " + item.getString("short_name"));

            // A "status" key overrides the stored sanction_status text, and its code goes through
            // getStatus, so "2" shows "Reject".
            if(item.has("status"))
                holder.status.setText(getStatus(item.getString("status")));
            else
                holder.status.setText(item.getString("sanction_status"));
            // The colour comes from the displayed text, so both paths are coloured alike. Text
            // with none of the known words keeps the layout's colour.
            int statusColor = getStatusColor(holder.status.getText().toString());
            holder.status.setTextColor(statusColor != 0 ? statusColor : holder.statusTextColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items!=null?items.size():0;
    }

    public void updateList(ArrayList<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView status, itemName, sanctionQty;
        /**
         * Read once at creation, before any bind recolours the view, so it holds the layout's own
         * colour and can restore rows whose text matches no status word.
         */
        int statusTextColor;

        public MyViewHolder(View view) {
            super(view);

            itemName = view.findViewById(R.id.item_name);
            sanctionQty = view.findViewById(R.id.sanction_qty);
            status = view.findViewById(R.id.status);
            statusTextColor = status.getCurrentTextColor();

        }
    }

    /**
     * Codes other than "0", "1" and "2" give an empty string, which getStatusColor turns into no
     * colour.
     */
    private String getStatus(String code) {
        switch (code) {
            case "0":
                return "Pending";

            case "1":
                return "Approve";

            case "2":
                return "Reject";

            default:
                return "";
        }
    }

    /**
     * Matching is case-insensitive and by substring, so "Approved" matches "approve". Text with
     * none of the three words gets 0, which as an ARGB colour is fully transparent, so it is not
     * applied.
     */
    private int getStatusColor(String text) {

        // The checks run in order, so text holding more than one word takes the first match:
        // "Pending reject" gets the pending colour and not the reject one.
        if (text.toLowerCase().contains("approve"))
            return context.getResources().getColor(R.color.green);
        else
        if (text.toLowerCase().contains("pending"))
            return context.getResources().getColor(R.color.yellowdark);
        else
        if (text.toLowerCase().contains("reject"))
            return context.getResources().getColor(R.color.colorPrimaryDark);
        else
            return 0;
    }
}
