/*
 * Shows one flat list that mixes section titles and entries. String elements become title rows
 * using a fixed layout. Every other element is cast to JSONObject and shown as a radio button
 * labelled with its textKey value. The entry layout comes from the constructor and needs a view
 * with id radio of the easyfont RadioButton type. The list changes only through updateList, which
 * rebinds every row.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.RadioButton;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.interfaces.LedgerClickHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupedItemsRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Object> alertsListItems;
    String idKey, textKey;
    int layoutResId;

    LedgerClickHandler ledgerClickHandler;

    /**
     * layoutResId is the layout inflated for every entry row.
     */
    public GroupedItemsRecyclerviewAdapter(ArrayList<Object> alertsListItems, int layoutResId, String idKey, String textKey) {
        this.alertsListItems = alertsListItems;
        this.layoutResId = layoutResId;
        this.idKey = idKey;
        this.textKey = textKey;


        this.ledgerClickHandler = ledgerClickHandler;
    }

    public void updateList(ArrayList<Object> updatedList) {
        this.alertsListItems = updatedList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder recyclerViewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {

            case 0:
                view = inflater.inflate(R.layout.alerts_item_date_recyclerview, parent, false);
                recyclerViewHolder = new TitleViewHolder(view);
                break;

            case 1:
                view = inflater.inflate(layoutResId, parent, false);
                recyclerViewHolder = new ItemsViewHolder(view);
                break;

        }
        return recyclerViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows each element's class; e.g. ["Today", {…}, {…}, "Yesterday", {…}] gives
        // types 0, 1, 1, 0, 1. Any element that is not a String must be a JSONObject, or the cast
        // in onBindViewHolder fails.
        return (alertsListItems.get(position) instanceof String) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switching on the holder's own type keeps each holder paired with the view that
        // onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case 0:
                String title = (String) alertsListItems.get(position);
                (( TitleViewHolder) holder).title.setText(title);
                break;

            case 1:
                final JSONObject item = (JSONObject) alertsListItems.get(position);
                final ItemsViewHolder itemsViewHolder = ((ItemsViewHolder) holder);

                try {
                    // A missing textKey throws a JSONException, which is printed; this call then
                    // sets no label.
                    itemsViewHolder.radioButton .setText( item.getString(textKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }



                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return (alertsListItems != null ? alertsListItems.size() : 0);
    }



    private class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        public TitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }



    private class ItemsViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        public ItemsViewHolder(View view) {
            super(view);
            radioButton = view.findViewById(R.id.radio);
        }

    }




}
