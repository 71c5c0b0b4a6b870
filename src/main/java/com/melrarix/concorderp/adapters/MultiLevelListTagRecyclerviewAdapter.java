/*
 * Shows a list of JSON objects as tappable tags, each labelled with the string stored under
 * labelKey, and passes a tap back to a listener with that item and its row position. No list
 * exists until updateList supplies one, so the adapter shows zero rows until then. Each call to
 * updateList replaces the whole list and redraws every row.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiLevelListTagRecyclerviewAdapter extends RecyclerView.Adapter<MultiLevelListTagRecyclerviewAdapter.MyViewHolder> {
   /**
    * Key read from each item for its visible label, fixed at construction.
    */
   String labelKey;
    ArrayList<JSONObject> items;
    OnTagClickedListener tagClickedListener;

    public MultiLevelListTagRecyclerviewAdapter(OnTagClickedListener tagClickedListener, String labelKey) {
        this.tagClickedListener = tagClickedListener;
        this.labelKey = labelKey;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_level_tag_rv_layout_with_arrow, parent, false);
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The item is read from the list directly, so updateList must have been called before any
        // rows are bound.
        final JSONObject item = items.get(position);
        try {
            // If the item has no labelKey entry, getString throws, the trace is printed, and the
            // listener assignment below is skipped for this bind.
            holder.tagText.setText(item.getString(labelKey));
            holder.tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position here is the index captured when the row was bound, not read again
                    // at click time; a null listener makes the tap do nothing.
                    if (tagClickedListener != null)
                        tagClickedListener.onTagClicked(item, position);

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given list itself rather than a copy, then redraws every row.
     */
    public void updateList(ArrayList<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tagText;

        public MyViewHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tag_text);

        }
    }

    public interface OnTagClickedListener {
        void onTagClicked(JSONObject data, int position);
    }


}
