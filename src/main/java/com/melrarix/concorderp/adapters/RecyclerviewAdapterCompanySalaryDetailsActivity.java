/*
 * Shows one row per site salary record, each a JSONObject. A row holds this month's gross salary
 * and staff count, the previous month's figures from its pre_record array, the salary date, and a
 * pending-days count derived from that date. Tapping a row opens CompanyEmployeeSalaryDetails with
 * the site, company, month, year, totals and date as string extras. The list comes from the
 * constructor or from updateList, which redraws every row.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CompanyEmployeeSalaryDetails;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterCompanySalaryDetailsActivity extends RecyclerView.Adapter<RecyclerviewAdapterCompanySalaryDetailsActivity.MYViewHolder> {


    Context context;
    ArrayList<JSONObject> salaries;

    public RecyclerviewAdapterCompanySalaryDetailsActivity(Context context, ArrayList<JSONObject> salaries) {
        this.context = context;
        this.salaries = salaries;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the row layout's own layout_ attributes are not applied at inflation.
        View view = LayoutInflater.from(context).inflate(R.layout.company_salary_details_recycleview, null);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MYViewHolder holder, final int position) {

        final JSONObject obj = salaries.get(position);

        try {

            holder.companyName.setText(obj.getString("site_name"));
            String text = "<font color=#4cae50>"+context.getString(R.string.total_staff)+"  </font> <font color=#000000>" + obj.getString("tot_emp") + "</font>";
            holder.totalStaff.setText(Html.fromHtml(text));
            // sal_date must hold a date and a time separated by a space, and the date part is used
            // for display, for the day count and as an intent extra. Without a space, split("
            // ")[1] throws ArrayIndexOutOfBoundsException, which the JSONException handler below
            // does not catch.
            final String date = obj.getString("sal_date").split(" ")[0];
            String time = obj.getString("sal_date").split(" ")[1];

            String reversedDate = DateReverse.reverseDateyyyytodd(date);
            holder.thisMonth.setText(obj.getString("monthName")+" Salary");
            holder.dateTime.setText(reversedDate);
            // The day count returned for the date part is shown as the pending figure.
            long daysBetweenDates = GeneralUtility.getDaysBetweenDates(date);
            holder.pendingDays.setText(context.getString(R.string.pending)+" "+daysBetweenDates+" days");

            // Each entry overwrites lastSalary and lastMonthStaff, so only the last entry's values
            // remain. An empty array leaves both views with their layout values.
            JSONArray jsonArray = obj.getJSONArray("pre_record");
            for (int a = 0; a < jsonArray.length(); a++){
                JSONObject obj1 = jsonArray.getJSONObject(a);
                // DecimalFormat("0") prints no fraction digits and rounds half-even, so "1234.5"
                // becomes "1234" and "1235.5" becomes "1236". A gross_salary that is not a number
                // makes parseDouble throw NumberFormatException, which falls outside the
                // JSONException handler.
                DecimalFormat numberFormat = new DecimalFormat("0");
                String myFormattedNumber = numberFormat.format(Double.parseDouble(obj1.getString("gross_salary")));
                holder.lastSalary.setText(context.getString(R.string.rs_)+" "+myFormattedNumber);
                String text1 = "<font color=#EC0047>"+context.getString(R.string.last_month_staff)+"  </font> <font color=#000000>" + obj1.getString("tot_emp") + "</font>";
                holder.lastMonthStaff.setText(Html.fromHtml(text1));
            }

            DecimalFormat numberFormat1 = new DecimalFormat("0");
            String myFormattedNumber1 = numberFormat1.format(Double.parseDouble(obj.getString("gross_salary")));
            holder.thisSalary.setText(context.getString(R.string.rs_)+" "+myFormattedNumber1);
            // The click handler reads from obj and from the final date captured at bind time.
            holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CompanyEmployeeSalaryDetails.class);
                    try {
                        // The extra keys differ from the JSON keys: site_id goes under
                        // employee_department_id and site_name under department_name. All values
                        // are passed as strings.
                        intent.putExtra("employee_department_id", obj.getString("site_id"));
                        intent.putExtra("department_name", obj.getString("site_name"));
                        intent.putExtra("company_id", obj.getString("company_id"));
                        intent.putExtra("sal_monthid", obj.getString("sal_monthid"));
                        intent.putExtra("sal_yearid", obj.getString("sal_yearid"));
                        intent.putExtra("gross_salary", obj.getString("gross_salary"));
                        intent.putExtra("tot_emp", obj.getString("tot_emp"));
                        intent.putExtra("date", date);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // Any failure while reading a field or starting the activity is shown as a
                        // toast and logged, and no screen opens.
                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                        GeneralUtility.log(e.toString());
                    }

                }
            });

        } catch (JSONException e) {
            // A JSON error is reported, shown and logged, and the fields set before the failing
            // key keep their values.
            GeneralUtility.sendErrorReportToServer("", e, context);
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            GeneralUtility.log(e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return salaries.size();
    }


    public void updateList(ArrayList<JSONObject> list) {
        this.salaries = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so holders are never shared between positions.
        return position;
    }

    /**
     * Holds the row's views, found once when the holder is created.
     */
    class MYViewHolder extends RecyclerView.ViewHolder {

        TextView companyName;

        CardView cardView;

        TextView dateTime;
        TextView thisMonth;
        TextView pendingDays;

        TextView thisSalary;
        TextView lastSalary;

        TextView totalStaff;
        TextView lastMonthStaff;

        MaterialRippleLayout rippleLayout;


        public MYViewHolder(View itemView) {
            super(itemView);

            companyName = (TextView) itemView.findViewById(R.id.company_name);

            cardView = (CardView) itemView.findViewById(R.id.cardView);

            dateTime = (TextView) itemView.findViewById(R.id.dateTime);

            thisMonth = (TextView) itemView.findViewById(R.id.this_month);

            pendingDays = (TextView) itemView.findViewById(R.id.pendingDays);

            thisSalary = (TextView) itemView.findViewById(R.id.this_salary);

            lastSalary = (TextView) itemView.findViewById(R.id.last_salary);

            totalStaff = (TextView) itemView.findViewById(R.id.total_staff);
            lastMonthStaff = (TextView) itemView.findViewById(R.id.last_month_staff);

            rippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.ripple);

        }
    }
}
