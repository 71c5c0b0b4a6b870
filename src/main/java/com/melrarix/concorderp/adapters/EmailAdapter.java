/*
 * Shows a JSONArray of email objects as a RecyclerView list of checkboxes labelled with each
 * object's "email_id". Every check change is passed to the EmailSelected callback given to the
 * constructor, as the adapter position and the new checked state. The adapter does not store which
 * boxes are checked; the callback owner keeps that. The list stays empty until updateList supplies
 * an array.
 */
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

public class EmailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    EmailSelected listener;
    JSONArray emails;
    int selectedPosition=-1;

    public EmailAdapter(EmailSelected listener) {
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
            // A missing index or "email_id" key throws JSONException, which is only printed, so
            // the checkbox keeps whatever text it already had.
            JSONObject email = emails.getJSONObject(position);
            myViewHolder.checkbox.setText(email.getString("email_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Keeps the given array itself and rebinds every row; passing null shows zero rows through
     * getItemCount.
     */
    public void updateList(JSONArray list) {
        emails = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return emails != null ? emails.length() : 0;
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
                    // This fires for user taps and for programmatic setChecked calls alike. While
                    // a layout is pending, getAdapterPosition returns RecyclerView.NO_POSITION
                    // (-1), and that value is passed on unchanged.
                    listener.emailSelected(getAdapterPosition(),isChecked);
                }
            });

        }
    }



    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    public interface EmailSelected{
        void emailSelected(int position,boolean isChecked);
    }
}
