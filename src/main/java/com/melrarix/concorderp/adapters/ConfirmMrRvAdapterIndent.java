/*
 * Shows a mixed list in which String entries become header rows and JSONObject entries become item
 * rows with a quantity counter and a check box. getItemViewType picks the row type from each
 * entry's runtime class, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it from the entry. Quantity edits go out through EventListener together with the row
 * position. Check-box changes are written back into the row's own JSONObject under "checked", so
 * the list given to updateList is shared with the adapter and changed by it.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.CounterViewWithoutSpinner;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmMrRvAdapterIndent extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

   /**
    * Receives quantity changes; when it is null those changes are simply not reported.
    */
   EventListener listener;
   Context context;

   /**
    * Holds String headers and JSONObject items; it is null until updateList is first called, and
    * getItemCount treats null as empty.
    */
   ArrayList<Object> items;

   public ConfirmMrRvAdapterIndent(Context context, EventListener listener) {
       this.context = context;
       this.listener = listener;
   }

   /**
    * Both view type codes are returned by getItemViewType and used as case labels in
    * onCreateViewHolder and onBindViewHolder, so they must stay compile-time constants.
    */
   final int viewTypeText = 0;
    final int viewTypeItem = 1;

    @Override
    public int getItemViewType(int position) {
        // Entries of any other type get -1, which matches neither case label.
        if (items.get(position) instanceof String) {
            return viewTypeText;
        }else if(items.get(position) instanceof JSONObject){
            return viewTypeItem;
        }
        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case viewTypeText:
                return new MyViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.alerts_item_date_recyclerview, parent, false));
            case viewTypeItem:
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mat_req_item_for_indent, parent, false));
        }
        return null;
    }

    /**
     * Listeners are attached once per holder and read the current adapter position when an event
     * fires, not a position captured at bind time.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemName, sanctionQty, status;
        CounterViewWithoutSpinner indentQty;
        AppCompatCheckBox checkBox;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            sanctionQty = itemView.findViewById(R.id.sanction_qty);
            status = itemView.findViewById(R.id.status);
            checkBox = itemView.findViewById(R.id.checkBox);
            indentQty = itemView.findViewById(R.id.indent_qty);
            // Forwards each counter change with the row's adapter position read at the moment of
            // the change.
            indentQty.setEventListeners(new CounterViewWithoutSpinner.EventListener() {
                @Override
                public void onQuantityChanges(double qty) {
                    if (listener != null) {
                        listener.onQuantityChanges(qty, getAdapterPosition());
                    }
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = getAdapterPosition();
                    // Skips events for rows that no longer have a position, such as rows being
                    // removed, so items is never indexed with -1.
                    if (position == RecyclerView.NO_POSITION) return;
                    // Storing the state in the model lets a recycled holder that later binds this
                    // row restore it in onBindViewHolder.
                    try {
                        ((JSONObject) items.get(position)).put("checked", isChecked);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    class MyViewHolder2 extends RecyclerView.ViewHolder {
       TextView title;
        public MyViewHolder2(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case viewTypeText:
                MyViewHolder2 holder2 = (MyViewHolder2) holder;
                String text = (String) items.get(position);
                holder2.title.setText(text);
                break;
            case viewTypeItem:
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                JSONObject obj = (JSONObject) items.get(position);
                try {
                    myViewHolder.itemName.setText(obj.getString("item_name"));
                    // Shows the requested quantity followed by its unit, e.g. mat_req_qty "5" and
                    // unit1 "kg" give "5 kg"; the counter starts from sanction_qty_changed.
                    myViewHolder.sanctionQty.setText(obj.getString("mat_req_qty")+" "+obj.getString("unit1"));
                    myViewHolder.indentQty.setQty(obj.getDouble("sanction_qty_changed"));
                    // An item that has no "checked" key is shown unchecked.
                    myViewHolder.checkBox.setChecked(obj.has("checked") && obj.getBoolean("checked"));
                } catch (JSONException e) {
                    // A missing key stops binding at that field, so the later views keep whatever
                    // they showed before.
                    e.printStackTrace();
                }
        }
    }

    /**
     * Keeps the given list by reference without copying it and redraws every row.
     */
    public void updateList(ArrayList<Object> list) {
       this.items = list;
       notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items !=null ? items.size() : 0;
    }


    /**
     * Implemented by the host to receive quantity edits; position is the adapter position at the
     * time of the edit.
     */
    public interface EventListener {
       public void onQuantityChanges(double qty, int position);
    }
}
