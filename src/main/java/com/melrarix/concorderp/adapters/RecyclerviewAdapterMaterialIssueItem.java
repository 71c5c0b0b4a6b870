/*
 * Displays issued material items as RecyclerView rows, each backed by a JSONObject from the list
 * handed to updateList. onBindViewHolder reads fixed keys from that object and writes formatted
 * text and a returnable icon into the holder's views. A tap on a row hands the same object, tagged
 * with its position, to the EditItem listener.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterMaterialIssueItem extends RecyclerView.Adapter<RecyclerviewAdapterMaterialIssueItem.MyViewHolder> {
    Context context;
    /**
     * Null until updateList is called, and getItemCount counts null as zero rows. The list is held
     * by reference, not copied, so changes the caller makes to it are seen here.
     */
    ArrayList<JSONObject> items;
    /**
     * May be null, in which case row taps do nothing.
     */
    EditItem editItemListener;

    public RecyclerviewAdapterMaterialIssueItem(Context context, EditItem editItemListener) {
        this.context = context;
        this.editItemListener = editItemListener;
    }

    @NonNull
    @Override
    public RecyclerviewAdapterMaterialIssueItem.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerviewlayout_materialissueitem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerviewAdapterMaterialIssueItem.MyViewHolder holder, int position) {
        JSONObject object = items.get(position);
        // Any missing key throws JSONException, which skips the remaining setText calls for this
        // row and leaves those views showing what the recycled holder last held.
        try {
            holder.itemName.setText(object.getString("item_name"));
            // An isreturnable value of exactly "0" puts the red cancel icon at the end of the
            // text; any other value, such as "1", shows the green check.
            holder.isreturnable.setCompoundDrawablesWithIntrinsicBounds(0, 0, object.getString("isreturnable").equals("0") ? R.drawable.ic_cancel_red_24dp : R.drawable.ic_check_circle_green_14dp, 0);
            // An empty remark is replaced by the fixed text "No remarks".
            holder.remark.setText(TextUtils.isEmpty(object.getString("remark")) ? "No remarks" : object.getString("remark"));
            holder.requested_qty.setText(context.getString(R.string.request_qty) + object.getString("req_qty") + " " + object.getString("unit_name"));
            holder.rate.setText(context.getString(R.string.rate) + "₹ " + object.getString("rate"));
            holder.issueQty.setText(context.getString(R.string.issue_qty) + " " + object.getString("mr_qty") + " " + object.getString("unit_name"));
            // The target comes from "to" when issto_other is empty, otherwise from issto_other.
            // For example, issto_other "" and to "Store" renders a grey "To" followed by "Store"
            // in dark grey.
            holder.to.setText(Html.fromHtml("<font color=#888888>To </font> <font color=#444444>" + object.getString(TextUtils.isEmpty(object.getString("issto_other")) ? "to": "issto_other") + "</font>"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only notifies RecyclerView. The caller must already have removed the entry from the list
     * given to updateList, because this adapter shares that list. The range change rebinds rows
     * from position onward so their holders pick up shifted positions.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
    }

    public void updateList(ArrayList<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView requested_qty, itemName, to, rate, issueQty, isreturnable, remark;
        private View separator;

        public MyViewHolder(View itemView) {
            super(itemView);
            requested_qty = itemView.findViewById(R.id.requested_qty);
            itemName = itemView.findViewById(R.id.item_name);
            to = itemView.findViewById(R.id.to);
            rate = itemView.findViewById(R.id.rate);
            issueQty = itemView.findViewById(R.id.issue_qty);
            isreturnable = itemView.findViewById(R.id.isreturnable);
            remark = itemView.findViewById(R.id.remark);
            separator = itemView.findViewById(R.id.separator);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // Ignores taps that arrive while the row is being removed or is not yet laid
                    // out.
                    if (position == RecyclerView.NO_POSITION) return;
                    if (editItemListener != null) {
                        try {
                            // JSONObject.put returns the same object, so the list item itself
                            // keeps a "position" key after being passed on.
                            editItemListener.onClick(items.get(position).put("position", position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    public interface EditItem {
        void onClick(JSONObject object);
    }
}
