/*
 * Renders an employee's assignment history, one row per JSONObject, showing the date interval,
 * shift, company, site, department and designation. Rows come only from updateList; before that
 * call, or after null is passed, the list is empty. Dates arrive as "yyyy-MM-dd HH:mm:ss" text and
 * are shown as "dd.MM.yyyy".
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeBranchHistoryRecyclerviewAdapter extends RecyclerView.Adapter<EmployeeBranchHistoryRecyclerviewAdapter.MyViewHolder> {
    JSONArray items;

    /**
     * Both formatters are shared by every bind. SimpleDateFormat keeps mutable state, so they are
     * suited to use on one thread, here the UI thread that binds rows.
     */
    public SimpleDateFormat server_date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public SimpleDateFormat ui_date_format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.employee_branch_history_rv_layout, parent, false));
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView interval, shiftType, companyName, siteName, department, designation;

        public MyViewHolder(View itemView) {
            super(itemView);
            interval = itemView.findViewById(R.id.interval);
            shiftType = itemView.findViewById(R.id.shift_type);
            companyName = itemView.findViewById(R.id.company_name);
            siteName = itemView.findViewById(R.id.site_name);
            department = itemView.findViewById(R.id.department);
            designation = itemView.findViewById(R.id.designation);

        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            JSONObject jsonObject = items.getJSONObject(position);
            // Both dates are parsed with the server pattern and reformatted; for example
            // "YYYY-03-05 08:00:00" becomes "05.03.YYYY". A to_date whose text begins with "2038"
            // is shown as "Till End" without being parsed. The interval is set first, so a missing
            // key or an unparseable date aborts the rest of the bind, and the other five fields
            // keep the previous row's text.
            holder.interval.setText(String.format("%s to %s",
                    ui_date_format.format(server_date_format.parse(jsonObject.getString("from_date"))),
                    jsonObject.getString("to_date").startsWith("2038") ? "Till End" : ui_date_format.format(server_date_format.parse(jsonObject.getString("to_date")))));
            holder.shiftType.setText(jsonObject.getString("shift_name"));
            holder.companyName.setText(jsonObject.getString("company_name"));
            holder.siteName.setText(jsonObject.getString("site_name"));
            holder.department.setText(jsonObject.getString("department_name"));
            holder.designation.setText(jsonObject.getString("designation"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void updateList(JSONArray list) {
        // Keeps the given array reference and rebinds every row.
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }


}
