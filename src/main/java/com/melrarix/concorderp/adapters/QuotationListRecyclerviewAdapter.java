/*
 * Lists quotations from a JSON array, showing number, date, vendor account name and PO number for
 * each. A status icon beside the amount view depends on whether PO_ID is "0". A tap on a row
 * passes that row's JSON object to an optional RvItemClicked listener. The data arrives only
 * through updateList, so the list is empty until then.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.interfaces.RvItemClicked;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotationListRecyclerviewAdapter extends RecyclerView.Adapter<QuotationListRecyclerviewAdapter.MyViewHolder> {
    /**
     * Null until updateList is called; getItemCount treats null as zero rows.
     */
    JSONArray items;
    RvItemClicked itemClickListener;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quotation_item_list_rv_layout, parent, false);
        return new MyViewHolder(view);
    }

    public void setClickListener(RvItemClicked itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            JSONObject jsonObject = items.getJSONObject(position);
            holder.quotationNumberText.setText(jsonObject.getString("quotation_no"));
            holder.dateTimeText.setText(jsonObject.getString("quotation_date"));
            holder.vendorNameText.setText(jsonObject.getString("account_name"));


            // Falls back to "PO No.:N.A." when po_no is absent or an explicit JSON null.
            holder.poNoText.setText(jsonObject.has("po_no") && !jsonObject.isNull("po_no") ? "PO No.:" + jsonObject.getString("po_no") : "PO No.:N.A.");

            // A PO_ID of exactly "0" gives the red cancel icon, and any other value the green
            // check. A missing PO_ID throws here after the text fields are already set, leaving
            // this row's icon unchanged.
            holder.amountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, jsonObject.getString("PO_ID").equals("0") ? R.drawable.ic_cancel_red_24dp : R.drawable.ic_check_circle_green_14dp, 0);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateList(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView quotationNumberText;
        TextView dateTimeText;
        TextView vendorNameText;
        TextView poNoText;
        TextView amountText;

        public MyViewHolder(View itemView) {
            super(itemView);
            quotationNumberText = itemView.findViewById(R.id.quotation_number);
            dateTimeText = itemView.findViewById(R.id.dateTime);
            vendorNameText = itemView.findViewById(R.id.vendor_name);
            poNoText = itemView.findViewById(R.id.po_no);
            amountText = itemView.findViewById(R.id.amount);

            // One listener per holder, set at creation. It reads the position at tap time, so it
            // follows the row if items move.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null){
                        try {
                            // A JSONException from looking up the row is printed and the tap is
                            // dropped; nothing happens without a listener.
                            itemClickListener.itemClicked(items.getJSONObject(getAdapterPosition()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

}
