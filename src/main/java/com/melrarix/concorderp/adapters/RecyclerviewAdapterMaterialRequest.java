/*
 * Shows material request summaries as card rows built from JSONObjects, with pending approval
 * levels shown as tappable badges. Binding reads sanction_status first to choose between the three
 * level badges and a plain status label. It then fills the request number, requester, card colour,
 * date, elapsed days, type and quantity. Tapping a level badge posts a ShowLevelNamesEvent on the
 * default EventBus carrying the level number and site_id, while tapping the card's ripple passes
 * the whole item to MrClickedListener. The item list comes from updateList and is public, so
 * callers can read it directly.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.events.paymentrequisition.ShowLevelNamesEvent;
import com.melrarix.concorderp.interfaces.ApproveRejectMaterialRequestCallback;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterMaterialRequest extends RecyclerView.Adapter<RecyclerviewAdapterMaterialRequest.MYViewHolder> {
    Context context;
    /**
     * Public and held by reference. It is null until updateList runs, and getItemCount counts null
     * as zero rows.
     */
    public ArrayList<JSONObject> items;
    /**
     * Called on every ripple tap without a null check, so it must be supplied.
     */
    MrClickedListener mrClickedListener;

    private ApproveRejectMaterialRequestCallback approveRejectMaterialRequestCallback;
    public RecyclerviewAdapterMaterialRequest(Context context, ApproveRejectMaterialRequestCallback approveRejectMaterialRequestCallback, MrClickedListener mrClickedListener) {
        this.context = context;
        this.approveRejectMaterialRequestCallback = approveRejectMaterialRequestCallback;
        this.mrClickedListener = mrClickedListener;
    }

    @NonNull
    @Override
    public MYViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerviewlayout_material_request, parent, false);
        return new MYViewHolder(view);
    }

    public void updateList(ArrayList<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    @Override

    //Binds data with recyclerview item
    public void onBindViewHolder(@NonNull MYViewHolder holder, int position) {
        final JSONObject item = items.get(position);
        try {
            // Both variables hold the same value; sanctionStatus is the one captured by the badge
            // click listeners below.
            String sanctionStatus = items.get(position).getString("sanction_status");
            String finalSanctionStatus = items.get(position).getString("sanction_status");


            // Only a status equal to "pending", in any letter case, shows the level badges.
            // Anything else, for example "APPROVED", hides them and shows the status text as
            // received.
            if (finalSanctionStatus.equalsIgnoreCase("pending")) {
                holder.pendingLevels.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.GONE);
                // Hidden when pend1 is missing or JSON null; pend2 and pend3 below follow the same
                // rule.
                holder.firstLevel.setVisibility(item.isNull("pend1") ? View.GONE : View.VISIBLE);

                holder.firstLevel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Posts only for statuses containing "pending" or "hold". The event
                        // carries an empty first argument and level "1". A JSONException while
                        // adding site_id is printed, and posting still goes ahead.
                        if (sanctionStatus.toLowerCase().contains("pending") | sanctionStatus.toLowerCase().contains("hold")) {
                            ShowLevelNamesEvent event = null;
                            try {
                                event = new ShowLevelNamesEvent("", "1");
                                event.setSite_id(item.getString("site_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(event);
                        }
                    }
                });
                holder.secondLevel.setVisibility(item.isNull("pend2") ? View.GONE : View.VISIBLE);

                holder.secondLevel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same as level 1, but the event carries level "2".
                        if (sanctionStatus.toLowerCase().contains("pending") | sanctionStatus.toLowerCase().contains("hold")) {
                            ShowLevelNamesEvent event = null;
                            try {
                                event = new ShowLevelNamesEvent("", "2");
                                event.setSite_id(item.getString("site_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(event);
                        }
                    }
                });
                holder.thirdLevel.setVisibility(item.isNull("pend3") ? View.GONE : View.VISIBLE);
                holder.thirdLevel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same as level 1, but the event carries level "3".
                        if (sanctionStatus.toLowerCase().contains("pending") | sanctionStatus.toLowerCase().contains("hold")) {
                            ShowLevelNamesEvent event = null;
                            try {
                                event = new ShowLevelNamesEvent("", "3");
                                event.setSite_id(item.getString("site_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(event);
                        }
                    }
                });
            } else {
                holder.pendingLevels.setVisibility(View.GONE);
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(finalSanctionStatus);
            }
            // The request number is mat_req_no and mat_req_sno joined by a hyphen, so 45 and 2
            // give "45-2".
            holder.reqNo.setText(String.valueOf(item.getString(("mat_req_no")) + "-" + item.getString("mat_req_sno")));

            // The requester value is left blank when the key is missing, holds the text "null", or
            // is empty. The label is shown in every case.
            if (item.has("employee_name") && !item.getString("employee_name").equalsIgnoreCase("null") && !TextUtils.isEmpty(item.getString("employee_name"))) {

                holder.employeeName.setText(Html.fromHtml("<font color=#888888>" + context.getString(R.string.request_by) + ":</font> <font color=#444444>" + item.getString("employee_name") + "</font>"));
            }
            else {
                holder.employeeName.setText(Html.fromHtml("<font color=#888888>" + context.getString(R.string.request_by) + ":</font> <font color=#444444></font>"));

            }
            if (item.has("status_color")) {
                // status_color must be a decimal integer string, read as a packed ARGB colour.
                // When the key is absent, the card keeps its current background.
                holder.cardView.setBackgroundColor(Integer.parseInt(item.getString("status_color")));
            }
            if (item.has("item")) {
                holder.pendingItems.setText(context.getString(R.string.prnding_item) + " " + item.getString("item"));
            }

            // mat_req_date must contain a space: the part before it is the date and the part after
            // it is the time. A time of exactly "00:00:00" shows only the date through
            // DateReverse.reverseDateyyyytodd; any other time shows the whole raw string.
            String datetime = item.getString("mat_req_date").split(" ")[0];
            String time = item.getString("mat_req_date").split(" ")[1].equals("00:00:00") ? DateReverse.reverseDateyyyytodd(datetime) : item.getString("mat_req_date");
            holder.dateTime.setText(time);

            // Days are counted from the date part only, through
            // GeneralUtility.getDaysBetweenDates. They appear after the pending label, for example
            // as "3 days".
            long pendingDays = GeneralUtility.getDaysBetweenDates(datetime);
            holder.pendingDays.setText(context.getString(R.string.pending) + pendingDays + " days");


            // A request_type holding the text "null" leaves the value blank after the label.
            if (item.getString("request_type").equalsIgnoreCase("null")) {
                holder.siteName.setText(Html.fromHtml("<font color=#888888> " + context.getString(R.string.request_type) + ": </font> <font color=#444444></font>"));

            } else {
                holder.siteName.setText(Html.fromHtml("<font color=#888888>" + context.getString(R.string.request_type) + ": </font> <font color=#444444>" + item.getString("request_type") + "</font>"));
            }


            // item_qty is passed through GeneralUtility.trimTrailingZeroes and shown in green
            // after the label.
            holder.indentQty.setText(Html.fromHtml("<font color=#888888>" + context.getString(R.string.item_qty) + ":</font> <font color=#4cae50>" + GeneralUtility.trimTrailingZeroes(item.getString("item_qty")) + "</font>"));

        } catch (JSONException e) {
            // A missing key ends binding for this row at that point. The error is sent through
            // GeneralUtility with the context and then printed.
            GeneralUtility.sendErrorReportToServer("", e, context);
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only ever reused for the same
        // position and never for another row.
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView reqNo,  status, siteName, firstLevel, secondLevel, thirdLevel, pendingDays, employeeName, indentQty;
        TextView pendingItems;
        CardView cardView;
        MaterialRippleLayout ripple;
        TextView dateTime;
        RelativeLayout pendingLevels;


        public MYViewHolder(View itemView) {
            super(itemView);
            pendingItems = itemView.findViewById(R.id.pending_items);
            status = itemView.findViewById(R.id.status);
            reqNo = itemView.findViewById(R.id.req_no);
            firstLevel = itemView.findViewById(R.id.level1);
            secondLevel = itemView.findViewById(R.id.level2);
            thirdLevel = itemView.findViewById(R.id.level3);
            cardView = itemView.findViewById(R.id.cardView);
            dateTime = itemView.findViewById(R.id.dateTime);
            pendingDays = itemView.findViewById(R.id.pendingDays);
            siteName = itemView.findViewById(R.id.siteName);
            employeeName = itemView.findViewById(R.id.empName);
            indentQty = itemView.findViewById(R.id.indentqty);
            ripple = itemView.findViewById(R.id.ripple);
            pendingLevels = itemView.findViewById(R.id.pending_levels);
            // Taps are taken on the ripple layout, not on itemView. The adapter position is read
            // at tap time so it stays correct after inserts or removals, and taps with NO_POSITION
            // are ignored.
            ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    mrClickedListener.onMRClicked(items.get(position));
                }
            });
        }
    }

    public interface MrClickedListener {
        void onMRClicked(JSONObject mrObject);
    }
}
