/*
 * Shows material requests as rows of item name, quantity with unit and a coloured status. getView
 * picks the quantity and status text from whichever keys the entry has, then getStatusColor
 * colours the status from that displayed text, so codes mapped by getStatus and free-text statuses
 * share one colouring rule. updateList swaps the list without redrawing it.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MRConfirmListviewAdapter extends BaseAdapter {
    Context context;
    ArrayList<JSONObject> items;
    public MRConfirmListviewAdapter(Context context,ArrayList<JSONObject> items){
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items!=null?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.rv_mat_req_confirm_new,parent,false);
        JSONObject jsonObject= items.get(position);
        MyViewHolder viewHolder = new MyViewHolder();

        viewHolder.itemNameView = rowView.findViewById(R.id.item_name);
        viewHolder.sanctionQtyView = rowView.findViewById(R.id.sanction_qty);
        viewHolder.statusView = rowView.findViewById(R.id.status);


        try {
            //1 item Name

            viewHolder.itemNameView.setText(jsonObject.getString("item_name"));
            // An edited quantity takes priority over the requested one; either is followed by a
            // space and "short_name", so "5" and "kg" give "5 kg".
            if(jsonObject.has("sanction_qty_changed")){
                viewHolder.sanctionQtyView.setText(jsonObject.getString("sanction_qty_changed") + " "+jsonObject.getString("short_name"));
            }else{
                viewHolder.sanctionQtyView.setText(jsonObject.getString("mat_req_qty") + " "+jsonObject.getString("short_name"));
            }

            // A "status" code goes through getStatus; otherwise "sanction_status" is shown exactly
            // as it comes.
            if(jsonObject.has("status")){
                viewHolder.statusView.setText(getStatus(jsonObject.getString("status")));
            }else{
                viewHolder.statusView.setText(jsonObject.getString("sanction_status"));
            }

            // The colour is chosen from the text now in the view rather than from a key, so both
            // status sources are covered. A result of 0 means no match, and the layout's text
            // colour stays.
            int statusColor = getStatusColor(viewHolder.statusView.getText().toString());
            if(statusColor != 0){
                viewHolder.statusView.setTextColor(statusColor);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rowView;
    }

    /**
     * Maps "0", "1" and "2" to Pending, Approve and Reject; any other code gives an empty label,
     * which then gets no colour.
     */
    private String getStatus(String status) {
        switch (status){
            case "0":
                return "Pending";
            case "1":
                return "Approve";
            case "2":
                return "Reject";
        }
        return "";
    }
    /**
     * Matches case-insensitively in the order approve, pending, reject, so "Approved" contains
     * "approve" and turns green.
     */
    private int getStatusColor(String statusText){
        if(statusText.toLowerCase().contains("approve")){
            return context.getResources().getColor(R.color.green);
        }
        if(statusText.toLowerCase().contains("pending")){
            return context.getResources().getColor(R.color.yellowdark);
        }
        if(statusText.toLowerCase().contains("reject")){
            return context.getResources().getColor(R.color.colorPrimaryDark);
        }
        return 0;
    }
    public void updateList(ArrayList<JSONObject> data) {
        this.items = data;
    }


    class MyViewHolder{
        TextView itemNameView;
        TextView sanctionQtyView;
        TextView statusView;
    }
}
