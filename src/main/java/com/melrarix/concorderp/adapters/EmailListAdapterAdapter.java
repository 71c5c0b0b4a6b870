/*
 * Feeds an AdapterView such as a ListView with employee email rows from a JSONArray fixed at
 * construction. Each row is a checkbox labelled with the email and the name, plus a text view
 * holding the employee id. Row views store their holder in the view tag, so inflation and
 * findViewById run once per row view rather than once per bind. JSON read failures are printed and
 * reported through GeneralUtility.sendErrorReportToServer; in getView they are also shown as a
 * toast.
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
import com.melrarix.concorderp.custom_views.CustomCheckbox;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailListAdapterAdapter extends BaseAdapter {
    JSONArray items;
    Context context;
    public EmailListAdapterAdapter(Context context, JSONArray emails) {
        this.items=emails;
        this.context=context;
    }

    @Override
    public int getCount() {
        // The constructor's array is read directly with no null check, so it must be non-null
        // before the list asks for its count.
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            return items.getJSONObject(position);
        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("",e,context);
            e.printStackTrace();
        }
        // Reached after a failed read, for example a position past the end of the array.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView==null){
            // Inflated with no parent, so layout parameters declared on the row's root element are
            // not applied.
            convertView=LayoutInflater.from(context).inflate(R.layout.sendsmsemail_recyclerview_layout,null);
            holder=new ViewHolder();
            holder.checkbox=convertView.findViewById(R.id.checkbox);
            holder.employeeId=convertView.findViewById(R.id.id);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        try {
            JSONObject currentElement=items.getJSONObject(position);
            holder.checkbox.setText(currentElement.getString("email_id")+"|Name: "+currentElement.getString("employee_name"));
           holder.employeeId.setText(currentElement.getString("employee_id"));

        } catch (JSONException e) {
            // After a failure, a recycled row keeps the texts of the item it showed before.
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            GeneralUtility.sendErrorReportToServer("",e,context);
            e.printStackTrace();
        }

        return convertView;
    }

    private static class ViewHolder{
        CustomCheckbox checkbox;
        TextView employeeId;
    }
}
