package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CounterView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An adapter to show the item details of a vendor purchase order
 */

public class RecyclerViewAdapterVendorPoDetails extends RecyclerView.Adapter<RecyclerViewAdapterVendorPoDetails.MyViewHolder> {

    Context context;

    /**
     * Null until updateList is called; getItemCount treats null as zero rows.
     */
    ArrayList<JSONObject> items; // To hold the details

    VendorPoDetailsEventListener listener;

    public RecyclerViewAdapterVendorPoDetails(Context context, VendorPoDetailsEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Called when new view holder is to be created
     *
     * @param parent   parent view group
     * @param viewType viewtype of the item
     * @return new instance of vieholder
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        /*Used to breath a view out of a xml layout*/
        LayoutInflater inflater = LayoutInflater.from(context);

        /*Lets inflate our xml layout for the row*/
        View rootView = inflater.inflate(R.layout.recyclerviewlayout_vendor_po_details, parent, false);

        /*Lets create our viewholder, rootView contains our recyclerviewlayout_vendor_po_details.xml file*/
        MyViewHolder viewHolder = new MyViewHolder(rootView);

        return viewHolder;
    }

    /**
     * Populates data into views when binding takes place
     *
     * @param holder   viewholder instance
     * @param position position of the item
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Holders are never returned to the pool, so CounterView state from one row is never
        // rebound to another. Every bind works on a fresh holder.
        holder.setIsRecyclable(false);

        // Set tag to identify each row
        holder.itemView.setTag(position + "");

        // Getting the object from the list
        final JSONObject object = items.get(position);

        try {
            // Pending is ordered minus received, both parsed from strings, e.g. "10" and "4" give
            // 6.0. It is negative when more was received than ordered. A non-numeric value throws
            // NumberFormatException, which is not caught.
            double pending = Double.parseDouble(object.getString("po_qty")) - Double.parseDouble(object.getString("grn_actqty"));

            // Seeded only once, as a string like "6.0". The object in the list is changed in
            // place, so later binds keep whatever value is stored by then.
            if (!object.has("acc_po_qty")) {
                object.put("acc_po_qty", String.valueOf(pending));
            }

            // The double prints with a decimal, e.g. 6.0 rather than 6.
            holder.pendingQty.setText(String.format("%s %s", context.getString(R.string.pending), pending));

            holder.receivedQty.setQty(object.getDouble("rec_qty"));
            holder.rejectedQty.setQty(object.getDouble("rej_qty"));
            holder.itemName.setText(object.getString("item_name"));

            /* Set units to the view*/
            holder.receivedQty.setUnits(object.getJSONArray("units"));
            holder.rejectedQty.setUnits(object.getJSONArray("units"));

            // Both counters start on the unit matching rec_qty_unitid, including the rejected
            // counter.
            holder.receivedQty.setDefaultQuantity(receivedUnitIndex(object));
            holder.rejectedQty.setDefaultQuantity(receivedUnitIndex(object));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the index of the received quantity unit in the units list.
     *
     * @return index of the matching unit, or 0 if none matches
     */
    private int receivedUnitIndex(JSONObject object) {

        try {
            for (int index = 0; index < object.getJSONArray("units").length(); index++) {
                if (object.getString("rec_qty_unitid").equalsIgnoreCase(object.getJSONArray("units").getJSONObject(index).getString("munit_id"))) {
                    return index;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Removes the item from the list
     *
     * @param position - position of item to be removed
     */
    public void removeItem(int position) {
        // Removes by index; an index outside the list throws IndexOutOfBoundsException.
        items.remove(position);

        notifyDataSetChanged();
        notifyItemRemoved(position);
        // The count passed covers the rows that shifted, e.g. removing index 2 from 6 rows marks 3
        // items starting at index 2.
        notifyItemRangeChanged(position, items.size() - position);
    }

    /**
     * Updates the list with new list & notifies the adapter
     *
     * @param newData - new list
     */
    public void updateList(ArrayList<JSONObject> newData) {
        this.items = newData;
        notifyDataSetChanged();
    }

    /**
     * Returns the count of the list items
     *
     * @return count of items
     */
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns the item id
     *
     * @param position - position
     * @return id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the view type of items
     */
    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so no holder is shared across positions.
        return position;
    }

    /**
     * An interface to define event listeners for the activity holding this adapter
     */
    public interface VendorPoDetailsEventListener {
        /**
         * Positions come from getAdapterPosition and can be RecyclerView.NO_POSITION (-1) when the
         * holder's position is not known at event time.
         */
        void onRemarkSelected(int position);

        void onReceivedQtyChanged(int from, double qty, CounterView view);

        void onRejectQuantityChanged(int from, double qty, CounterView view);

        void onReceivedQtyUnitChanged(int from, String unitName, String unitId);

        void onRejectQtyUnitChanged(int from, String unitName, String unitId);
    }

    /**
     * Represents a single row of a list
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView itemName;
        TextView pendingQty;
        CounterView receivedQty;
        CounterView rejectedQty;
        ConcordEdittext remarkInput;
        TextInputLayout remarkLayout;

        /**
         * Constructor of the class
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            itemName = itemView.findViewById(R.id.item_name);
            pendingQty = itemView.findViewById(R.id.pending_qty);
            receivedQty = itemView.findViewById(R.id.rec_qty);
            rejectedQty = itemView.findViewById(R.id.rej_qty);
            remarkInput = itemView.findViewById(R.id.rejection_remark);
            remarkLayout = itemView.findViewById(R.id.rejection_remark_out);

            // Listeners are attached once per holder. They read getAdapterPosition when the event
            // fires, not the position at bind time.
            remarkInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemarkSelected(getAdapterPosition());
                    }
                }
            });


            /*Counter view events*/
            receivedQty.setEventListeners(new CounterView.EventListener() {
                @Override
                public void onQuantityChanges(double quantity) {
                    if (listener != null) {
                        // The CounterView itself is passed so the listener can act on the view
                        // that raised the change.
                        listener.onReceivedQtyChanged(getAdapterPosition(), quantity, receivedQty);
                    }
                }

                @Override
                public void onUnitChanges(String unitName, String unitId) {
                    if (listener != null) {
                        listener.onReceivedQtyUnitChanged(getAdapterPosition(), unitName, unitId);
                    }
                }
            });

            rejectedQty.setEventListeners(new CounterView.EventListener() {
                @Override
                public void onQuantityChanges(double quantity) {
                    if (listener != null) {
                        listener.onRejectQuantityChanged(getAdapterPosition(), quantity, rejectedQty);
                    }
                }

                @Override
                public void onUnitChanges(String unitName, String unitId) {
                    if (listener != null) {
                        listener.onRejectQtyUnitChanged(getAdapterPosition(), unitName, unitId);
                    }
                }
            });
        }
    }
}
