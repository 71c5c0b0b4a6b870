/*
 * Lists employees from EmpList entries as single-selection rows, each labelled through
 * getmuster_employee_name. A tap on a row's radio button hands the matching entry to an
 * OnItemClicked listener. Rows come only from the list passed to updateList, and no rows show
 * until it is called.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.beans.EmpList;

import java.util.List;

public class OfflineSupervisorRecyclerviewAdapter extends RecyclerView.Adapter<OfflineSupervisorRecyclerviewAdapter.MyViewHolder> {
    /**
     * Optional; a null listener turns taps into no-ops.
     */
    private final OnItemClicked onItemClicked;
    List<EmpList> employees;

    public OfflineSupervisorRecyclerviewAdapter(OnItemClicked onItemClicked) {
        this.onItemClicked = onItemClicked;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_selection_layout_recyclerview, parent, false);
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the label is set; the radio keeps whatever checked state the recycled view had.
        EmpList item = employees.get(position);
        holder.radioButton.setText(item.getmuster_employee_name());
    }

    /**
     * The given list becomes the backing data as is, and all rows redraw.
     */
    public void updateList(List<EmpList> employees) {
        this.employees = employees;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return employees != null ? employees.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radio);
            // Set once when the holder is created, so the position is read at tap time through
            // getAdapterPosition rather than captured at bind time.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Skips taps while the holder has no current adapter position, which would
                    // otherwise index the list with -1.
                    if (position == RecyclerView.NO_POSITION) return;
                    if (onItemClicked != null)
                        onItemClicked.onClick(employees.get(position));
                }
            });
        }
    }

    public interface OnItemClicked {
        void onClick(EmpList item);
    }

}
