/*
 * Renders the dashboard approval tiles with tint, label and count badge, and adds a checkbox per
 * tile that mirrors the item's "status" field. Each tap flips the checkbox and writes "1" or "0"
 * back into that item's "status". The JSONObjects in the list handed to updateList therefore carry
 * the choices, and the caller can read them back from that list. Tint and badge follow the
 * position-indexed colour array and the cap at 99.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterEditDashboardApprovals extends RecyclerView.Adapter<RecyclerViewAdapterEditDashboardApprovals.MyViewHolder> {
    Context context;
    /**
     * Shared with the caller: taps edit the objects in this list in place.
     */
    ArrayList<JSONObject> items ;

    public RecyclerViewAdapterEditDashboardApprovals(Context context)
{
    this.context = context;

}
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
    {
        View view ;
        view = LayoutInflater.from(context).inflate(R.layout.recyclerview_dashboard_editapproval_layout,parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            final JSONObject item = items.get(position) ;

            String color = "#009587" ;
            String[] dashboard_items =  context.getResources().getStringArray(R.array.dashboard_items) ;

            // Positions past the end of dashboard_items keep the default colour.
            if (position < dashboard_items.length)
            {
                color = dashboard_items[position] ;
            }

            try
            {
                ViewCompat.setBackgroundTintList(holder.icon, ColorStateList.valueOf(Color.parseColor("" + color)));
            } catch (NumberFormatException ex)
            {
                ViewCompat.setBackgroundTintList(holder.icon, ColorStateList.valueOf(Color.parseColor("#009587")));
            }

            holder.label.setText(item.getString("label"));
            // Counts "3" with outof "0" shows "3"; counts "101" with outof "12" shows "99+/12".
            if (!(item.getString("outof").equalsIgnoreCase("0")))
            {
                holder.circleText.setText((Integer.parseInt(item.getString("counts"))>99?Html.fromHtml(99+"<sup><small>+</small></sup>"):item.getString("counts"))+"/"+(Integer.parseInt(item.getString("outof"))>99?Html.fromHtml(99+"<sup><small>+</small></sup>"):item.getString("outof")));
            }
            else
                holder.circleText.setText(Integer.parseInt(item.getString("counts"))>99?99+"+":item.getString("counts"));



            // Only a "status" of "1" checks the box; a missing key or any other value leaves it
            // unchecked. Setting it on every bind also clears the state of a reused view.
            holder.checkBox.setChecked(item.has("status")  && item.getString("status").equalsIgnoreCase("1"));
            holder.touchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // The box is flipped first, and its new state is then stored, so the checkbox
                    // and the item agree. A failed put is only printed, leaving the two out of
                    // step.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    try {
                        // "status" is stored as the string "1" or "0", the form the bind check
                        // reads.
                        item.put("status" , holder.checkBox.isChecked()?"1":"0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            // A missing "label", "outof" or "counts" stops the bind and is reported with an empty
            // message.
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
        // Every tile is rebound, re-reading "status" from the new objects.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        return i;
    }


    class MyViewHolder extends  RecyclerView.ViewHolder
    {
        TextView label ;
        AutofitTextView circleText ;
        ImageView icon ;
        ImageView newBadge ;
        MaterialRippleLayout  touchLayout ;
        AppCompatCheckBox checkBox ;

        public MyViewHolder(View view)
        {
            super(view);
            label = view.findViewById(R.id.text);
            circleText  = view.findViewById(R.id.circle_text);
            icon = view.findViewById(R.id.imageView) ;
            newBadge = view.findViewById(R.id.neww);
            touchLayout = view.findViewById(R.id.custom_touch);
            checkBox = view.findViewById(R.id.check);
        }
    }

}
