/*
 * Lists job sheets from a JSONArray, reusing the job card row layout, and fills number, date,
 * machine, amount and job sheet type from each JSONObject. Rows come from updateList and taps go
 * to the listener given to setClickListener. A tap passes the tapped row's JSONObject, and with no
 * listener set it does nothing.
 */
package com.melrarix.concorderp.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.interfaces.RvItemClicked;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobSheetListRecyclerviewAdapter extends RecyclerView.Adapter<JobSheetListRecyclerviewAdapter.MyViewHolder> {
    JSONArray items;
    RvItemClicked clickListener;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.jobcard_item_list_rv_layout, viewGroup, false));
    }

    public void setClickListener(RvItemClicked listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            JSONObject object = items.getJSONObject(position);
            holder.jobCardNoText.setText(object.getString("serviceno"));
            holder.dateTimeText.setText(object.getString("js_date"));
            holder.machineNoText.setText(object.getString("machine_no"));
            // Only the amount passes through Html.fromHtml, so markup in it is drawn as styling,
            // while the other values appear as plain text.
            holder.amountText.setText(Html.fromHtml(object.getString("amount")));
            // A missing key throws and skips the fields after it, which then keep the text of
            // whatever row the holder showed before.
            holder.serviceTypeText.setText(object.getString("js_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateList(JSONArray items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView jobCardNoText, dateTimeText, machineNoText, serviceTypeText, jobCardStatusText, amountText;
        public MyViewHolder(View v) {
            super(v);
            jobCardNoText = v.findViewById(R.id.jobcardno);
            dateTimeText = v.findViewById(R.id.dateTime);
            machineNoText = v.findViewById(R.id.machine_no);
            serviceTypeText = v.findViewById(R.id.service_type);
            jobCardStatusText = v.findViewById(R.id.job_card_status);
            amountText = v.findViewById(R.id.amount);

            // Reads the adapter position at tap time, so the JSONObject passed is the one this
            // holder currently shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        try {
                            clickListener.itemClicked(items.getJSONObject(getAdapterPosition()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
