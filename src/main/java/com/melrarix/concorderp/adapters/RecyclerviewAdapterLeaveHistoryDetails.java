/*
 * Binds leave-history JSON objects to rows showing application date, day count, reason, whether
 * the employee returned on time, approval status and remaining balance. The adapter only displays:
 * it has no click handling or list update method. onBindViewHolder does all the mapping from
 * server codes to text.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterLeaveHistoryDetails extends RecyclerView.Adapter<RecyclerviewAdapterLeaveHistoryDetails.MYViewHolder> {

    Context context;
    ArrayList<JSONObject> leaveList;

    public RecyclerviewAdapterLeaveHistoryDetails(Context context, ArrayList<JSONObject> leaveList) {
        this.context = context;
        this.leaveList = leaveList;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.leave_history_recycleview, parent, false);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, int position) {
        // With getItemViewType returning the position, holders stay bound to one row, so branches
        // below that set nothing leave the layout's inflated state.
        holder.setIsRecyclable(false);
        final JSONObject object = leaveList.get(position);
        try {
            // app_date must hold a date and a time separated by a space. A midnight time is
            // dropped and only the date part is reversed; otherwise the full value goes to
            // reverseDateyyyytodd.
            if (object.getString("app_date").split(" ")[1].equals("00:00:00"))
                holder.date.setText(DateReverse.reverseDateyyyytodd(object.getString("app_date").split(" ")[0]));
            else
                holder.date.setText(DateReverse.reverseDateyyyytodd(object.getString("app_date")));
            holder.days.setText(GeneralUtility.trimTrailingZeroes(object.getString("total_day")));
            holder.reason.setText(object.getString("leave_reason"));
            // Only "1" and "0" set the toggle, and any other value leaves it as inflated.
            if (object.getString("ret_on_time").equals("1"))
                holder.onTime.setChecked(true);
            else if (object.getString("ret_on_time").equals("0"))
                holder.onTime.setChecked(false);
            String approvalStatus = object.getString("appr_status");
            // The status codes are 1 approved, 2 rejected and 0 pending, and any other code leaves
            // the status text unset.
            if (approvalStatus.equals("1"))
                holder.status.setText(context.getString(R.string.approved));
            else if (approvalStatus.equals("2"))
                holder.status.setText(context.getString(R.string.rejected));
            else if (approvalStatus.equals("0"))
                holder.status.setText(context.getString(R.string.pending));
            // A literal "null" balance becomes 0. The pattern "0" drops decimals with half-even
            // rounding, so 2.5 shows 2 and 3.5 shows 4. A non-numeric value throws
            // NumberFormatException, which this catch does not handle.
            String balance = new DecimalFormat("0").format(Double.parseDouble(object.getString("bal").equalsIgnoreCase("null") ? "0.00" : object.getString("bal")));
            holder.balance.setText(balance);
        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("", e, context);
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (leaveList != null)
            return leaveList.size();
        else return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so no holder is shared between rows.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView date, days, reason, status, balance;
        ToggleButton onTime;
        LinearLayout rootLayout;

        public MYViewHolder(View itemView) {
            super(itemView);

            date = (TextView) itemView.findViewById(R.id.date);
            days = (TextView) itemView.findViewById(R.id.days);
            reason = (TextView) itemView.findViewById(R.id.reason);
            onTime = (ToggleButton) itemView.findViewById(R.id.ontime);
            status = (TextView) itemView.findViewById(R.id.status);
            balance = (TextView) itemView.findViewById(R.id.balance);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
        }
    }
}
