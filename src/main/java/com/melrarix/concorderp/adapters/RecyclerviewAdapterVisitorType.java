/*
 * Shows a list of JSON entries as single-choice radio buttons labelled by employee_name. Tapping
 * an entry records its position so only that row shows as checked after the redraw. It stores its
 * employee_id in the static VisitorEntryForm.type_id and opens MeetingPersonsList for a result
 * with request code 300.
 */
package com.melrarix.concorderp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.MeetingPersonsList;
import com.melrarix.concorderp.activities.VisitorEntryForm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterVisitorType extends RecyclerView.Adapter<RecyclerviewAdapterVisitorType.MyViewHolder> {

    Context context;
    JSONArray visitorTypes;
    /**
     * -1 means nothing is selected, so no radio button starts checked.
     */
    private int lastSelectedPosition = -1;

    public RecyclerviewAdapterVisitorType(Context context, JSONArray visitorTypes) {
        this.context = context;
        this.visitorTypes = visitorTypes;
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.visitor_type_recyclerview_layout
                , viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position) {
        try {
            final JSONObject visitor = visitorTypes.getJSONObject(position);
            System.out.println("Dataaa143... " + visitor);
            myViewHolder.radioButton.setText(visitor.getString("employee_name"));
            // Set on every bind because holders are recycled; without it a reused row could keep
            // another row's checked state.
            myViewHolder.radioButton.setChecked(lastSelectedPosition == position);

            myViewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The bound position is captured, so taps stay correct only while the list
                        // is not changed between bind and tap.
                        lastSelectedPosition = position;
                        Intent intent = new Intent(context, MeetingPersonsList.class);
                        intent.putExtra("flag", "true");
                        intent.putExtra("id", visitor.getString("employee_id"));
                        ((Activity) context).startActivityForResult(intent, 300);
                        // Static field shared with the entry form; it is written right after the
                        // next screen is started.
                        VisitorEntryForm.type_id = visitor.getString("employee_id");
                        // Rebinds every row so the previously checked button is cleared and only
                        // the new one stays checked.
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * lastSelectedPosition is kept, so the same index stays checked in the new list.
     */
    public void updateList(JSONArray newList) {
        visitorTypes = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (visitorTypes != null) {
            return visitorTypes.length();
        }
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.name);
        }
    }
}
