package com.melrarix.concorderp.adapters;

import android.text.TextUtils;
import android.util.TypedValue;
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

/**
 * Tiles of a dashboard "linear" or "linear_approve" control, from items the dashboard has already
 * normalised (pattern_int, counts, count_fontsize, label, mini_label, value, date). pattern_int
 * picks what a tile shows besides counts and label: 1 nothing more, 2 mini_label and value,
 * 3 value, 4 mini_label, value and date. Blank, "null" and "none" texts are hidden. Tapping a tile
 * hands its JSON object to the LedgerClickHandler.
 */
public class RxAdapterLinearApprovals extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final JSONArray items;
    private final LedgerClickHandler clickHandler;

    public RxAdapterLinearApprovals(JSONArray items, LedgerClickHandler clickHandler) {
        this.items = items;
        this.clickHandler = clickHandler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_linear_approvals, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        try {
            JSONObject item = items.getJSONObject(position);
            int pattern = item.optInt("pattern_int", 1);

            setText(myViewHolder.counts, item.optString("counts"), true);
            if (item.has("count_fontsize")) {
                myViewHolder.counts.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.optInt("count_fontsize"));
            } else {
                myViewHolder.counts.setTextSize(TypedValue.COMPLEX_UNIT_PX, myViewHolder.defaultCountsSize);
            }
            setText(myViewHolder.label, item.optString("label"), true);
            setText(myViewHolder.miniLabel, item.optString("mini_label"), pattern == 2 || pattern == 4);
            setText(myViewHolder.value, item.optString("value"), pattern != 1);
            setText(myViewHolder.date, item.optString("date"), pattern == 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setText(TextView view, String text, boolean shown) {
        if (shown && !TextUtils.isEmpty(text) && !text.equalsIgnoreCase("null") && !text.equalsIgnoreCase("none")) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView counts;
        TextView label;
        TextView miniLabel;
        TextView value;
        TextView date;
        float defaultCountsSize;

        public MyViewHolder(View itemView) {
            super(itemView);
            counts = itemView.findViewById(R.id.counts);
            label = itemView.findViewById(R.id.label);
            miniLabel = itemView.findViewById(R.id.mini_label);
            value = itemView.findViewById(R.id.value);
            date = itemView.findViewById(R.id.date);
            defaultCountsSize = counts.getTextSize();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || clickHandler == null)
                        return;
                    try {
                        clickHandler.onClickPerformed(items.getJSONObject(position));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
