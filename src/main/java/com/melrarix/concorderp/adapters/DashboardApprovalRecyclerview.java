/*
 * Inflates a dashboard approval row for each entry in its list. No method shown here adds entries
 * or binds data to the rows.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import java.util.ArrayList;

public class DashboardApprovalRecyclerview extends RecyclerView.Adapter<DashboardApprovalRecyclerview.MyViewHolder> {

    /**
     * Raw untyped list, set to empty at creation so getItemCount returns 0 rather than depending
     * on its null check.
     */
    ArrayList items = new ArrayList();

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_dashboard_approval_layout, null, false);
        return new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

    }
}
