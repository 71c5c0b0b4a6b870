/*
 * Lists material request dates from a JSONArray, one clickable text row per entry. Tapping a row
 * posts that entry's JSONObject on the default EventBus, where any subscriber registered for that
 * type receives it.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoTestRecyclerviewAdapter extends RecyclerView.Adapter<DemoTestRecyclerviewAdapter.MyViewHolder> {

    /**
     * Null until updateList is called; getItemCount returns 0 in that case.
     */
    JSONArray items;


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.textview_activatedevice, parent, false);
        return new MyViewHolder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        try {
            JSONObject item = items.getJSONObject(i);
            myViewHolder.dateText.setText(item.getString("mat_req_date"));
            // A new listener is set on each bind and captures this row's object, so a recycled
            // holder posts the entry it is currently showing.
            myViewHolder.dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(item);
                }
            });
        } catch (JSONException e) {
            // For an entry that cannot be read, the text is cleared and the click listener
            // removed, so a recycled row neither shows nor posts its previous entry.
            myViewHolder.dateText.setText("");
            myViewHolder.dateText.setOnClickListener(null);
            e.printStackTrace();
        }
    }

    /**
     * Keeps the array by reference and redraws all rows.
     */
    public void updateList(JSONArray values) {
        this.items = values;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.text);
        }
    }
}
