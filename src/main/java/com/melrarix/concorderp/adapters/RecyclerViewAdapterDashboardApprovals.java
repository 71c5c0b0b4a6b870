/*
 * Renders dashboard approval tiles from a list of JSONObjects supplied through updateList. Each
 * tile shows a tinted icon, a label, a count badge and an optional new marker, with the tint taken
 * by row position from a colour string array in the resources. Tapping a tile opens an activity
 * chosen from its item. An item carrying an "api" key opens ActivateDeviceActivity with that api
 * and its title; otherwise the lowercased label is matched against a fixed series of substrings.
 * JSON errors while binding or handling a tap are sent through
 * GeneralUtility.sendErrorReportToServer and printed.
 */
package com.melrarix.concorderp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.ActivateDeviceActivity;
import com.melrarix.concorderp.activities.ExpenseListlActivity;
import com.melrarix.concorderp.activities.IndentActivity;
import com.melrarix.concorderp.activities.LeaveDetailsActivity;
import com.melrarix.concorderp.activities.MaterialRequestList;
import com.melrarix.concorderp.activities.PaymentRequisitionActivity;
import com.melrarix.concorderp.activities.PurchaseAndContractBill;
import com.melrarix.concorderp.activities.PurchaseOrder;
import com.melrarix.concorderp.activities.RuningBills;
import com.melrarix.concorderp.activities.SalaryDetails;
import com.melrarix.concorderp.activities.WorkOrderApproval;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterDashboardApprovals extends RecyclerView.Adapter<RecyclerViewAdapterDashboardApprovals.MyViewHolder> {
    Context context;
    /**
     * Null until updateList is first called; getItemCount treats null as empty.
     */
    ArrayList<JSONObject> items ;
    public RecyclerViewAdapterDashboardApprovals(Context context)
{
    this.context = context;

}
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
    {
        View view ;
        view = LayoutInflater.from(context).inflate(R.layout.recyclerview_dashboard_approval_layout,parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            final JSONObject item = items.get(position) ;

            String color = "#009587" ;
            // The array is read from resources on every bind. Entry n colours the nth tile, and
            // tiles beyond its length keep the default.
            String[] dashboard_items =  context.getResources().getStringArray(R.array.dashboard_items) ;

            if (position < dashboard_items.length)
            {
                color = dashboard_items[position] ;
            }

            try
            {
                // A colour string whose digits fail to parse throws NumberFormatException, and the
                // tile falls back to the default colour.
                ViewCompat.setBackgroundTintList(holder.icon, ColorStateList.valueOf(Color.parseColor("" + color)));
            } catch (NumberFormatException ex)
            {
                ViewCompat.setBackgroundTintList(holder.icon, ColorStateList.valueOf(Color.parseColor("#009587")));
            }

            holder.label.setText(item.getString("label"));
            // With a non-zero "outof", the badge reads counts/outof, each value above 99 shown as
            // 99+, so counts "7" and outof "120" give "7/99+". With an "outof" of "0", only the
            // count is shown, so counts "150" gives "99+". Both values arrive as strings and are
            // parsed with Integer.parseInt.
            if (!(item.getString("outof").equalsIgnoreCase("0")))
            {
                holder.circleText.setText((Integer.parseInt(item.getString("counts"))>99?Html.fromHtml(99+"<sup><small>+</small></sup>"):item.getString("counts"))+"/"+(Integer.parseInt(item.getString("outof"))>99?Html.fromHtml(99+"<sup><small>+</small></sup>"):item.getString("outof")));
            }
            else
                holder.circleText.setText(Integer.parseInt(item.getString("counts"))>99?99+"+":item.getString("counts"));



            // The marker shows only when "New" is present and true. A missing key hides it, which
            // also clears a marker left visible on a reused view.
            if (item.has("New") && item.getBoolean("New") )
            {
                    holder.newBadge.setVisibility(View.VISIBLE);
            }
            else
                holder.newBadge.setVisibility(View.GONE);

            // The listener captures this bind's item, and binding again replaces it.
            holder.touchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {

                    try {




                        // An "api" key wins over every label rule. The item must also carry
                        // "title"; otherwise getString throws, and the tap is reported instead of
                        // navigating.
                        if (item.has("api"))
                        {
                            Intent appDetailActivity = new Intent(context, ActivateDeviceActivity.class);
                            appDetailActivity.putExtra("api" , item.getString("api")) ;
                            appDetailActivity.putExtra("title" , item.getString("title")) ;
                            // The cast assumes the adapter was built with an Activity context;
                            // every branch below makes the same cast.
                            context.startActivity(appDetailActivity);
                            ((Activity)context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        }

                        else if (item.getString("label").toLowerCase().contains("requisition"))
                        {
                            // The label rules are checked top to bottom with contains on the
                            // lowercased label, and the first match wins. A label holding both
                            // "po" and "indent" therefore opens PurchaseOrder. A label matching
                            // none of the rules leaves the tap with no effect.
                            Intent appDetailActivity = new Intent(context, PaymentRequisitionActivity.class);
                            context.startActivity(appDetailActivity);
                            ((Activity)context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                        }

                        else if (item.getString("label").toLowerCase().contains("site. expenses"))
                        {
                            Intent appDetailActivity = new Intent(context, ExpenseListlActivity.class);
                            context.startActivity(appDetailActivity);
                            ((Activity)context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);


                        }

                        else if (item.getString("label").toLowerCase().contains("salary"))
                        {
                            Intent appDetailActivity = new Intent(context, SalaryDetails.class);
                            context.startActivity(appDetailActivity);
                            ((Activity)context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);


                        }


                        else if (item.getString("label").toLowerCase().contains("po"))
                        {
                            // "po" is a bare substring, so any label containing those two letters
                            // that the earlier checks did not catch lands here, ahead of the
                            // indent, material request, bill, work order and leave rules.
                            Intent appDetailActivity = new Intent(context, PurchaseOrder.class);
                            context.startActivity(appDetailActivity);
                            ((Activity)context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);


                        }

                        else if (item.getString("label").toLowerCase().contains("indent"))
                        {
                            Intent appDetailActivity = new Intent(context, IndentActivity.class);
                            context.startActivity(appDetailActivity);
                            ((Activity)context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        }

                        else if (item.getString("label").toLowerCase().contains("material request"))
                        {
                            Intent appDetailActivity = new Intent(context, MaterialRequestList.class);
                            context.startActivity(appDetailActivity);
                            ((Activity)context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                        }

                        else if (item.getString("label").toLowerCase().contains("ra bill"))
                        {
                            Intent appDetailActivity = new Intent(context,RuningBills.class);
                            context.startActivity(appDetailActivity);
                            ((Activity)context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                        }

                        else if (item.getString("label").toLowerCase().contains("purchase/work bill"))
                        {
                            Intent appDetailActivity = new Intent(context, PurchaseAndContractBill.class);
                            context.startActivity(appDetailActivity);
                            ((Activity)context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        }

                        else if (item.getString("label").toLowerCase().contains("work order"))
                        {
                            Intent appDetailActivity = new Intent(context, WorkOrderApproval.class);
                            context.startActivity(appDetailActivity);
                            ((Activity)context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        }

                        else if (item.getString("label").toLowerCase().contains("leave"))
                        {
                            Intent appDetailActivity = new Intent(context, LeaveDetailsActivity.class);
                            // Leave details are opened with show_alert set to "0"; among the label
                            // rules, this is the only branch that passes an extra.
                            appDetailActivity.putExtra("show_alert" , "0") ;
                            context.startActivity(appDetailActivity);
                            ((Activity)context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);


                        }
                    } catch (JSONException e) {
                        // A failed key lookup during a tap is reported with an empty message and
                        // the exception, then printed.
                        GeneralUtility.sendErrorReportToServer("" , e,context );

                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            // A missing key during binding stops the bind at that point, so fields set after it
            // keep what the view held before.
            GeneralUtility.sendErrorReportToServer("" , e,context );
            e.printStackTrace();
        }





    }

    @Override
    public int getItemCount()
    {
        return items == null?0:items.size() ;
    }

    public void updateList(ArrayList<JSONObject> items) {
        this.items = items;
        // The list reference is kept as given, and every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // With the position as the view type, onCreateViewHolder runs once per distinct position,
        // and holders are not shared between positions.
        return i;
    }


    class MyViewHolder extends  RecyclerView.ViewHolder
    {
        TextView label ;
        AutofitTextView circleText ;
        ImageView icon ;
        ImageView newBadge ;
        MaterialRippleLayout  touchLayout ;

        public MyViewHolder(View view)
        {
            super(view);
            // Each view is looked up once per holder; an id absent from the layout leaves its
            // field null.
            label = view.findViewById(R.id.text);
            circleText  = view.findViewById(R.id.circle_text);
            icon = view.findViewById(R.id.imageView) ;
            newBadge = view.findViewById(R.id.neww);
            touchLayout = view.findViewById(R.id.custom_touch);
        }
    }

}
