/*
 * Lists employees from a JSON array as checkbox rows and, when one is tapped, returns that
 * employee's id and name to the hosting activity with RESULT_OK and finishes it. updateList swaps
 * in a new array and redraws every row. The tap handler casts the context to Activity, so the list
 * must sit in an activity.
 */
package com.melrarix.concorderp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterForMeetingPerson extends RecyclerView.Adapter<RecyclerviewAdapterForMeetingPerson.MyViewHolder> {
    JSONArray items;
    Context context;
    public RecyclerviewAdapterForMeetingPerson(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the RecyclerView's, which is the one the tap
        // handler later casts to Activity.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_person_recyclerview_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            System.out.println("Dataaa143... " + item);
            // If employee_name is missing, binding stops here and a recycled holder keeps its
            // previous text and listener.
            holder.nameCheck.setText(item.getString("employee_name"));
            holder.nameCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // return the chosen employee to the calling activity
                        Intent intent = new Intent();
                        // A missing employee_id throws before setResult, so the tap is ignored and
                        // the activity stays open.
                        intent.putExtra("id", item.getString("employee_id"));
                        intent.putExtra("name", item.getString("employee_name"));
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateList(JSONArray items) {
        // Keeps the given array itself, and notifyDataSetChanged then rebinds every visible row.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list instead of throwing.
        if (items != null) {
            return items.length();
        } else {
            return 0;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox nameCheck;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            nameCheck = (CheckBox) itemView.findViewById(R.id.name);
        }
    }

}
