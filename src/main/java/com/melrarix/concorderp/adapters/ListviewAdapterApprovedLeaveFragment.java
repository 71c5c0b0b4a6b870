/*
 * Lists leave entries as rows holding a leave name and a leave date, read from "leave_name" and
 * "leave_date". The date goes into the view with the amount id because the listview_row layout is
 * shared with the other approval lists.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListviewAdapterApprovedLeaveFragment extends BaseAdapter {
    Context context;
    ArrayList<JSONObject> items;
    public ListviewAdapterApprovedLeaveFragment(Context context, ArrayList<JSONObject> items){
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        // Reads the constructor's list directly, so that list must be non-null.
        return items.size();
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
        View rowView = LayoutInflater.from(context).inflate(R.layout.listview_row,parent,false);
        JSONObject jsonObject= items.get(position);
        MyViewHolder viewHolder = new MyViewHolder();

        viewHolder.itemNameView = rowView.findViewById(R.id.itemName);
        viewHolder.amountView = rowView.findViewById(R.id.amount);

        // If "leave_name" is missing, neither view is set; if only "leave_date" is missing, the
        // name still shows.
        try {
            viewHolder.itemNameView.setText(jsonObject.getString("leave_name"));
            viewHolder.amountView.setText(jsonObject.getString("leave_date"));
        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("",e,context);
            // Besides the server report, a short toast shows the exception and the full entry.
            Toast.makeText(context, e.toString()+" "+jsonObject, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return rowView;
    }

    class MyViewHolder{
        TextView itemNameView;
        TextView amountView;
    }
}
