/*
 * Binds a list of indent records, each a JSONObject, into cards that show the request number,
 * requester, location, date, days pending and requested quantity. updateList swaps in the list and
 * redraws, and onBindViewHolder reads each field by key and sets the card's click listeners. A
 * pending record shows its level labels, and each label posts a ShowLevelNamesEvent on the default
 * EventBus carrying the level number and site_id. Any other status is shown as plain text. Tapping
 * the card opens IndentDetails with the record's fields passed as Intent extras.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.IndentDetails;
import com.melrarix.concorderp.events.paymentrequisition.ShowLevelNamesEvent;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterIndentActivity extends RecyclerView.Adapter<RecyclerviewAdapterIndentActivity.MYViewHolder> {

    Context context;
    /**
     * Null until updateList is first called, and getItemCount reports 0 until then.
     */
    public ArrayList<JSONObject> indentList;

    public RecyclerviewAdapterIndentActivity(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws every row, so later changes
     * to that list only show after another notify call.
     */
    public void updateList(ArrayList<JSONObject> al) {
        indentList = al;
        notifyDataSetChanged();
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the inflater does not apply the layout_* attributes on the
        // layout's root.
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerviewlayout_indent, null);
        return new MYViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, final int position) {
        final JSONObject indentJson = indentList.get(position);

        try {
            // sanction_status is required: a missing key throws JSONException, and the catch at
            // the end skips the rest of this bind, leaving later views with their previous
            // content.
            final String status = indentList.get(position).getString("sanction_status");
            indentList.get(position).getString("sanction_status");

            // item is optional, and when it is absent the pending-items text keeps whatever it
            // already showed.
            if(indentJson.has("item")) {
                holder.pendingItemsText.setText(context.getString(R.string.prnding_item) + indentJson.getString("item")+"");
            }

            // The match ignores case, so "Pending" and "PENDING" both take this branch and hide
            // the plain status text.
            if(status.equalsIgnoreCase("pending")){
                holder.pendingLevelsLayout.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.GONE);
                // Each level label is made visible only when its pendN key is present and
                // non-null, and nothing in this branch hides it again.
                if(!indentJson.isNull("pend1")){
                    holder.level1Text.setVisibility(View.VISIBLE);
                }
                // On tap this posts a ShowLevelNamesEvent for level "1" with the record's site_id.
                // If site_id is missing, the JSONException is printed and the event is still
                // posted, just without a site id.
                holder.level1Text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (status.toLowerCase().contains("pending") | status.toLowerCase().contains("hold")) {
                            ShowLevelNamesEvent event = null;
                            try {
                                event = new ShowLevelNamesEvent("", "1");
                                event.setSite_id(indentJson.getString("site_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(event);
                        }
                    }
                });

                if(!indentJson.isNull("pend2")){
                    holder.level2Text.setVisibility(View.VISIBLE);
                }
                // Same as level 1, for level "2".
                holder.level2Text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (status.toLowerCase().contains("pending") | status.toLowerCase().contains("hold")) {
                            ShowLevelNamesEvent event = null;
                            try {
                                event = new ShowLevelNamesEvent("", "2");
                                event.setSite_id(indentJson.getString("site_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(event);
                        }
                    }
                });

                if(!indentJson.isNull("pend3")){
                    holder.level3Text.setVisibility(View.VISIBLE);
                }
                // Same as level 1, for level "3".
                holder.level3Text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (status.toLowerCase().contains("pending") | status.toLowerCase().contains("hold")) {
                            ShowLevelNamesEvent event = null;
                            try {
                                event = new ShowLevelNamesEvent("", "3");
                                event.setSite_id(indentJson.getString("site_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(event);
                        }
                    }
                });
            }else {
                // Any non-pending status, such as "approved", is shown as raw text in place of the
                // level labels.
                holder.pendingLevelsLayout.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(status);
            }

            // The request number is indent_no and indent_sno joined by a hyphen, so 45 and 2 give
            // "45-2". The same string is sent as reqno when the card is tapped.
            holder.reqNoText.setText( indentJson.getString("indent_no") +"-"+ indentJson.getString("indent_sno"));
            // Html.fromHtml renders the label in grey and the name in a darker grey.
            String name = "<font color=#888888>" + context.getString(R.string.received_by) + ":</font> " + "<font color=#444444>" + indentJson.getString("employee_name") + "</font>";
            holder.empNameText.setText(Html.fromHtml(name));

            // indent_date is split at spaces and index 1 must exist, so the value is expected as a
            // date, a space, then a time. A time of 00:00:00 shows only the date part, passed
            // through DateReverse.reverseDateyyyytodd, while any other time shows the full stored
            // string.
            String[] date = indentJson.getString("indent_date").split(" ");
            String finaldate;
            String time = indentJson.getString("indent_date").split(" ")[1];
            if (time.equals("00:00:00")) {
                finaldate = DateReverse.reverseDateyyyytodd(date[0]);
            } else {
                finaldate = indentJson.getString("indent_date");
            }

            if (indentJson.has("status_color")){
                // status_color is parsed as a decimal int and used as a packed ARGB color. A
                // non-numeric value throws NumberFormatException, which the JSONException catch
                // below does not cover.
                holder.cardView.setBackgroundColor(Integer.parseInt(indentJson.getString("status_color")));
            }

            holder.dateTimeText.setText(finaldate);
            // Only the date part before the first space is passed, so the time of day plays no
            // part in the count.
            long peningDays = GeneralUtility.getDaysBetweenDates(indentJson.getString("indent_date").split(" ")[0]);
            holder.pendingDaysText.setText(context.getString(R.string.pending) + peningDays + " days");

            // org.json returns the text "null" for a JSON null, so this case shows the label with
            // an empty value instead of the word null.
            if (indentJson.getString("location_name").equals("null")) {

                String sname = "<font color=#888888>" + context.getString(R.string.location) + ":</font> " + "<font color=#444444>" + "</font>";
                holder.siteNameText.setText(Html.fromHtml(sname));
            } else {

                String sname = "<font color=#888888>" + context.getString(R.string.location) + ":</font> " + "<font color=#444444>" + indentJson.getString("location_name") + "</font>";
                holder.siteNameText.setText(Html.fromHtml(sname));
            }

            // The quantity goes through trimTrailingZeroes, and Html.fromHtml interprets the
            // closing font tag appended here together with any markup in the request_qty string.
            String qty =context.getString(R.string.request_qty) + GeneralUtility.trimTrailingZeroes(indentJson.getString("indent_qty")) + "</font>";
            holder.indentQtyText.setText(Html.fromHtml(qty));

            // Copied into a final local because the anonymous listener below can only capture
            // effectively final variables.
            final String finalDate = finaldate;
            // Replaces the holder's empty listener on every bind. The extras are read from
            // indentJson at tap time, so any edits made to that object after binding are what get
            // sent. finaldate and date carry the same value.
            holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent in = new Intent(context, IndentDetails.class);

                    try {
                        in.putExtra("sitename", indentJson.getString("location_name"));

                        in.putExtra("sanction_status", indentJson.getString("sanction_status"));
                        in.putExtra("user_allow", indentJson.getString("user_allow"));
                        in.putExtra("finaldate", finalDate);
                        in.putExtra("empname", indentJson.getString("employee_name"));
                        in.putExtra("date", finalDate);
                        in.putExtra("detailid", indentJson.getString("indent_id"));
                        in.putExtra("reqno", indentJson.getString("indent_no") + "-" + indentJson.getString("indent_sno"));
                        context.startActivity(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }catch (JSONException e){
            // Reports the failure to the server and logs it, leaving the row only partly bound.
            GeneralUtility.sendErrorReportToServer("", e, context);
            GeneralUtility.log(e+"");
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (indentList!=null) {
            return indentList.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override

    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // holder only for that same position, and onCreateViewHolder runs for each new position
        // shown.
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {

        TextView reqNoText, statusText, dateTimeText, level1Text, level2Text,
                level3Text, pendingDaysText, siteNameText, empNameText,pendingItemsText,indentQtyText;
        MaterialRippleLayout rippleLayout;
        RelativeLayout pendingLevelsLayout;
        CardView cardView;
        public MYViewHolder(View itemView) {
            super(itemView);

            reqNoText = itemView.findViewById(R.id.req_no);
            cardView = itemView.findViewById(R.id.cardView);
            statusText = itemView.findViewById(R.id.status);
            pendingLevelsLayout = itemView.findViewById(R.id.pending_levels);
            pendingItemsText = itemView.findViewById(R.id.pending_items);
            dateTimeText = itemView.findViewById(R.id.dateTime);
            level1Text = itemView.findViewById(R.id.level1);
            level2Text = itemView.findViewById(R.id.level2);
            level3Text = itemView.findViewById(R.id.level3);
            pendingDaysText = itemView.findViewById(R.id.pendingDays);
            siteNameText = itemView.findViewById(R.id.siteName);
            empNameText = itemView.findViewById(R.id.empName);
            indentQtyText = itemView.findViewById(R.id.indentqty);
            rippleLayout =(MaterialRippleLayout)itemView.findViewById(R.id.ripple);
            // A placeholder that does nothing, since onBindViewHolder sets the real click listener
            // on rippleLayout for each bind.
            rippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

}
