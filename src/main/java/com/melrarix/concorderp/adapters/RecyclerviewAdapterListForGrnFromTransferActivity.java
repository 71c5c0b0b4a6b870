/*
 * Lists transfer entries, each row showing requisition number, date, item, from and to locations,
 * quantity and a checkbox. The checkbox state is written back into the row's JSON object under
 * checked. Checking a box also calls ClickListener.edit with the object and position, while
 * unchecking only records false. The list starts null and is supplied by updateList, so nothing
 * shows until then.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterListForGrnFromTransferActivity extends RecyclerView.Adapter<RecyclerviewAdapterListForGrnFromTransferActivity.MYViewHolder> {

    Context context;
    ArrayList<JSONObject> items;
    ClickListener clickListener;

    public RecyclerviewAdapterListForGrnFromTransferActivity(Context context, ClickListener listener) {
        this.context = context;
        this.clickListener = listener;
    }

    public void updateList(ArrayList<JSONObject> array) {
        items = array;
        notifyDataSetChanged();
    }

    @Override
    public MYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerviewlayout_grn_from_transfer, null);
        return new MYViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MYViewHolder holder, int position) {
        final JSONObject object = items.get(position);
        try {
            // Joins number and serial with a hyphen, so mr_no 12 and mr_sno 3 show as 12-3.
            holder.reqNo.setText(String.format("%s-%s", object.getString("mr_no"), object.getString("mr_sno")));
            holder.dateTime.setText(object.getString("mr_date"));
            holder.itemName.setText(object.getString("item_name"));
            // Shows both locations, as in From:Store A To:Site B.
            holder.location.setText(String.format("From:%s To:%s", object.getString("location_name"), object.getString("location_name2")));
            holder.sumQty.setText(String.format("Sum Qty: %s", object.getString("qty")));
            // Rows without a checked key show unchecked. setChecked fires the holder's listener
            // when the state changes, so binding a checked row onto an unchecked box stores true
            // again and calls edit for it.
            holder.checkBox.setChecked(object.has("checked") && object.getBoolean("checked"));
        } catch (JSONException e) {
            Crashlytics.logException(e);
            GeneralUtility.l(e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero rows until updateList supplies a list.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position is its own view type, so holders are never shared between rows.
        return position;
    }

    class MYViewHolder extends RecyclerView.ViewHolder {
        TextView reqNo, dateTime, itemName, location, sumQty;
        AppCompatCheckBox checkBox;

        public MYViewHolder(View itemView) {
            super(itemView);
            reqNo = itemView.findViewById(R.id.req_no);
            dateTime = itemView.findViewById(R.id.dateTime);
            itemName = itemView.findViewById(R.id.item_name);
            location = itemView.findViewById(R.id.location);
            sumQty = itemView.findViewById(R.id.sum_qty);
            checkBox = itemView.findViewById(R.id.check_item);
            // The listener is attached once per holder, and the position is looked up at change
            // time so the row currently shown is updated.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    try {
                        // Storing the state in the JSON object lets onBindViewHolder restore it
                        // when the row binds again.
                        items.get(position).put("checked", isChecked);
                        if (isChecked)
                            clickListener.edit(items.get(position), position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * edit receives the checked row's object and its adapter position.
     */
    public interface ClickListener {
        void edit(JSONObject object, int position);
    }
}
