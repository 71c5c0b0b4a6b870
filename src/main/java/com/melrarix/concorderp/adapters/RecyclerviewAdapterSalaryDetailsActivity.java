/*
 * Shows company salary batches as cards and opens CompanySalaryDetails for the tapped company.
 * Binding shows the company, this month's staff count and gross salary, and a day-first date with
 * its pending day count. It also shows the previous month's gross salary and staff count taken
 * from the pre_record array. A JSONException during binding is reported through GeneralUtility,
 * toasted and logged, and the tap handler catches its own failures separately.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.melrarix.concorderp.activities.CompanySalaryDetails;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterSalaryDetailsActivity extends RecyclerView.Adapter<RecyclerviewAdapterSalaryDetailsActivity.MYViewHolder> {

    Context context;
    /**
     * Given at construction and never replaced. It must be non-null, because getItemCount reads
     * its size directly.
     */
    ArrayList<JSONObject> salaries;


    public RecyclerviewAdapterSalaryDetailsActivity(Context context, ArrayList<JSONObject> salaries) {
        this.context = context;
        this.salaries = salaries;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.salary_details_recycleview, parent, false);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MYViewHolder holder, final int position) {

        final JSONObject salary = salaries.get(position);
        try {

            holder.companyNameText.setText(salary.getString("company_name"));

            // Html.fromHtml renders the label in green and the count in black.
            String tstaff = "<font color=#4cae50>" + context.getString(R.string.total_staff) + "  </font> <font color=#000000>" + salary.getString("tot_emp") + "</font>";
            holder.totalStaffText.setText(Html.fromHtml(tstaff));

            // sal_date must hold a date and a time separated by a space. A missing time throws
            // ArrayIndexOutOfBoundsException, which the JSONException catch below does not handle.
            String yyyymmdd = salary.getString("sal_date").split(" ")[0];
            String time = salary.getString("sal_date").split(" ")[1];
            String ddmmyyyy = DateReverse.reverseDateyyyytodd(yyyymmdd);

            holder.thisMonthText.setText(salary.getString("monthName") + " Salary");

            holder.dateText.setText(ddmmyyyy);
            // The day count from getDaysBetweenDates is appended straight after the pending
            // string.
            long diff = GeneralUtility.getDaysBetweenDates(yyyymmdd);
            holder.pendingDaysText.setText(context.getString(R.string.pending) + diff + " days");

            // pre_record must exist, or getJSONArray throws and the rest of the card stays
            // unfilled.
            JSONArray preRec = salary.getJSONArray("pre_record");

            // Each record overwrites the same two views, so with several records the last one is
            // what shows. An empty array leaves those views as the layout had them.
            for (int o = 0; o < preRec.length(); o++) {
                JSONObject previousRecord = preRec.getJSONObject(o);

                // The pattern "0" drops decimals with half-even rounding, so "25000.50" shows as
                // "25000" and "25000.75" as "25001". A non-numeric gross_salary throws
                // NumberFormatException, which is not caught in this method.
                DecimalFormat df = new DecimalFormat("0");
                String grossSalary = df.format(Double.parseDouble(previousRecord.getString("gross_salary")));
                holder.lastSalaryText.setText(context.getString(R.string.rs_) + " " + grossSalary);

                String lmstaff = "<font color=#EC0047>" + context.getString(R.string.last_month_staff) + " </font> <font color=#000000>" + previousRecord.getString("tot_emp") + "</font>";
                holder.lastMonthStaffText.setText(Html.fromHtml(lmstaff));
            }


            // The current month's gross salary is formatted the same way as the previous month's.
            DecimalFormat df = new DecimalFormat("0");
            String grossSalary = df.format(Double.parseDouble(salary.getString("gross_salary")));
            holder.thisSalaryText.setText(context.getString(R.string.rs_) + " " + grossSalary);

            // Passes the company and salary month and year ids to CompanySalaryDetails. If any key
            // is missing, the error is logged and shown and the click ends.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, CompanySalaryDetails.class);

                    try {
                        i.putExtra("company_name", salary.getString("company_name"));
                        i.putExtra("company_id", salary.getString("company_id"));
                        i.putExtra("sal_monthid", salary.getString("sal_monthid"));
                        i.putExtra("sal_yearid", salary.getString("sal_yearid"));
                        context.startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                        GeneralUtility.l(e.toString());
                        e.printStackTrace();
                    }

                }
            });


        } catch (JSONException e) {
            // Only JSONException is handled here: the error is reported with the context, toasted
            // and logged.
            GeneralUtility.sendErrorReportToServer("",e,context);
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            GeneralUtility.l(e.toString());
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        // salaries must be non-null here, since there is no null check.
        return salaries.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the position they
        // were created for.
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView companyNameText, dateText, pendingDaysText, thisMonthText, totalStaffText, thisSalaryText, lastSalaryText, lastMonthStaffText;
        MaterialRippleLayout cardView;
        ImageView clockImage;

        public MYViewHolder(View itemView) {
            super(itemView);
            companyNameText = (TextView) itemView.findViewById(R.id.company_name);
            cardView = (MaterialRippleLayout) itemView.findViewById(R.id.cardView);
            dateText = (TextView) itemView.findViewById(R.id.dateTime);
            thisMonthText = (TextView) itemView.findViewById(R.id.this_month);
            pendingDaysText = (TextView) itemView.findViewById(R.id.pendingDays);
            thisSalaryText = (TextView) itemView.findViewById(R.id.this_salary);
            lastSalaryText = (TextView) itemView.findViewById(R.id.last_salary);
            totalStaffText = (TextView) itemView.findViewById(R.id.total_staff);
            lastMonthStaffText = (TextView) itemView.findViewById(R.id.last_month_staff);
            clockImage = (ImageView) itemView.findViewById(R.id.clockImage);

        }
    }
}
