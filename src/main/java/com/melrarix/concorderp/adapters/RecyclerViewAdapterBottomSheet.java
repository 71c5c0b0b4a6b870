/*
 * Shows label/value rows from a JSONArray passed to the constructor, each with an optional second
 * value, and hands the tapped row's JSONObject to a LedgerClickHandler. Each row object is read
 * for "value_2", "label" and "value", in that order.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.interfaces.LedgerClickHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterBottomSheet extends RecyclerView.Adapter<RecyclerViewAdapterBottomSheet.MyViewHolder> {
    JSONArray items;
    Context context;
    LedgerClickHandler clickHandler;
    public RecyclerViewAdapterBottomSheet(Context context, JSONArray items, LedgerClickHandler clickEvent) {
        this.clickHandler = clickEvent;
        this.context = context;
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.layout_for_pendancy_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is never rebound to a different row.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            holder.item = items.getJSONObject(position);
            // An empty "value_2" hides the second text entirely instead of leaving a blank line;
            // for {"label":"Due","value":"100","value_2":""} only Due and 100 appear. Because this
            // key is read first, a row lacking "value_2" throws before label and value are set.
            if(TextUtils.isEmpty(holder.item.getString("value_2")))
                holder.value2Text.setVisibility(View.GONE);
            else
                holder.value2Text.setText(holder.item.getString("value_2"));
            holder.labelText.setText(holder.item.getString("label"));
            holder.valueText.setText(holder.item.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Zero when constructed with a null array.
        return this.items != null ? this.items.length() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateList(JSONArray items) {
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView labelText;
        TextView value2Text;
        TextView valueText;
        JSONObject item;
        public MyViewHolder(View view) {
            super(view);
            // Looks the item up by the current adapter position at tap time rather than using the
            // holder's bound item, and passes the JSONObject itself to the handler.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        clickHandler.onClickPerformed(items.getJSONObject(getAdapterPosition()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            labelText = (TextView) view.findViewById(R.id.label);
            value2Text = (TextView) view.findViewById(R.id.value_2);
            valueText = (TextView) view.findViewById(R.id.value);

        }
    }
}
