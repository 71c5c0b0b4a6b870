/*
 * Shows a task list with each task's title, start, dead and lead dates, who assigned it and to
 * whom, and a status line that counts days to or since the lead date. Tapping the header expands
 * or collapses the description while rotating the arrow. Tapping openAlert posts an
 * ApproveTaskEvent carrying the row's JSON on the default EventBus. The two static helpers share
 * one dd/MM/yyyy formatter and differ only in which date is subtracted from which. The list
 * arrives through updateList and counts as empty until then.
 */
package com.melrarix.concorderp.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.events.ApproveTaskEvent;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterMyTask extends RecyclerView.Adapter<RecyclerviewAdapterMyTask.MYViewHolder>  {

    ArrayList<JSONObject> tasks;
    Context context;
    String filter = "", selectedTaskId = null;
    Calendar calendar = Calendar.getInstance();
    /**
     * Shared by both static helpers, both for parsing lead dates and for truncating today to a
     * whole date.
     */
    static  SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    String employeeName;

    public RecyclerviewAdapterMyTask(Context context, String employeeName) {
        this.context = context;
        this.employeeName = employeeName;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.layout_for_add_task_item_recyclerview, parent
                , false);
        return new MYViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MYViewHolder holder, int postition) {
        // tasks is set through updateList; until then getItemCount returns 0, so no bind runs
        // earlier.
        JSONObject object = tasks.get(postition);

        try {
            holder.taskTitle.setText(object.getString("task"));
            holder.startDate.setText(object.getString("taskdate"));
            holder.endDate.setText(object.getString("deaddate"));
            holder.leadDate.setText(object.getString("leaddate"));
            holder.assignBy.setText(object.getString("by_employee_name"));
            holder.assignTo.setText(object.getString("to_employee_name"));
            // Incomplete tasks count the days left until the lead date: a lead date four days
            // ahead shows the status followed by "4 Days Left", while 0 or 1 use the singular
            // "Day".
            if (object.getString("status").equalsIgnoreCase("INCOMPLETE")) {
                if (getDaysBetweenDatesIncomplete(object.getString("leaddate")) == 0
                        | getDaysBetweenDatesIncomplete(object.getString("leaddate")) == 1) {
                    holder.status.setText(object.getString("status")
                            + " " + getDaysBetweenDatesIncomplete(object.getString("leaddate")) + " Day Left");
                } else
                    holder.status.setText(object.getString("status")
                            + " " + getDaysBetweenDatesIncomplete(object.getString("leaddate")) + " Days Left");
            } else if (object.getString("status").equalsIgnoreCase("Expired")) {
                // Expired tasks count the days since the lead date: three days past shows the
                // status followed by "3 Days ago", while 0 and 1 take the singular "Day".
                long daysAgo = getDaysBetweenDates(object.getString("leaddate"));
                if (daysAgo == 0
                        | daysAgo == 1) {
                    holder.status.setText(object.getString("status")
                            + " " + daysAgo + " Day ago");
                }else {
                    holder.status.setText(object.getString("status")
                            + " " + daysAgo + " Days ago");
                }
            } else {
                // Any other status is shown unchanged, with no day count.
                holder.status.setText(object.getString("status"));
            }

            holder.description.setText(object.getString("remark"));

            holder.expandHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A fresh animator is made on every tap. start plays 0 to 180 degrees, and
                    // reverse on an unstarted animator plays 180 back to 0, so the arrow rests at
                    // 180 when expanded and at 0 when collapsed.
                    ObjectAnimator an = ObjectAnimator.ofFloat(holder.arrowDown, "rotation", 0, 180);
                    an.setDuration(500);

                    if (holder.description.getVisibility() == View.VISIBLE) {
                        holder.description.setVisibility(View.GONE);
                        an.reverse();
                    } else {
                        holder.description.setVisibility(View.VISIBLE);
                        an.start();
                    }

                }
            });

            holder.openAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The whole task object goes with the event, so the subscriber has every field
                    // of the chosen task.
                    ApproveTaskEvent event = new ApproveTaskEvent(object);
                    EventBus.getDefault().post(event);

                }
            });

        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("",e,context);
            GeneralUtility.l(e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Also caught because the day helpers throw NullPointerException when leaddate does
            // not parse; fields set before that point stay on the row.
            GeneralUtility.l(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Counts whole days from the given date up to today. Past dates are positive, e.g. a lead date
     * three days ago gives 3, rounded to whole days so a daylight-saving change does not shift the
     * count. The input must parse as dd/MM/yyyy; otherwise startDate stays null and the subtraction
     * throws.
     */
    public static long getDaysBetweenDates(String startDateStr) {

        Date currentDate = new Date();
        // Formatting today and parsing it back drops the time of day, so both dates fall at
        // midnight and the difference is a whole number of days.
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

        long diffInDays = Math.round(diffInMilliseconds / (double) TimeUnit.DAYS.toMillis(1));

        return  diffInDays;
    }

    /**
     * Replaces the list reference and redraws every row without diffing.
     */
    public void updateList(ArrayList<JSONObject> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    /**
     * Works like getDaysBetweenDates with the subtraction reversed, so dates after today are
     * positive: a lead date two days ahead gives 2 and yesterday gives -1. It has the same
     * dd/MM/yyyy requirement and throws the same NullPointerException when parsing fails.
     */
    public static long getDaysBetweenDatesIncomplete(String startDateStr) {

        Date currentDate = new Date();
        String todayDateString = dateFormat.format(currentDate);

        Date startDate = null;
        Date endDate = null;

        try {
            startDate = dateFormat.parse(startDateStr);
            endDate = dateFormat.parse(todayDateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        long diffInMilliseconds = startDate.getTime() - endDate.getTime();

        long diffInDays = Math.round(diffInMilliseconds / (double) TimeUnit.DAYS.toMillis(1));

        return  diffInDays;
    }

    @Override
    public int getItemCount() {
        return tasks != null ? tasks.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the same position.
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView description, taskTitle, status, assignBy, assignTo;
        TextView startDate, endDate, leadDate;
        ImageView arrowDown;
        LinearLayout expandHeader, openAlert;

        public MYViewHolder(View view) {
            super(view);

            description = view.findViewById(R.id.description);
            taskTitle = view.findViewById(R.id.task_title);
            status = view.findViewById(R.id.status);
            assignBy = view.findViewById(R.id.assign_by);
            assignTo = view.findViewById(R.id.assign_to);
            startDate = view.findViewById(R.id.start_date);
            endDate = view.findViewById(R.id.end_date);
            leadDate = view.findViewById(R.id.lead_date);
            description = view.findViewById(R.id.description);
            arrowDown = view.findViewById(R.id.arrow_down);
            expandHeader = view.findViewById(R.id.linear);
            openAlert  = view.findViewById(R.id.open_alert);

        }
    }




}
