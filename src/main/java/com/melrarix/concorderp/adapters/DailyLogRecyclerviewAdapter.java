/*
 * Lists one day's activity log entries, each row showing the task time in the date view and the
 * task name as its title. The list comes in through updateList and is held by reference. The
 * general alert row layout is reused with its description view hidden.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.beans.OneDayActivityLogItem;

import java.util.List;

public class DailyLogRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until updateList is called; getItemCount reports 0 until then.
     */
    List<OneDayActivityLogItem> items;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alerts_item_general_recyclerview, parent, false);
        return new GeneralViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OneDayActivityLogItem data = items.get(position);
        GeneralViewHolder generalHolder = (GeneralViewHolder) holder;
        generalHolder.date.setText(data.getTask_time());
        generalHolder.title.setText(data.getTask_name());
        // This list never fills the shared layout's description view, so it is set to GONE and
        // takes no space in the row.
        generalHolder.description.setVisibility(View.GONE);
    }

    public void updateList(List<OneDayActivityLogItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    /**
     * Looks up the row views once per inflated row so that binding only sets their text.
     */
    private class GeneralViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description, date;
        ImageView circle;
        public GeneralViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.date);
            circle = itemView.findViewById(R.id.circle);
        }
    }

}
