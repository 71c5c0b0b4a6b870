/*
 * Renders each JSON entry as a row with an account name and an approved amount, read from
 * "acc_name" and "app_amt". A row is built fresh for every position from the list given to the
 * constructor.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListviewAdapterApprovedFragment extends BaseAdapter {
    Context context;
    ArrayList<JSONObject> items;
    public ListviewAdapterApprovedFragment(Context context, ArrayList<JSONObject> items){
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        // The constructor's list is read directly, so it must be non-null when the list view asks
        // for its size.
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


        // The keys are read in order: if "acc_name" is missing neither text is set, and if only
        // "app_amt" is missing the name shows while the amount keeps its layout text.
        try {
            viewHolder.itemNameView.setText(jsonObject.getString("acc_name"));
            viewHolder.amountView.setText(jsonObject.getString("app_amt"));
        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("",e,context);
            e.printStackTrace();
        }
        return rowView;
    }

    class MyViewHolder{
        TextView itemNameView;
        TextView amountView;
    }
}
