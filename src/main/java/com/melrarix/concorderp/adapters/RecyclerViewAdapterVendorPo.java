package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.interfaces.RvItemClicked;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a flat list that mixes String titles (account names) and JSONObject purchase orders. Each
 * element's class decides its row layout.
 */
public class RecyclerViewAdapterVendorPo extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;

    /*ArrayList can have a string, which is a title,
     * jsonObject, which is a item*/
    ArrayList items;
    RvItemClicked itemClickListener;

    /**
     * These values must match what getItemViewType returns. Any element that is not a String is
     * treated as data and cast to JSONObject, so other element types throw ClassCastException when
     * bound.
     */
    final int TYPE_TITLE = 0;
    final int TYPE_DATA = 1;

    /**
     * Constructor of the class.
     *
     * @param context      - context
     * @param items        - items to be shown
     * @param eventListener - events listener
     */
    public RecyclerViewAdapterVendorPo(Context context, ArrayList items, RvItemClicked eventListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = eventListener;
    }

    /**
     * Creates a new view holder.
     *
     * @param parent   - the parent group of the view.
     * @param viewType - type of the view
     * @return view holder instance
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView; // The root view

        switch (viewType) {
            case TYPE_TITLE:
                rootView = LayoutInflater.from(context).inflate(R.layout.recyclerview_vendorpo_row_layout, parent, false);
                return new TitleViewHolder(rootView);
            case TYPE_DATA:
                rootView = LayoutInflater.from(context).inflate(R.layout.vendorpo_layout_dynamic, parent, false);
                return new DataViewHolder(rootView);
        }

        // Reached only for view types other than TYPE_TITLE and TYPE_DATA, which getItemViewType
        // never returns.
        return null;
    }

    /**
     * Populates the data into the view holder
     *
     * @param viewHolder view holder instance
     * @param position   position of the item
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        switch (getItemViewType(position)) {

            case TYPE_TITLE:
                /*Casting to string, as its holding a name of account*/
                String name = (String) items.get(position);

                TitleViewHolder titleHolder = (TitleViewHolder) viewHolder;
                titleHolder.accountName.setText(name);
                break;

            case TYPE_DATA:
                /*Casting to jsonobject, as its holding a Purchase Order*/
                final JSONObject item = (JSONObject) items.get(position);

                DataViewHolder dataHolder = (DataViewHolder) viewHolder;


                try {
                    // The count is the number of entries in "detail", e.g. 3 entries show "3 Items
                    // due".
                    dataHolder.items_due.setText(item.getJSONArray("detail").length() + " Items due");
                    dataHolder.name.setText(item.getString("po_date"));
                    dataHolder.delivery_site.setText(item.getString("delivary_location_name"));
                    // The number and serial are joined with a slash, e.g. po_no "120" and po_sno
                    // "4" show "120/4".
                    dataHolder.number.setText(item.getString("po_no") + "/" + item.getString("po_sno"));

                    //Setting a click listener on item
                    dataHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A null listener is allowed; clicks are then ignored.
                            if (itemClickListener != null) {
                                itemClickListener.itemClicked(item);
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }
    }

    /**
     * Updates the list with new list & notifies the adapter
     *
     * @param vendorList new list comprising items to be shown to user
     */
    public void updateList(ArrayList vendorList) {
        this.items = vendorList;
        notifyDataSetChanged();
    }

    /**
     * Returns the count of items in the adapter
     *
     * @return count of items
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty. getItemViewType and onBindViewHolder assume it is non-null
        // once rows exist.
        return items != null ? items.size() : 0;
    }

    /**
     * Determines the type of item on the position.
     *
     * @param position - position
     */
    @Override
    public int getItemViewType(int position) {

        /*If its a string means title*/
        if (items.get(position) instanceof String)
            return TYPE_TITLE;

            /*else its a jsonobject means data*/
        else
            return TYPE_DATA;
    }

    /**
     * Returns the id of an item
     *
     * @param position - position id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the account name
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView accountName;
        TextView poPending;

        TitleViewHolder(View itemView) {
            super(itemView);
            accountName = (TextView) itemView.findViewById(R.id.account_name);
            poPending = (TextView) itemView.findViewById(R.id.po_pending);
        }
    }


    class DataViewHolder extends RecyclerView.ViewHolder {
        private final TextView items_due;
        private final TextView number;
        private final TextView name;
        private final TextView delivery_site;

        DataViewHolder(View itemView) {
            super(itemView);
            items_due = (TextView) itemView.findViewById(R.id.items_due);
            name = (TextView) itemView.findViewById(R.id.name);
            number = (TextView) itemView.findViewById(R.id.number);
            delivery_site = (TextView) itemView.findViewById(R.id.delivery_site);
        }
    }
}
