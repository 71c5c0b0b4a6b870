/*
 * Binds a list of leave-request JSON objects to cards and passes a tapped card's object to the
 * supplied ItemClickListener. Each card shows the employee, request date, days pending, site, day
 * count, leave balance and leave period. The constructor captures the context, shared preferences
 * and two date formats. onBindViewHolder reads one object per position and uses
 * convertDateToPresentableFormat and getLeaveDate to turn server timestamps into display text.
 * updateList swaps the backing list, and the click handler reads leaveList at tap time, so taps
 * follow the latest list.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterLeaveDetailsActivity extends RecyclerView.Adapter<RecyclerviewAdapterLeaveDetailsActivity.MYViewHolder> {
    /**
     * inputFormat parses server timestamps of the form yyyy-MM-dd HH:mm:ss, and outputFormat
     * renders them as day, short month name and year, both in the device locale.
     */
    private final DateFormat inputFormat;
    private final DateFormat outputFormat;
    Context context;
    ArrayList<JSONObject> leaveList;
    /**
     * Read on each bind for the user_type key, so only SUPERADMIN users get the mark-based card
     * colour.
     */
    SharedPreferences preferences;
    ItemClickListener itemClickListener;

    public RecyclerviewAdapterLeaveDetailsActivity(ItemClickListener itemClickListener, Context context, ArrayList<JSONObject> leaveList) {
        this.context = context;
        this.leaveList = leaveList;
        this.itemClickListener = itemClickListener;
        preferences = context.getSharedPreferences("MySharedpreferences", Context.MODE_PRIVATE);
        inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        outputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the layout_ attributes on the item's root are not applied
        // against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.leave_details_recycleview, null);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, int position) {
        // Together with getItemViewType returning the position, this keeps each holder tied to one
        // row instead of being reused for another.
        holder.setIsRecyclable(false);
        final JSONObject object = leaveList.get(position);
        try {
            holder.employeeName.setText(object.getString("employee_name"));
            String value = "<font color=#888888>Emp. Code: </font> <font color=#444444>" + object.getString("employee_code") + "</font>";
            holder.empCode.setText(Html.fromHtml(value));
            // Only the date part before the space goes to getDaysBetweenDates, while the full
            // timestamp is formatted for the date shown.
            String date = object.getString("entry_date").split(" ")[0];
            holder.dateTime.setText(convertDateToPresentableFormat(object.getString("entry_date")));
            long number = GeneralUtility.getDaysBetweenDates(date);
            holder.pendingDays.setText(context.getString(R.string.pending) + " " + number + " days");
            holder.siteName.setText(object.getString("site_name"));

            // Singular wording is used when the trimmed total_day reads exactly 1, giving "1 Day
            // Leave". Any other value, such as 2, gives "2 Day's Leave".
            if (GeneralUtility.trimTrailingZeroes(object.getString("total_day")).equalsIgnoreCase(("1"))) {
                holder.daysLeave.setText(GeneralUtility.trimTrailingZeroes(object.getString("total_day")) + " Day Leave");

            } else {
                holder.daysLeave.setText(GeneralUtility.trimTrailingZeroes(object.getString("total_day")) + " Day's Leave");

            }

            // Any failure here, including a missing leave_balance key, is swallowed so the rest of
            // the card still binds, and the balance text stays as the layout left it.
            try {
                holder.leaveBalance.setText(context.getString(R.string.balance_leave) + " " + GeneralUtility.removeZeroesDecimal(object.getString("leave_balance")) + " days");
            } catch (Exception ignored) {
            }
            holder.leaveDate.setText(Html.fromHtml(getLeaveDate(object)));
            GeneralUtility.l(object.getString("leave_contact_no") + " Mobile");
            // For SUPERADMIN users, a missing or non-boolean mark throws JSONException, which
            // lands in the catch below and shows a toast.
            if (preferences.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                holder.cardView.setBackgroundColor(object.getBoolean("mark") ? context.getResources().getColor(R.color.colorPrimaryDark) : context.getResources().getColor(R.color.white));
            }
        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("", e, context);
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list reference and redraws every row, and later taps read from this new list.
     */
    public void updateList(ArrayList<JSONObject> array) {
        leaveList = array;
        notifyDataSetChanged();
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
     * Each position is its own view type, so RecyclerView never hands a holder built for one row
     * to another.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    /**
     * Builds the HTML for leaveDate: a From/To pair when the two formatted dates differ, or a
     * single Leave Date when they match, as for a one-day leave whose leave_from and leave_to fall
     * on the same day. If both dates fail to parse, both are empty and the single-date branch is
     * taken. A missing key returns an empty string.
     */
    private String getLeaveDate(JSONObject object) {

        String fromDate;
        String toDate;
        try {
            fromDate = convertDateToPresentableFormat(object.getString("leave_from"));
            toDate = convertDateToPresentableFormat(object.getString("leave_to"));
            if (!fromDate.equalsIgnoreCase(toDate)) {
                return "<font color=#888888> From.  </font> <font color=#000000>" + fromDate + "</font>   <font color=#DDDDDD> To.  </font> <font color=#000000>" + toDate + "</font>";
            } else {
                return "<font color=#888888> Leave Date.  </font> <font color=#000000>" + fromDate + "</font>";

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the timestamp as day, short month and year, or an empty string when it does not
     * match the input pattern.
     */
    private String convertDateToPresentableFormat(String date) {
        String formattedDate = "";

        try {
            Date parsedDate = inputFormat.parse(date);
            formattedDate = outputFormat.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView employeeName, empCode, testText, dateTime, pendingDays, indentQty, daysLeave, siteName, leaveBalance, leaveDate;
        ImageView clockImage;
        RelativeLayout bottomLayout;
        CardView cardView;

        public MYViewHolder(View itemView) {
            super(itemView);

            employeeName = (TextView) itemView.findViewById(R.id.req_no);
            testText = (TextView) itemView.findViewById(R.id.test);
            dateTime = (TextView) itemView.findViewById(R.id.dateTime);
            leaveDate = (TextView) itemView.findViewById(R.id.leave_date);
            pendingDays = (TextView) itemView.findViewById(R.id.pendingDays);
            siteName = (TextView) itemView.findViewById(R.id.siteName);
            empCode = (TextView) itemView.findViewById(R.id.empName);
            indentQty = (TextView) itemView.findViewById(R.id.indentqty);
            daysLeave = (TextView) itemView.findViewById(R.id.days_leave);
            leaveBalance = (TextView) itemView.findViewById(R.id.balence);

            bottomLayout = (RelativeLayout) itemView.findViewById(R.id.bottom_relative);
            clockImage = (ImageView) itemView.findViewById(R.id.clockImage);
            cardView = (CardView) itemView.findViewById(R.id.card_bg);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs after the data has changed but before layout has run
                    // again, and the tap is dropped then.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    itemClickListener.onClicked(leaveList.get(position));
                }
            });
        }
    }

    /**
     * Receives the JSONObject of the tapped row, taken from the current list.
     */
    public interface ItemClickListener {
        void onClicked(final JSONObject item);
    }

}
