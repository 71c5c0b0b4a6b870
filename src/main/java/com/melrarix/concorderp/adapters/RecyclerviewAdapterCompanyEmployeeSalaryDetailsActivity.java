/*
 * Binds a list of employee salary records, each a JSONObject, into rows that show name,
 * designation, code, salary, net salary and attendance counts. The host passes the list to the
 * constructor and can later replace it with updateList or drop one row with removeItem. Both
 * methods notify the RecyclerView, so the visible rows follow the list. Every field is read with
 * getString, so each record must carry all the keys that onBindViewHolder uses.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterCompanyEmployeeSalaryDetailsActivity extends RecyclerView.Adapter<RecyclerviewAdapterCompanyEmployeeSalaryDetailsActivity.MYViewHolder> {


    /**
     * Used to inflate rows, read the string resources for labels and show toasts when a record
     * cannot be read.
     */
    Context context;
    ArrayList<JSONObject> employees;

    public RecyclerviewAdapterCompanyEmployeeSalaryDetailsActivity(Context context, ArrayList<JSONObject> employees) {
        this.context = context;
        this.employees = employees;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the row layout's own layout_ attributes are not applied at inflation.
        View view = LayoutInflater.from(context).inflate(R.layout.company_employee_salary_details_recycleview, null);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MYViewHolder holder, final int position) {

        final JSONObject obj = employees.get(position);

        try {

            // Fields are filled in order, and a missing key throws at that point, so the fields
            // before it are set and the ones after it keep their layout values. For example,
            // without "net_salary" the attendance and paid-days views are never filled.
            holder.employeeName.setText(obj.getString("employee_title") + ". " + obj.getString("employee_name") );
            holder.designation.setText(obj.getString("designation_name"));
            // The label and the value get separate font colors, and Html.fromHtml turns the markup
            // into styled text.
            String text = "<font color=#888888>Emp. Code: </font> <font color=#444444>" + obj.getString("employee_code") + "</font>";
            holder.employeeCode.setText(Html.fromHtml(text));
            holder.empSalary.setText(context.getString(R.string.rs_)+" "+ obj.getString("emp_sal"));
            holder.netSalary.setText(context.getString(R.string.rs_)+" "+ obj.getString("net_salary"));

            String text1 = "<font color=#444444>"+context.getString(R.string.total_wd)+"  </font> <font color=#000000>" + obj.getString("att_WD") + "</font>";
            holder.attendanceWd.setText(Html.fromHtml(text1));

            String text2 = "<font color=#4cae50>P.D.  </font> <font color=#000000>" + obj.getString("att_P") + "</font>";
            holder.attendancePresent.setText(Html.fromHtml(text2));

            String text3 = "<font color=#EC0047>L.D.  </font> <font color=#000000>" + obj.getString("att_L") + "</font>";
            holder.attendanceLate.setText(Html.fromHtml(text3));

            String text4 = "<font color=#EC0047>"+context.getString(R.string.paid_days)+"   </font> <font color=#000000>" + obj.getString("att_PD") + "</font>";
            holder.paidDays.setText(Html.fromHtml(text4));

            holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } catch (JSONException e) {
            // The JSON error is reported, shown as a toast and logged, and the row stays partly
            // bound.
            GeneralUtility.sendErrorReportToServer("", e, context);
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            GeneralUtility.log(e.toString());
            e.printStackTrace();
        }

    }

    public void updateList(ArrayList<JSONObject> employees) {
        this.employees = employees;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so after removeItem every row that follows takes a new id.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder created for one
        // position is never rebound to another.
        return position;
    }

    /**
     * position must be in 0..size-1, or remove throws IndexOutOfBoundsException. Rows after it are
     * rebound because their view type and id are their position. Returns the removed row.
     */
    public JSONObject removeItem(int position) {
        JSONObject row = employees.remove(position);
        notifyItemRemoved(position);
        // With five rows, removing position 1 leaves four, so the range starts at 1 and covers 3
        // rows: the former positions 2 to 4.
        notifyItemRangeChanged(position, employees.size() - position);
        GeneralUtility.log(employees.size()+" Size");
        return row;
    }


    /**
     * Looks up each child view once, when the holder is created, so binding only sets text.
     */
    class MYViewHolder extends RecyclerView.ViewHolder {

        TextView employeeName;
        TextView designation;
        TextView employeeCode;
        TextView empSalary;
        TextView netSalary;
        TextView attendanceWd;
        TextView attendancePresent;
        TextView attendanceLate;
        ImageView clockImage;
        TextView paidDays;
        MaterialRippleLayout rippleLayout;

        public MYViewHolder(View itemView) {
            super(itemView);
            employeeName = (TextView) itemView.findViewById(R.id.employee_name);
            rippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.cardView);
            designation = (TextView) itemView.findViewById(R.id.designation_name);
            employeeCode = (TextView) itemView.findViewById(R.id.employee_code);
            empSalary = (TextView) itemView.findViewById(R.id.emp_sal);
            netSalary = (TextView) itemView.findViewById(R.id.gross_salary);
            attendanceWd = (TextView) itemView.findViewById(R.id.att_WD);
            attendancePresent = (TextView) itemView.findViewById(R.id.att_P);
            attendanceLate = (TextView) itemView.findViewById(R.id.att_L);
            paidDays = (TextView) itemView.findViewById(R.id.att_PD);
            clockImage = (ImageView) itemView.findViewById(R.id.clockImage);
        }
    }
}
