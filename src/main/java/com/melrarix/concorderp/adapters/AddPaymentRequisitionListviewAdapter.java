/*
 * Shows a ListView of employees with one row per JSONObject: the employee_id goes in a text view
 * and the employee_name becomes the label of a radio button. Rows are recycled through a
 * ViewHolder kept in each view's tag. If an object lacks either key, the failure is reported to
 * the server and shown as a toast, and the row is still returned, so the list itself does not
 * fail.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPaymentRequisitionListviewAdapter extends BaseAdapter {

    /**
     * Caches a row's two child views so that recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView employeeId;
        AppCompatRadioButton radioButton;

    }

    Context context;
    ArrayList<JSONObject> items;



    public AddPaymentRequisitionListviewAdapter(Context context, ArrayList<JSONObject> items) {
        this.items =  items;
        this.context = context;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when the list has no view to recycle; otherwise the holder stored
        // in the tag is reused, which works because every row passed back here was built by this
        // method.
        if (view==null) {
            view = LayoutInflater.from(context).inflate(R.layout.single_selection_layout_listview, null);
            holder = new ViewHolder();

            holder.employeeId = (TextView) view.findViewById(R.id.id);
            holder.radioButton = (AppCompatRadioButton) view.findViewById(R.id.name);



            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        try {
            JSONObject object = items.get(position);
            // getString throws JSONException when the key is absent, so if employee_name is
            // missing the id set here stays and the radio label keeps whatever the recycled row
            // last showed.
            holder.employeeId.setText(object.getString("employee_id"));
            holder.radioButton.setText(object.getString("employee_name"));

        } catch (JSONException e) {

            // The error goes to the server, to a toast and to the log, and the view is returned
            // all the same.
            GeneralUtility.sendErrorReportToServer("", e, context);
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }



        return view;
    }

}
