/*
 * Shows each terms-and-conditions entry of a JSON array as a checkbox titled by its
 * "pur_order_tc_title" and keeps the tick state inside the entry itself under "selected". Tapping
 * a checkbox writes the new state into that JSONObject and then passes the same object to an
 * optional OnItemClicked listener, so the caller sees exactly what the array holds. Because the
 * state lives in the data, rebinding a recycled row restores the right tick.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterTermsCondition extends RecyclerView.Adapter<RecyclerviewAdapterTermsCondition.MyViewHolder>{


    Context context;
    JSONArray items;

    OnItemClicked onItemClickedListener;

    public void setOnItemClicked(OnItemClicked onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public RecyclerviewAdapterTermsCondition(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerviewAdapterTermsCondition.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_person_recyclerview_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerviewAdapterTermsCondition.MyViewHolder holder, int position) {

        try {
            JSONObject item = items.getJSONObject(position);

            System.out.println("Dataaa143... "+ item);

            holder.checkBox.setText(item.getString("pur_order_tc_title"));
            // optBoolean falls back to false, so entries never tapped show unticked.
            holder.checkBox.setChecked(item.optBoolean("selected", false));

            // A new listener replaces the previous one on every bind, so a recycled checkbox
            // always writes into the item it now shows.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // isChecked already reflects the toggle when onClick runs, so the stored
                        // value matches what the user sees.
                        if (holder.checkBox.isChecked()){
                            item.put("selected", true);
                        }else item.put("selected", false);

                        // The listener is optional; without one a tap only updates the JSON.
                        if (onItemClickedListener != null){
                            onItemClickedListener.onClick(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);

            checkBox = view.findViewById(R.id.name);
        }
    }


    /**
     * Replaces the array wholesale; ticks stored in the old array do not carry over.
     */
    public void updateList(JSONArray items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    public interface OnItemClicked{
        void onClick(JSONObject object);
    }
}
