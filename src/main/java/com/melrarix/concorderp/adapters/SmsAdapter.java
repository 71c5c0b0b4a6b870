package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.CustomCheckbox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists SMS contacts as "smsmobno-employee_name" checkbox rows and reports each checked change
 * to the listener by adapter position. Twin of EmailAdapter.
 */
public class SmsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    SmsSelected listener;
    JSONArray contacts;

    public SmsAdapter(SmsSelected listener) {
        this.listener=listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sendsmsemail_recyclerview_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            JSONObject contact = contacts.getJSONObject(position);
            myViewHolder.checkbox.setText(contact.getString("smsmobno") + "-" + contact.getString("employee_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole list and redraws every row. Null is allowed and shows no rows.
     */
    public void updateList(JSONArray list) {
        contacts = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contacts != null ? contacts.length() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        CustomCheckbox checkbox;

        public MyViewHolder(View itemView) {
            super(itemView);
            checkbox=itemView.findViewById(R.id.checkbox);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.smsSelected(getAdapterPosition(),isChecked);
                }
            });
        }
    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position and
     * keeps its checked state.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public interface SmsSelected{
        void smsSelected(int position,boolean isChecked);
    }
}
