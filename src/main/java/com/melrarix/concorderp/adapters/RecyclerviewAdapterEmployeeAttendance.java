/*
 * Inflates an attendance row for each of ten positions and fills its date, check-in, check-out,
 * status and on/off toggle views in onBindViewHolder; the holder looks up these views, plus a
 * balance text and root layout, once per inflated row.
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

import java.util.ArrayList;

import org.json.JSONObject;

public class RecyclerviewAdapterEmployeeAttendance extends RecyclerView.Adapter<RecyclerviewAdapterEmployeeAttendance.MYViewHolder> {

    Context context;
    ArrayList<JSONObject> attendanceList;

    public RecyclerviewAdapterEmployeeAttendance(Context context, ArrayList<JSONObject> attendanceList) {
        this.context = context;
        this.attendanceList = attendanceList;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates from the stored context without attaching to the parent, since RecyclerView
        // adds the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.employee_attendance_recycleview, parent, false);
        return new MYViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MYViewHolder holder, int position) {

        holder.dateText.setText("01-01-2017");
        holder.checkoutText.setText("07:41 PM");
        holder.checkinText.setText("09:53 AM");
        holder.onOffToggle.setChecked(true);
        holder.statusText.setText("WO");
    }

    @Override
    public int getItemCount() {
        // Fixed at 10, so positions 0 to 9 are bound.
        return 10;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, checkoutText, checkinText, statusText, balanceText;
        ToggleButton onOffToggle;
        LinearLayout rootLayout;

        /**
         * Lookups run once per inflated row, so binding only sets values on stored references.
         */
        public MYViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.date);
            checkoutText = (TextView) itemView.findViewById(R.id.checkout);
            checkinText = (TextView) itemView.findViewById(R.id.checkin);
            onOffToggle = (ToggleButton) itemView.findViewById(R.id.onoff);
            statusText = (TextView) itemView.findViewById(R.id.status);
            balanceText = (TextView) itemView.findViewById(R.id.balance);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so an id changes whenever a row moves.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position; with 10 rows at most 10 types exist.
        return position;
    }

}
