/*
 * Shows a list of JSON entries as single text rows, one per entry, labelled with the entry's
 * "name" and given a call icon when it has a non-blank "contact". The rows read the items field,
 * which updateList swaps out.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.TextUtils;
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

public class LevelNamesListviewAdapter extends BaseAdapter {
    Context context;
    ArrayList<JSONObject> items;
    public LevelNamesListviewAdapter(Context context,ArrayList<JSONObject> items){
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
        // A fresh row is inflated on every call, so a row never carries a call icon left over from
        // another entry and needs no branch that removes it.
        View rowView = LayoutInflater.from(context).inflate(R.layout.pending_level_names_layout,parent,false);
        JSONObject jsonObject= items.get(position);
        MyViewHolder viewHolder = new MyViewHolder();

        viewHolder.nameView = rowView.findViewById(R.id.text1);


        try {
            viewHolder.nameView.setText(jsonObject.getString("name"));
            // The contact is trimmed before the emptiness test, so a value of only spaces gets no
            // icon while "123" gets one.
            if(jsonObject.has("contact") && jsonObject.getString("contact") != null &&
                    !TextUtils.isEmpty(jsonObject.getString("contact").trim())){
                //Show a call icon at the end of the name when a contact is present
                viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_call_black_24dp,0);
            }

        } catch (JSONException e) {
            // A missing "name" throws before any text is set, so the row keeps its layout text;
            // the error is reported with an empty message.
            GeneralUtility.sendErrorReportToServer("",e,context);
            e.printStackTrace();
        }
        return rowView;
    }

    /**
     * Only replaces the reference; the list redraws after the caller calls notifyDataSetChanged.
     */
    public void updateList(ArrayList<JSONObject> data) {
        this.items = data;
    }

    class MyViewHolder{
        TextView nameView;
    }
}
