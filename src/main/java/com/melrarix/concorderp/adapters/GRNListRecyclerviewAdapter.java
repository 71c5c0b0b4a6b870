/*
 * Shows GRN entries from a JSONArray as rows and hands the tapped entry to an RvItemClicked
 * listener. updateList keeps the array by reference and redraws every row. The listener is set
 * separately through setClickListener and can come before or after the list. Each row looks up its
 * entry again by adapter position when tapped.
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

public class GRNListRecyclerviewAdapter extends RecyclerView.Adapter<GRNListRecyclerviewAdapter.MyViewHolder> {

    /**
     * Null until updateList is called; getItemCount reports zero rows until then.
     */
    JSONArray grns;
    RvItemClicked itemClickListener;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grn_item_list_rv_layout, viewGroup, false));
    }

    public void setClickListener(RvItemClicked itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        try {
            // All eight keys are required. A missing one throws, is logged, and the later views
            // keep the recycled row's earlier text.
            JSONObject grn = grns.getJSONObject(i);
            myViewHolder.grnNo.setText(grn.getString("grn_no"));
            myViewHolder.dateTime.setText(grn.getString("grn_date"));
            myViewHolder.itemName.setText(grn.getString("account_name"));
            // These five fields go through Html.fromHtml, so markup in the values renders as
            // styled text instead of showing its tags. The first three are set as plain strings.
            myViewHolder.recFrom.setText(Html.fromHtml(grn.getString("rec_by")));
            myViewHolder.recLocation.setText(Html.fromHtml(grn.getString("rec_loc")));
            myViewHolder.vehicleNo.setText(Html.fromHtml(grn.getString("veh_no")));
            myViewHolder.qty.setText(Html.fromHtml(grn.getString("qty")));
            myViewHolder.amount.setText(Html.fromHtml(grn.getString("amount")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void updateList(JSONArray grns) {
        this.grns = grns;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return grns != null ? grns.length() : 0;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView grnNo;
        TextView dateTime;
        TextView itemName;
        TextView recFrom;
        TextView recLocation;
        TextView vehicleNo;
        TextView qty;
        TextView amount;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            grnNo = itemView.findViewById(R.id.grn_no);
            dateTime = itemView.findViewById(R.id.dateTime);
            itemName = itemView.findViewById(R.id.item_name);
            recFrom = itemView.findViewById(R.id.rec_from);
            recLocation = itemView.findViewById(R.id.rec_location);
            vehicleNo = itemView.findViewById(R.id.vehicle_no);
            qty = itemView.findViewById(R.id.qty);
            amount = itemView.findViewById(R.id.amount);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at tap time, so a listener set after the rows exist still receives
                    // clicks, and a null one makes taps do nothing.
                    if (itemClickListener != null) {
                        try {
                            itemClickListener.itemClicked(grns.getJSONObject(getAdapterPosition()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
