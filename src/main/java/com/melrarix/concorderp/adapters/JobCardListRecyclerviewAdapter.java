/*
 * Lists job cards from a JSONArray, one row per JSONObject, showing number, date, machine, service
 * type, closed state and total amount. A tap hands that row's JSONObject to an RvItemClicked
 * listener. The constructor takes no arguments: rows come from updateList and the listener from
 * setClickListener, and a tap before a listener is set does nothing.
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

public class JobCardListRecyclerviewAdapter extends RecyclerView.Adapter<JobCardListRecyclerviewAdapter.MyViewHolder> {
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
            holder.dateTimeText.setText(object.getString("servicedate"));
            holder.machineNoText.setText(object.getString("machine_no"));
            // Service type, closed state and amount pass through Html.fromHtml, so any markup in
            // those values is drawn as styling rather than shown as text.
            holder.serviceTypeText.setText(Html.fromHtml(object.getString("servicetype")));
            holder.jobCardStatusText.setText(Html.fromHtml(object.getString("is_closed")));
            // If any of these keys is missing, getString throws and the later fields keep the text
            // a recycled holder showed for an earlier row.
            holder.amountText.setText(Html.fromHtml(object.getString("totalamount")));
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
        // Reports zero rows until updateList supplies an array.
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

            // The click handler is attached once per holder and looks up the row when the tap
            // happens, so it follows the holder as it is recycled to other rows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        try {
                            // Passes the whole JSONObject from the current array, not a copy of
                            // the bound values.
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
