/*
 * Shows assigned tasks from JSON records, each with its dates, the employees who assigned and
 * received it, a status line, and a description that opens or closes when the row is tapped. The
 * list starts empty and is set by updateList; until then getItemCount reports zero. For INCOMPLETE
 * and Expired tasks the status line adds a day count from the static helpers, which compare
 * leaddate, in dd/MM/yyyy form, with today. The attachment button passes the row's file_path to
 * the ClickListener given to the constructor.
 */
package com.melrarix.concorderp.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterAssignedTask extends RecyclerView.Adapter<RecyclerviewAdapterAssignedTask.MYViewHolder> {
    ArrayList<JSONObject> tasks;
    String loginType;
    Context context;
    String pendingValue = null;
    String emptyValue = "";
    ClickListener clickListener;
    /**
     * Shared by both static helpers, so every leaddate must match dd/MM/yyyy.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
    Calendar calendar = Calendar.getInstance();

    public RecyclerviewAdapterAssignedTask(Context context, String loginType, ClickListener clickListener) {
        this.context = context;
        this.loginType = loginType;
        this.clickListener =clickListener;
    }

    @NonNull
    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_for_add_task_item_recyclerview, parent, false);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MYViewHolder holder, int position) {
        // tasks is only set by updateList. Binding happens only when getItemCount is above zero,
        // and that requires tasks to be non-null.
        JSONObject jsonObject = tasks.get(position);

        try {
            holder.taskTitle.setText(jsonObject.getString("task"));
            holder.startDate.setText(jsonObject.getString("taskdate"));
            holder.endDate.setText(jsonObject.getString("deaddate"));
            holder.leadDate.setText(jsonObject.getString("leaddate"));
            holder.assignBy.setText(jsonObject.getString("by_employee_name"));
            holder.assignTo.setText(jsonObject.getString("to_employee_name"));

            // Status is compared ignoring case but shown as received. For example, INCOMPLETE with
            // a leaddate two days ahead gives "INCOMPLETE 2 Days Left". A count of 0 or 1 takes
            // "Day", and a past leaddate gives a negative count such as "-3 Days Left".
            if(jsonObject.getString("status").equalsIgnoreCase("INCOMPLETE")){
                long daysLeft = getDaysBetweenDatesIncomplete(jsonObject.getString("leaddate"));
                if((daysLeft == 0) | (daysLeft == 1)) {
                    holder.status.setText(jsonObject.getString("status")+" " + getDaysBetweenDatesIncomplete(jsonObject.getString("leaddate"))+" Day Left");
                }else {
                    holder.status.setText(jsonObject.getString("status")+" " + getDaysBetweenDatesIncomplete(jsonObject.getString("leaddate"))+" Days Left");
                }
            }else if(jsonObject.getString("status").equalsIgnoreCase("Expired")){
                // For example, a leaddate three days back gives "Expired 3 Days ago", and today's
                // date gives "Expired 0 Day ago".
                long daysAgo = getDaysBetweenDates(jsonObject.getString("leaddate"));
                if((daysAgo == 0) | (daysAgo == 1)) {
                    holder.status.setText(jsonObject.getString("status")+" " + daysAgo+" Day ago");
                }else {
                    holder.status.setText(jsonObject.getString("status")+" " +daysAgo+" Days ago");
                }
            }else{
                holder.status.setText(jsonObject.getString("status"));
            }
            holder.description.setText(jsonObject.getString("remark"));

            // Each tap builds a fresh 0-to-180 rotation for the arrow. Opening plays it forward,
            // and closing calls reverse(), which runs it from 180 back to 0.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(holder.arrowDown, "rotation", 0, 180);
                    rotateAnimation.setDuration(500);
                    if(holder.description.getVisibility()==View.VISIBLE){
                        holder.description.setVisibility(View.GONE);
                        rotateAnimation.reverse();
                    }else {
                        holder.description.setVisibility(View.VISIBLE);
                        rotateAnimation.start();
                    }

                }
            });

        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("",e,context);
            GeneralUtility.l(e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            GeneralUtility.l(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Days from the given date to today. Today is formatted and parsed again so both sides fall at
     * midnight. For example, a date three days back gives 3. The span is rounded to whole days, so
     * a daylight-saving change does not shift the count. An unparsable input leaves
     * startDate null, and getTime() then throws NullPointerException.
     */
    public static long getDaysBetweenDates(String startDateStr) {
        Date currentDate = new Date(); // Current date
        String todayDateString = dateFormat.format(currentDate);

        Date startDate = null;
        Date endDate = null;

        try {
            startDate = dateFormat.parse(startDateStr);
            endDate = dateFormat.parse(todayDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long diffInMilliseconds = endDate.getTime() - startDate.getTime();

        // Convert milliseconds to days
        long diffInDays = Math.round(diffInMilliseconds / (double) TimeUnit.DAYS.toMillis(1));

        return diffInDays;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void updateList(ArrayList<JSONObject> tasks){
        this.tasks =tasks;
        notifyDataSetChanged();
    }

    /**
     * The same calculation with the sign reversed: future dates are positive and past dates
     * negative, rounded to the nearest whole day.
     */
    public static long getDaysBetweenDatesIncomplete(String startDateStr) {
        Date currentDate = new Date(); // Current date
        String todayDateString = dateFormat.format(currentDate);

        Date startDate = null;
        Date endDate = null;

        try {
            startDate = dateFormat.parse(startDateStr);
            endDate = dateFormat.parse(todayDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // For example, a leaddate five days ahead gives 5, and one two days back gives -2.
        long diffInMilliseconds = startDate.getTime() - endDate.getTime();

        // Convert milliseconds to days
        long diffInDays = Math.round(diffInMilliseconds / (double) TimeUnit.DAYS.toMillis(1));

        return diffInDays;
    }


    @Override
    public int getItemCount() {
        return tasks != null ? tasks.size():0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type per position, so a holder is only reused for the same row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView taskTitle,description;
        TextView status,assignBy,assignTo,startDate,endDate,leadDate;
        LinearLayout openAlert;
        LinearLayout linearLayout;
        ImageView arrowDown;
        ImageButton attachments;

        public MYViewHolder(@NonNull View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.description);
            taskTitle = itemView.findViewById(R.id.task_title);
            status = itemView.findViewById(R.id.status);
            assignBy = itemView.findViewById(R.id.assign_by);
            assignTo = itemView.findViewById(R.id.assign_to);
            startDate = itemView.findViewById(R.id.start_date);
            endDate = itemView.findViewById(R.id.end_date);
            leadDate = itemView.findViewById(R.id.lead_date);
            description = itemView.findViewById(R.id.description);
            arrowDown = itemView.findViewById(R.id.arrow_down);
            linearLayout = itemView.findViewById(R.id.linear);
            openAlert = itemView.findViewById(R.id.open_alert);
            attachments = (ImageButton) itemView.findViewById(R.id.attachments);

            // The position is read at click time, so it follows moves made since the bind.
            // NO_POSITION, returned while the row is being removed or the data is changing, is
            // ignored. A record without file_path only logs the JSONException.
            attachments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    if(clickListener != null){
                        try {
                            clickListener.onAttachmentClicked(tasks.get(position).getString("file_path"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Implemented by the screen that opens an attachment from the path it is given.
     */
    public interface ClickListener{
        public void onAttachmentClicked(String path);
    }
}
