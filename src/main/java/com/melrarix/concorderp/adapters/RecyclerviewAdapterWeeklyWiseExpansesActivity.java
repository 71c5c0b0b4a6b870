/*
 * Lists sub-projects from the bills list with their totals, and under each one builds a
 * collapsible table of matching rows from the details list. Rows are matched by equal
 * subproject_id strings and numbered from 1. Each bill position gets its own view type, so a
 * holder is built once per position and its inner table is filled only the first time it is bound.
 * Touching the header area or the arrow toggle shows or hides that table.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterWeeklyWiseExpansesActivity extends RecyclerView.Adapter<RecyclerviewAdapterWeeklyWiseExpansesActivity.MYViewHolder> {

    Context context;
    /**
     * One entry per visible row; each must contain subproject_id, subproject_name and amount.
     */
    ArrayList<JSONObject> bills;
    String label = null;
    /**
     * Flat list shared by every row and filtered per bill; entries need subproject_id,
     * location_name and amount.
     */
    ArrayList<JSONObject> details;

    public RecyclerviewAdapterWeeklyWiseExpansesActivity(Context context, ArrayList<JSONObject> bills, ArrayList<JSONObject> details) {
        this.context = context;
        this.bills = bills;
        this.details = details;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated without a parent, so the root's layout parameters from XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.runingbillsmoredetailouter, null);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, int i) {
        final JSONObject bill = bills.get(i);
        try {
            final String subproject_idParent = bill.getString("subproject_id");

            holder.billSrNo.setText(bill.getString("subproject_name"));
            // Amount is shown with the currency string and its trailing zeros removed by
            // GeneralUtility.
            holder.totalAmount.setText(context.getString(R.string.rs_) + " " + GeneralUtility.trimTrailingZeroes(bill.getString("amount")));

            // Fills the inner table only while it is empty; because view types are unique per
            // position, a rebind of the same holder would otherwise append duplicate rows.
            if (holder.srLocationAmountLayout.getChildCount() == 0) {
                int c = 0;

                // Scans all details for each bill, so the cost grows with bills times details.
                for (int j = 0; j < details.size(); j++) {
                    JSONObject detail = details.get(j);
                    final String subproject_id = detail.getString("subproject_id");

                    // For example, details with ids A, B, A under bill A produce two rows numbered
                    // 1 and 2.
                    if (subproject_idParent.equals(subproject_id)) {
                        c++;
                        View view1 = LayoutInflater.from(this.context).inflate(R.layout.runingbillsmoredetailsinnerlistview, null);
                        TextView srNo = (TextView) view1.findViewById(R.id.srnumber);
                        TextView location1 = (TextView) view1.findViewById(R.id.location);
                        TextView amount1 = (TextView) view1.findViewById(R.id.amount_to);
                        srNo.setText(c + "");
                        final String location = detail.getString("location_name");
                        location1.setText(location);
                        final String amount = detail.getString("amount");
                        amount1.setText(GeneralUtility.trimTrailingZeroes(amount));
                        holder.srLocationAmountLayout.addView(view1);
                    }

                }

                // ACTION_DOWN flips the arrow's checked state and the table's visibility together;
                // returning false lets the touch continue to other handlers.
                holder.districtDetail.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                if (!holder.downArrow.isChecked()) {
                                    holder.downArrow.setChecked(true);
                                    holder.srLocationAmountLayout.setVisibility(View.VISIBLE);

                                } else if (holder.downArrow.isChecked()) {
                                    holder.downArrow.setChecked(false);
                                    holder.srLocationAmountLayout.setVisibility(View.GONE);
                                }
                                break;
                        }
                        return false;
                    }
                });


                // A ToggleButton flips its own checked state before onClick runs, so the table
                // simply follows the new state.
                holder.downArrow.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(View v) {
                        if (holder.downArrow.isChecked()) {
                            holder.srLocationAmountLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.srLocationAmountLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }

        } catch (JSONException e) {
            // A malformed bill or detail is reported to the server and shown as a toast; rows
            // already added remain.
            GeneralUtility.sendErrorReportToServer("", e, this.context);
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        return bills.size();
    }

    @Override
    public long getItemId(int i) {

        // Item id is the position, so ids change if the list is reordered.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Every position is its own view type, which stops holders being recycled across bills and
        // keeps the once-only fill above correct.
        return i;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {

        TextView billSrNo, totalOfList, totalAmount;
        CustomLayoutForTouch districtDetail;
        LinearLayout outerLayout, srLocationAmountLayout;
        ToggleButton downArrow, expandToggle;

        public MYViewHolder(View view) {
            super(view);
            outerLayout = (LinearLayout) view.findViewById(R.id.outer_linear);
            srLocationAmountLayout = (LinearLayout) view.findViewById(R.id.sr_location_am_linear);
            expandToggle = (ToggleButton) view.findViewById(R.id.pluse_expand);
            totalOfList = (TextView) view.findViewById(R.id.total_of_list);
            totalAmount = (TextView) view.findViewById(R.id.total_amount);
            billSrNo = (TextView) view.findViewById(R.id.billsrno);
            districtDetail = (CustomLayoutForTouch) view.findViewById(R.id.district_deatil);
            downArrow = (ToggleButton) view.findViewById(R.id.down_arrow);
        }
    }
}
