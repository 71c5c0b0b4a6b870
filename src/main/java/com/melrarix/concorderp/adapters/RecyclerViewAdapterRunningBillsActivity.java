/*
 * Supplies a RecyclerView with one row per JSON object in the list given to the constructor,
 * inflating listview_row with the constructor's context and holding its cashtext and amount views.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecyclerViewAdapterRunningBillsActivity extends RecyclerView.Adapter<RecyclerViewAdapterRunningBillsActivity.MyViewHolder> {

    Context context;
    ArrayList<JSONObject> items;

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView cashText, amountText;


        public MyViewHolder(View view) {
            super(view);
            cashText = view.findViewById(R.id.cashtext);
            amountText = view.findViewById(R.id.amount);
        }

    }

    /**
     * The list is kept by reference, so the caller's later changes alter the row count once the
     * view redraws.
     */
    public RecyclerViewAdapterRunningBillsActivity(Context context, ArrayList<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_row, parent, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

    }
    @Override
    public int getItemCount() {
        // Needs a non-null list from the constructor.
        return items.size();
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so the second argument of onCreateViewHolder is the
        // row position.
        return position;
    }
}
