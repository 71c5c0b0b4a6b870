/*
 * Holds a JSON array of visitor records and creates one row per entry from the visitor row layout.
 * The array can be swapped at any time through updateList, which redraws the whole list. Binding
 * fetches the entry at the row's position and prints a JSONException if that fails.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import org.json.JSONArray;
import org.json.JSONException;

public class RecyclerviewAdapterForVisitorsList extends RecyclerView.Adapter<RecyclerviewAdapterForVisitorsList.MyViewHolder> {

    Context context;
    JSONArray visitors;

    public RecyclerviewAdapterForVisitorsList(Context context, JSONArray visitors) {
        this.context = context;
        this.visitors = visitors;
    }

    @NonNull
    @Override
    public RecyclerviewAdapterForVisitorsList.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The stored context is replaced with the parent's context on each holder creation, so it
        // follows the RecyclerView's context once rows exist.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.visitor_recyclerview_layout, parent, false);
        return new RecyclerviewAdapterForVisitorsList.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerviewAdapterForVisitorsList.MyViewHolder holder, int position) {
        try {
            // getJSONObject throws JSONException when the entry at this index is not an object,
            // and the catch prints it.
            visitors.getJSONObject(position);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The new array replaces the old one by reference, and notifyDataSetChanged rebinds every
     * visible row.
     */
    public void updateList(JSONArray visitors) {
        this.visitors = visitors;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows, so no bind runs before updateList supplies data.
        return visitors != null ? visitors.length() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView visitorName, reason, meetingPerson, mobile;
        ImageView visitorImage;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            visitorName = itemView.findViewById(R.id.visitor_name);
            date = itemView.findViewById(R.id.date);
            meetingPerson = itemView.findViewById(R.id.meeting_person);
            mobile = itemView.findViewById(R.id.mobile);
            reason = itemView.findViewById(R.id.reason);
            visitorImage = itemView.findViewById(R.id.visitorimage);
        }
    }
}
