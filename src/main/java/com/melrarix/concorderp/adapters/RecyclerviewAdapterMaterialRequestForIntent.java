/*
 * Binds material-request JSON objects to cards that show the request number, requester, request
 * type, item quantity, request date and the number of days the request has been pending. Rows
 * whose sanction_status is pending show up to three level labels instead of the status text.
 * Tapping one of those labels posts a ShowLevelNamesEvent on the default EventBus carrying that
 * level number and the row's site_id. The list arrives through updateList, and a tap on a card's
 * ripple layout hands that row's JSON object to the MrClickedListener. JSON errors during binding
 * go to GeneralUtility.sendErrorReportToServer, and the row keeps whatever was bound before the
 * failure.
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

public class RecyclerviewAdapterMaterialRequestForIntent extends RecyclerView.Adapter<RecyclerviewAdapterMaterialRequestForIntent.MYViewHolder>{

    Context context;
    /**
     * Receives the JSON object of whichever card's ripple layout was tapped.
     */
    MrClickedListener clickListener;
    private  ApproveRejectMaterialRequestCallback approveRejectMaterialRequestCallback;
    /**
     * Null until updateList is first called; getItemCount treats null as an empty list.
     */
    ArrayList<JSONObject> requests;

    /**
     * Implemented by the host to learn which request was opened; the object passed is the instance
     * held in the current list.
     */
    public  interface MrClickedListener{
        void onMRClicked(JSONObject selectedRequest);
    }

    public RecyclerviewAdapterMaterialRequestForIntent(Context context, ApproveRejectMaterialRequestCallback approveRejectMaterialRequestCallback, MrClickedListener clickListener) {
        this.context = context;
        this.approveRejectMaterialRequestCallback = approveRejectMaterialRequestCallback;
        this.clickListener = clickListener;
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.recyclerviewlayout_material_request, viewGroup, false);
        return new MYViewHolder(v);
    }

    /**
     * Replaces the list reference wholesale and redraws every row with no diffing, so callers pass
     * the full set each time.
     */
    public void updateList( ArrayList<JSONObject> requests)
    {
        this.requests = requests;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MYViewHolder holder, int i) {
        JSONObject object =  requests.get(i);

        // Any missing key makes getString throw JSONException, which jumps to the catch and leaves
        // every field after that point unset on this holder.
        try {
            final String status = requests.get(i).getString("sanction_status");
            final String status1 =  requests.get(i).getString("sanction_status");

            // The match ignores case, so "Pending" and "PENDING" both take the level branch; any
            // other value, for example "Approved", is shown as plain status text.
            if (status.equalsIgnoreCase("pending")) {
                holder.pendingLevels.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.GONE);
                // A label is shown only when its pendN key exists and is not JSON null. Otherwise
                // it is hidden.
                if (!object.isNull("pend1")) {
                    holder.level1.setVisibility(View.VISIBLE);
                } else {
                    holder.level1.setVisibility(View.GONE);
                }

                // The listener is attached even when the label is hidden, so a GONE label simply
                // never receives taps. It captures this row's object, so site_id always comes from
                // the bound request.
                holder.level1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (status.toLowerCase().contains("pending")
                                | status.toLowerCase().contains("hold")) {
                            ShowLevelNamesEvent event = null;
                            try {
                                // The level number is passed as a string, with an empty first
                                // argument, and the site is set separately from the row's JSON.
                                event = new ShowLevelNamesEvent("", "1");
                                event.setSite_id(object.getString("site_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Posted on the default EventBus; whichever subscriber handles
                            // ShowLevelNamesEvent decides what to show for this level.
                            EventBus.getDefault().post(event);
                        }
                    }

                });

                if (!object.isNull("pend2")) {
                    holder.level2.setVisibility(View.VISIBLE);
                } else {
                    holder.level2.setVisibility(View.GONE);
                }

                holder.level2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (status.toLowerCase().contains("pending")
                                | status.toLowerCase().contains("hold")) {
                            ShowLevelNamesEvent event = null;
                            try {
                                event = new ShowLevelNamesEvent("", "2");
                                event.setSite_id(object.getString("site_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            EventBus.getDefault().post(event);
                        }
                    }

                });

                if (!object.isNull("pend3")) {
                    holder.level3.setVisibility(View.VISIBLE);
                } else {
                    holder.level3.setVisibility(View.GONE);
                }

                holder.level3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (status.toLowerCase().contains("pending")
                                | status.toLowerCase().contains("hold")) {
                            ShowLevelNamesEvent event = null;
                            try {
                                event = new ShowLevelNamesEvent("", "3");
                                event.setSite_id(object.getString("site_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            EventBus.getDefault().post(event);
                        }

                    }

                });

            } else {
                // Non-pending rows hide all three levels at once through their container and
                // display the raw sanction_status value.
                holder.pendingLevels.setVisibility(View.GONE);
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(status);
            }
            // Joins the number and the serial with a hyphen, so mat_req_no 45 and mat_req_sno 2
            // display as "45-2".
            holder.reqNo.setText(
                    String.valueOf(object.getString("mat_req_no") +
                            "-"+ object.getString("mat_req_sno")));

            // The requester name is shown only when the key exists, is not the literal text "null"
            // and is not empty. Otherwise the label is shown with an empty value so the row layout
            // stays the same.
            if (object.has("employee_name") && !object.getString("employee_name").equalsIgnoreCase("null")
                    && !TextUtils.isEmpty(object.getString("employee_name"))) {
                String siteHTML = "<font color=#888888>" + context.getString(R.string.request_by) + ":</font> <font color=#444444>"
                        +object.getString("employee_name") + "</font>";
                holder.empName.setText(Html.fromHtml(siteHTML));
            } else {
                String siteHTML = "<font color=#888888>" + context.getString(R.string.request_by) + ":</font> <font color=#444444>"+""+"</font>";
                holder.empName.setText(Html.fromHtml(siteHTML));
            }
            // status_color must be a decimal integer, because Integer.parseInt reads it and
            // setBackgroundColor treats the result as packed ARGB; for example, -1 is opaque
            // white. Without the key the card keeps the background it already has.
            if (object.has("status_color")) {
                holder.cardView.setBackgroundColor(Integer.parseInt(object.getString("status_color")));
            }
            // Filled only when the item key exists; otherwise the text stays as it was last set on
            // this holder.
            if (object.has("item")) {
                holder.pendingItems.setText(context.getString(R.string.prnding_item) +" "+ object.getString("item"));
            }

            // mat_req_date must contain a space separating a date part and a time part;
            // dateTime[0] is the date and dateTime[1] is the time.
            String[] dateTime = object.getString("mat_req_date").split(" ");
            String date = dateTime[0];
            String time = dateTime[1];
            // When the time is exactly 00:00:00, only the date part is shown, reformatted by
            // DateReverse.reverseDateyyyytodd. Any other time shows the whole raw value unchanged.
            if (time.equals("00:00:00")) {
                date = DateReverse.reverseDateyyyytodd(date);
            } else {
                date = object.getString("mat_req_date");
            }
            holder.dateTime.setText(date);
            // Pending days are counted from the date part only, so the time of day never shifts
            // the count; a result of 5 displays as the pending label followed by "5 days".
            long daysDifference = GeneralUtility.getDaysBetweenDates(dateTime[0]);
            holder.pendingDays.setText(context.getString(R.string.pending) + daysDifference + " days");
            // The literal text "null" shows the label with an empty value, while a missing key
            // throws and skips the rest of the bind.
            if (object.getString("request_type").equalsIgnoreCase("null")) {
                String siteHTML = "<font color=#888888> " + context.getString(R.string.request_type) +
                        ": </font> <font color=#444444>" + "" + "</font>";
                holder.siteName.setText(Html.fromHtml(siteHTML));
            } else {
                String siteHTML = "<font color=#888888>" + context.getString(R.string.request_type) + ": </font> <font color=#444444>"
                        + object.getString("request_type") + "</font>";
                holder.siteName.setText(Html.fromHtml(siteHTML));
            }

            // The quantity is rendered in green after a grey label, with its number passed through
            // GeneralUtility.trimTrailingZeroes first.
            String html = "<font color=#888888>" + context.getString(R.string.item_qty)
                    + ":</font> <font color=#4cae50>"
                    + GeneralUtility.trimTrailingZeroes(object.getString("item_qty")) + "</font>";
            holder.indentQty.setText(Html.fromHtml(html));


        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("",e,context);
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list has been supplied, so the adapter can be attached before data
        // arrives.
        return requests != null ? requests.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView reuses a holder only for the same
        // position and never hands one row's views to another.
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView pendingItems, status;
        TextView reqNo, empName, dateTime, siteName;
        TextView indentQty, pendingDays;
        CardView cardView;
        TextView level1, level2, level3;
        RelativeLayout pendingLevels;
        MaterialRippleLayout ripple;
        public MYViewHolder(View view) {
            super(view);

            pendingItems = view.findViewById(R.id.pending_items);
            status = view.findViewById(R.id.status);
            reqNo = view.findViewById(R.id.req_no);
            level1 = view.findViewById(R.id.level1);
            level2 = view.findViewById(R.id.level2);
            level3 = view.findViewById(R.id.level3);
            cardView = view.findViewById(R.id.cardView);
            dateTime = view.findViewById(R.id.dateTime);
            pendingDays = view.findViewById(R.id.pendingDays);
            siteName = view.findViewById(R.id.siteName);
            empName = view.findViewById(R.id.empName);
            indentQty = view.findViewById(R.id.indentqty);
            ripple=  view.findViewById(R.id.ripple);
            pendingLevels  = view.findViewById(R.id.pending_levels);
            ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, so it
                    // matches the current list. NO_POSITION occurs while the item is being removed
                    // or the data is being refreshed, and in that case the tap is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    clickListener.onMRClicked(requests.get(position));
                }
            });
        }
    }
}
