/*
 * Shows a single-choice list of employees as radio buttons and keeps the selected row in
 * selectedPosition. A tap records the row's position, posts a CommonItemClickEvent carrying that
 * row's JSONObject on the default EventBus, and rebinds every row so that only the chosen one
 * stays checked.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.RadioButton;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.events.CommonItemClickEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonRecyclerviewAdapter extends RecyclerView.Adapter<CommonRecyclerviewAdapter.MyViewHolder> {

    ArrayList<JSONObject> items = new ArrayList<>();
    /**
     * -1 means no row is selected, since it never equals a valid position.
     */
    int selectedPosition = -1;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_selection_layout_recyclerview, null, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.item = items.get(position);
        // The checked state is set on every bind because a recycled holder still shows the
        // previous row's state.
        holder.radioButton.setChecked(selectedPosition == position);
        try {
            holder.radioButton.setText(holder.item.getString("employee_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each bind sets a new listener that captures this bind's position; notifyDataSetChanged
        // rebinds every row, so after a tap every listener is replaced.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                EventBus.getDefault().post(new CommonItemClickEvent(items.get(position)));
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list passed to updateList counts as empty here.
        return items==null?0:items.size();
    }

    /**
     * selectedPosition is reset, so no row of the new list starts selected.
     */
    public void updateList(ArrayList<JSONObject> items) {
        this.items = items;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        RadioButton radioButton;
        JSONObject item;

        public MyViewHolder(View itemView) {
            super(itemView);

            radioButton = itemView.findViewById(R.id.radio);


        }
    }
}
