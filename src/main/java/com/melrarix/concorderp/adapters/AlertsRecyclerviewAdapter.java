/*
 * Renders an alert feed in which date header items and alert message items share one list of
 * AlertsListItem. Each item's getType value picks the row layout and view holder. Binding then
 * casts the item to DateItem or GeneralItem to match, so a type 0 item has to be a DateItem and a
 * type 1 item a GeneralItem. Alert rows tint a circle with the colour string the item carries.
 * updateList swaps the list without notifying the adapter, so the screen changes only when the
 * caller triggers a refresh.
 */
package com.melrarix.concorderp.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.beans.AlertsListItem;
import com.melrarix.concorderp.beans.DateItem;
import com.melrarix.concorderp.beans.GeneralItem;

import java.util.ArrayList;

public class AlertsRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts out empty; updateList may replace it with null, which getItemCount counts as zero
     * items.
     */
    private ArrayList<AlertsListItem> alertsListItems = new ArrayList<>();

    public void updateList(ArrayList<AlertsListItem> items) {
        this.alertsListItems = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0 or 1.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        // 0 = date header, 1 = alert message
        switch (viewType) {
            case 0:
                // Inflating against the parent gives the row the RecyclerView's layout params,
                // while false leaves the attaching to RecyclerView.
                view = layoutInflater.inflate(R.layout.alerts_item_date_recyclerview, parent, false);
                viewHolder = new DateViewHolder(view);
                break;
            case 1:
                view = layoutInflater.inflate(R.layout.alerts_item_general_recyclerview, parent, false);
                viewHolder = new GeneralViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return alertsListItems.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both the holder's type and the item's type come from getItemViewType, so the cast below
        // matches the holder's class.
        switch (holder.getItemViewType()) {
            case 0:
                DateItem dateItem = (DateItem) alertsListItems.get(position);
                ((DateViewHolder)holder).title.setText(dateItem.getDate());
                break;
            case 1:
                GeneralItem generalItem = (GeneralItem) alertsListItems.get(position);
                // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a colour name
                // and throws IllegalArgumentException for anything else; ViewCompat applies the
                // tint list across API levels.
                ViewCompat.setBackgroundTintList(((GeneralViewHolder)holder).circle, ColorStateList.valueOf(Color.parseColor(generalItem.getColor())));
                ((GeneralViewHolder)holder).date.setText(generalItem.getDate());
                ((GeneralViewHolder)holder).title.setText(generalItem.getTitle());
                ((GeneralViewHolder)holder).description.setText(generalItem.getMessage());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return alertsListItems!=null?alertsListItems.size():0;
    }

    /**
     * Header holder whose single title view shows the DateItem's date.
     */
    private class DateViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Alert holder with the title, the message body, the date and the circle whose background tint
     * takes the item's colour.
     */
    private class GeneralViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        TextView date;
        ImageView circle;

        public GeneralViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.date);
            circle = itemView.findViewById(R.id.circle);
        }
    }
}
