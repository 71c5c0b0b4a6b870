package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sites of one company as radio buttons, of which one can be chosen. Each row shows the site's
 * "name"; choosing one checks it, unchecks the others and hands its JSON object to the listener.
 */
public class SiteRoundRadiobuttonRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final MonthSelectedListener listener;
    JSONArray sites;
    int selectedPosition = -1;

    public SiteRoundRadiobuttonRecyclerviewAdapter(MonthSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_selection_layout_recyclerview, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        try {
            myViewHolder.radioButton.setText(sites.getJSONObject(position).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        myViewHolder.radioButton.setChecked(position == selectedPosition);
    }

    /**
     * Replaces the list, clears the choice and redraws every row. Null shows no rows.
     */
    public void updateList(JSONArray sites) {
        this.sites = sites;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sites != null ? sites.length() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radio);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    selectedPosition = position;
                    notifyDataSetChanged();
                    try {
                        if (listener != null)
                            listener.onMonthSelected(sites.getJSONObject(position));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public interface MonthSelectedListener {
        void onMonthSelected(JSONObject object);
    }
}
