/*
 * Lists leave entries with their date, employee name, remark, leave type and day type, and each
 * row has a delete icon. The constructor keeps the caller's ArrayList. Deleting a row therefore
 * removes the entry from that same list object and then redraws all rows.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterMultiLeaveList extends RecyclerView.Adapter<RecyclerviewAdapterMultiLeaveList.MYViewHolder> {

    ArrayList<JSONObject> leaves;
    Context context;

    public RecyclerviewAdapterMultiLeaveList(Context context, ArrayList<JSONObject> leaves) {
        this.context = context;
        // The reference is stored, not copied, so entries removed here are also gone from the
        // caller's list.
        this.leaves = leaves;
    }

    @Override
    public RecyclerviewAdapterMultiLeaveList.MYViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.layout_for_entered_leave_recyclerview_list, null);
        return new RecyclerviewAdapterMultiLeaveList.MYViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerviewAdapterMultiLeaveList.MYViewHolder holder, final int i) {

        final  JSONObject object = leaves.get(i);

        try {
            holder.date.setText(object.getString("date"));
            holder.empName.setText(object.getString("user_name"));
            holder.remark.setText(object.getString("remark"));
            holder.leaveType.setText(object.getString("type"));
            holder.dayType.setText(object.getString("day"));

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the index bound for this row. notifyDataSetChanged then rebinds
                    // every row, so the remaining listeners pick up their new indices.
                    leaves.remove(i);
                    // The zoom_in animation is set on the row's root view, reached through
                    // getView.
                    holder.getView().setAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.zoom_in));
                    notifyDataSetChanged();
                }
            });

        } catch (JSONException e) {
            // A missing key skips the remaining fields and the delete listener for this row; the
            // error is reported and logged.
            GeneralUtility.sendErrorReportToServer("",e,context);
            GeneralUtility.l(e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return leaves.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are reused only for the same position.
        return position;
    }

     class MYViewHolder extends RecyclerView.ViewHolder {
        TextView date, empName, remark, leaveType, dayType;
        ImageView deleteButton;
        private View view;

         public MYViewHolder(View view) {
            super(view);
            this.view = view;
            remark = view.findViewById(R.id.remark);
            date = view.findViewById(R.id.date);
            leaveType = view.findViewById(R.id.leave_type);
            empName = view.findViewById(R.id.emp_name);
            dayType = view.findViewById(R.id.day_type);
            deleteButton = view.findViewById(R.id.delete);
        }

        /**
         * Exposes the root view so the delete handler can animate the whole row.
         */
        public View getView() {
            return view;
        }
    }

}
