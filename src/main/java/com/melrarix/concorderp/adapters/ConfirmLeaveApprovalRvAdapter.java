/*
 * Lists leave requests from a JSONArray for an approver. An entry whose appr_status is "0" gets a
 * pending row with a radio group for pending, approve or reject, and every other entry gets a
 * resolved row that shows the decision in a coloured label; when readOnly is set, every entry gets
 * a resolved row. A choice made in the radio group goes to the EventListener with the checked
 * button id and the entry. Binding rechecks the group from an optional "status" key on the entry,
 * which this adapter reads but never writes.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ReadMoreTextView;
import com.melrarix.concorderp.utility_classes.DateReverse;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmLeaveApprovalRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; the -1 returned for an unreadable entry matches
     * neither of them.
     */
    final int typePending = 0;
    final int typeResolved = 1;

    Context context;
    JSONArray items;
    SimpleDateFormat dateFormat;
    EventListener listener;
    /**
     * When this is true every row uses the resolved layout whatever appr_status says, so no row
     * shows a radio group.
     */
    boolean readOnly;

    public ConfirmLeaveApprovalRvAdapter(Context context, EventListener listener, boolean readOnly) {
        this.context = context;
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        this.listener = listener;
        this.readOnly = readOnly;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            if(readOnly)
                return typeResolved;


            // Only the string "0" counts as pending, because comparing digits ignoring case is the
            // same as equals; "1", "2" or any other value gives a resolved row.
            if(items.getJSONObject(position).getString("appr_status").equalsIgnoreCase("0"))
                return typePending;
            else
                return typeResolved;

        } catch (JSONException e) {
            e.printStackTrace();
            // For an entry without appr_status, -1 matches no case in onCreateViewHolder, which
            // then returns null for the row.
            return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case typePending:
                return new MyViewHolder2(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.leave_approval_recyclerview_pending_layout, parent, false));
            case typeResolved:
                return new MyViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.leave_approval_recyclerview_approved_rejecct_layout, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject item = null;
        try {
            item = items.getJSONObject(position);
            // The type is computed again from the same entry here, so it is the value RecyclerView
            // used to pick this holder and the casts below match.
            switch (getItemViewType(position)) {

                case typePending:
                    MyViewHolder2 myViewHolder2 = (MyViewHolder2) holder;
                    myViewHolder2.remark.setText(item.getString("remarks"));
                    myViewHolder2.leaveType.setText(item.getString("leave_name"));
                    myViewHolder2.halfDay.setText(getLeaveDay(item.getString("is_half")));
                    // Only the text before the first space goes to DateReverse, which drops any
                    // time part of leave_date; a value with no space is passed whole.
                    myViewHolder2.date.setText(DateReverse.reverseDateyyyytodd(item.getString("leave_date").split(" ")[0]));
                    // "status" holds the choice made so far: "0", "1" and "2" select pending,
                    // approve and reject. Without it the group is cleared. check() fires the
                    // group's listener, so binding can report the stored choice back through
                    // onStatusChanged.
                    if (item.has("status")) {
                        // The three values are checked one by one, so a "status" other than "0",
                        // "1" or "2" neither checks nor clears the group, and the group keeps the
                        // recycled holder's state.
                        if (item.getString("status").equals("0"))
                            myViewHolder2.radioGroup.check(R.id.pending);
                        if (item.getString("status").equals("1"))
                            myViewHolder2.radioGroup.check(R.id.approve);
                        if (item.getString("status").equals("2"))
                            myViewHolder2.radioGroup.check(R.id.reject);
                    } else {
                        myViewHolder2.radioGroup.clearCheck();
                    }
                    break;

                case typeResolved:
                    MyViewHolder myViewHolder = (MyViewHolder) holder;
                    myViewHolder.date.setText(item.getString("remarks"));
                    myViewHolder.remark.setText(item.getString("remarks"));
                    myViewHolder.leaveType.setText(item.getString("leave_name"));
                    myViewHolder.date.setText(DateReverse.reverseDateyyyytodd(item.getString("leave_date").split(" ")[0]));
                    // The label first shows the leave name, and it is replaced along with its
                    // colour only when appr_status is "0", "1" or "2".
                    myViewHolder.status.setText(item.getString("leave_name"));
                    myViewHolder.halfDay.setText(getLeaveDay(item.getString("is_half")));
                    if (item.getString("appr_status").equals("1")) {
                        myViewHolder.status.setTextColor(context.getResources().getColor(R.color.green));
                        myViewHolder.status.setText(context.getString(R.string.approved));
                    }
                    if (item.getString("appr_status").equals("2")) {
                        myViewHolder.status.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                        myViewHolder.status.setText(context.getString(R.string.rejected));
                    }

                    if (item.getString("appr_status").equals("0")) {
                        myViewHolder.status.setTextColor(context.getResources().getColor(R.color.yellowdark));
                        myViewHolder.status.setText(context.getString(R.string.pending));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Turns the is_half code into a label; codes other than "1" to "4", for example "0", give an
     * empty string and leave the half-day view blank.
     */
    private String getLeaveDay(String code) {
        switch (code) {
            case "1":
                return "Full day";

            case "2":
                return "First Half day";

            case "3":
                return "Second Half day";

            case "4":
                return "Short Leave";

            default:
                return "";
        }
    }

    @Override
    public int getItemCount() {
        return items!=null?items.length():0;
    }

    /**
     * Replaces the whole array and rebinds every row; the array is read by index on each bind and
     * on each radio change.
     */
    public void updateList(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Holder for resolved rows, where the status view carries both the decision text and its
     * colour.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView leaveType, status, halfDay;
        ReadMoreTextView remark;
        TextView date;

        public MyViewHolder(View view) {
            super(view);

            date = view.findViewById(R.id.date);
            leaveType = view.findViewById(R.id.leave_type);
            remark = view.findViewById(R.id.remark);
            status = view.findViewById(R.id.status);
            halfDay = view.findViewById(R.id.half_day);

        }
    }

    /**
     * Holder for pending rows; its radio group listener is attached once, at creation, and looks
     * up the entry through getAdapterPosition when the event fires, so it follows the holder
     * across rebinds.
     */
    class MyViewHolder2 extends RecyclerView.ViewHolder {
        TextView leaveType,  halfDay;
        ReadMoreTextView remark;
        TextView date;

        RadioGroup radioGroup;

        MyViewHolder2(View view) {
            super(view);

            date = view.findViewById(R.id.date);
            leaveType = view.findViewById(R.id.leave_type);
            remark = view.findViewById(R.id.remark);
            radioGroup = view.findViewById(R.id.radioGroup);
            halfDay = view.findViewById(R.id.half_day);

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, final int checkedId) {
                    // clearCheck during binding fires this listener with View.NO_ID (-1), and
                    // returning here keeps a cleared group from being reported as a choice.
                    if (checkedId == View.NO_ID)
                        return;
                    try {
                        // checkedId is the button's view id, such as R.id.approve, and not a
                        // "0"/"1"/"2" code; if the holder is not bound to an entry,
                        // getAdapterPosition gives -1, getJSONObject then throws, and the catch
                        // logs the error.
                        listener.onStatusChanged(checkedId, items.getJSONObject(getAdapterPosition()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Receives each choice made in a pending row's radio group, together with the JSONObject held
     * in the array at that row.
     */
    public interface EventListener {
        void onStatusChanged(int checkedId, JSONObject item);
    }
}
