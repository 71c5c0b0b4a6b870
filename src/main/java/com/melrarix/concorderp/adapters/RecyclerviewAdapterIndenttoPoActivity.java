/*
 * Lists indents as cards showing number and serial, sanction status, who received it, date, days
 * pending, location, and requested quantity. A card can be tinted by a colour value from the data.
 * The caller installs the list with updateList. Tapping a card's ripple opens the IndentDetails
 * screen with the indent's values passed as Intent extras. Every key is read from the row's
 * JSONObject, and a missing key ends the bind at that point.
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
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts with no list. getItemCount treats that as empty until updateList is called.
 */
public class RecyclerviewAdapterIndenttoPoActivity extends RecyclerView.Adapter<RecyclerviewAdapterIndenttoPoActivity.MYViewHolder> {

    Context context;
    ArrayList<JSONObject> items;

    public RecyclerviewAdapterIndenttoPoActivity(Context context){
        this.context = context;
    }

    public void updateList(ArrayList<JSONObject> taskList) {
        this.items = taskList;
        notifyDataSetChanged();
    }
    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View Layout = LayoutInflater.from(context).inflate(R.layout.recyclerviewlayout_indent, parent, false);
        return new MYViewHolder(Layout);
    }

    @Override
    public void onBindViewHolder(MYViewHolder holder, int position) {
        final JSONObject object = items.get(position);
        try {
            String sanctionStaus= items.get(position).getString("sanction_status");
            // The pending-levels block is always hidden and the status line always shown, whatever
            // the status value.
            holder.pendingLevels.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(sanctionStaus);
            holder.reqNoView.setText(object.getString("indent_no") +"-"+ object.getString("indent_sno"));
            // The label is drawn in grey and the value in a darker grey through HTML font tags
            // rendered by Html.fromHtml.
            String empName= "<font color=#888888>"+ context.getString(R.string.received_by)+":</font> <font color=#444444>"+object.getString("employee_name")+"</font>";
            holder.empName.setText(Html.fromHtml(empName));
            // Only the date part is formatted when the time is exactly midnight; otherwise the
            // full stored text is shown. indent_date must contain a space, or index 1 throws an
            // exception that the JSONException catch does not handle.
            String date = object.getString("indent_date").split(" ")[0];
            if(object.getString("indent_date").split(" ")[1].equals("00:00:00")) {
                date = DateReverse.reverseDateyyyytodd(date);
            }
            else{
                date = object.getString("indent_date");
            }if(object.has("status_color")) {
                // status_color is parsed as a signed decimal ARGB int, for example "-65536" is
                // 0xFFFF0000, opaque red. A non-numeric value throws NumberFormatException, which
                // the JSONException catch does not handle.
                holder.cardView.setBackgroundColor(Integer.parseInt(object.getString("status_color")));
            }
            holder.dateTime.setText(date);



            // Only the date part of indent_date is passed in to count the days pending.
            long daysPending = GeneralUtility.getDaysBetweenDates(object.getString("indent_date").split(" ")[0]);


            holder.pendingDays.setText(context.getString(R.string.pending)+daysPending+" days");
            // A missing location arrives as the text "null", so the label is shown with an empty
            // value.
            if(object.getString("location_name").equals("null")) {
                String siteName= "<font color=#888888>"+ context.getString(R.string.location)+":</font> <font color=#444444>"+"</font>";
                holder.siteName.setText(Html.fromHtml(siteName));
            }
            else{
                String siteName= "<font color=#888888>"+ context.getString(R.string.location)+":</font> <font color=#444444>"+object.getString("location_name")+"</font>";
                holder.siteName.setText(Html.fromHtml(siteName));
            }

            String indentfQty= context.getString(R.string.request_qty)+GeneralUtility.trimTrailingZeroes(object.getString("indent_qty"))+"</font>";
            holder.indentQty.setText(Html.fromHtml(indentfQty));

        // The formatted date is copied into a local the click listener can capture. Both the
        // "finaldate" and "date" extras receive this same text.
        String finalDate = date;
        holder.ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, IndentDetails.class);
                    // Any failure while reading a key, such as a missing user_allow, stops before
                    // startActivity, so the tap opens nothing.
                    try {
                        intent.putExtra("sitename", object.getString("location_name"));
                        intent.putExtra("sanction_status", object.getString("sanction_status"));
                        intent.putExtra("user_allow", object.getString("user_allow"));
                        intent.putExtra("finaldate", finalDate);
                        intent.putExtra("empname", object.getString("employee_name"));
                        intent.putExtra("date", finalDate);
                        intent.putExtra("detailid", object.getString("indent_id"));
                        intent.putExtra("reqno", object.getString("indent_no") +"-"+ object.getString("indent_sno"));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("",e,context);
            GeneralUtility.l(e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items!=null?items.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each position its own holder type.
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView reqNoView,statusView,pendingItems,dateTime,level1,level2,level3,pendingDays,siteName,empName,indentQty;
        RelativeLayout pendingLevels;
        CardView cardView;
        MaterialRippleLayout ripple;

        public MYViewHolder(View view) {
            super(view);
            reqNoView= view.findViewById(R.id.req_no);
            cardView= view.findViewById(R.id.cardView);
            statusView=view.findViewById(R.id.status);
            pendingLevels=view.findViewById(R.id.pending_levels);
            pendingItems=view.findViewById(R.id.pending_items);
            dateTime=view.findViewById(R.id.dateTime);
            level1=view.findViewById(R.id.level1);
            level2=view.findViewById(R.id.level2);
            level3=view.findViewById(R.id.level3);
            pendingDays=view.findViewById(R.id.pendingDays);
            siteName=view.findViewById(R.id.siteName);
            empName=view.findViewById(R.id.empName);
            indentQty=view.findViewById(R.id.indentqty);
            ripple=view.findViewById(R.id.ripple);

            // This listener does nothing. onBindViewHolder replaces it with the one that opens the
            // detail screen.
            ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }
}
