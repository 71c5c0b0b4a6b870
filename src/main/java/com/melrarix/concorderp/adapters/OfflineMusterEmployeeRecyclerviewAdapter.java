/*
 * Lists muster employees as single-selection rows labelled with each employee's name. A tap on a
 * row's radio button passes the matching MusterEmpList to an OnItemClicked listener. The list is
 * supplied and replaced through updateList, and getItemCount reports zero while none has been
 * given.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.beans.MusterEmpList;

import java.util.List;

public class OfflineMusterEmployeeRecyclerviewAdapter extends RecyclerView.Adapter<OfflineMusterEmployeeRecyclerviewAdapter.MyViewHolder> {
    /**
     * May be null, in which case taps are ignored.
     */
    private final OnItemClicked onItemClicked;
    List<MusterEmpList> employees;

    public OfflineMusterEmployeeRecyclerviewAdapter(OnItemClicked onItemClicked) {
        this.onItemClicked = onItemClicked;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_selection_layout_recyclerview, parent, false);
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Binding only sets the name; the radio's checked state is not changed here.
        MusterEmpList item = employees.get(position);
        holder.radioButton.setText(item.getmuster_employee_name());
    }

    /**
     * Keeps the given list as the backing data and redraws every row.
     */
    public void updateList(List<MusterEmpList> employees) {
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
            // The listener is attached once per holder, not on every bind, and looks up the
            // position at tap time so it matches the row's current place in the list.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is not tied to a current row, for example while
                    // it is being removed; returning here avoids employees.get(-1).
                    if (position == RecyclerView.NO_POSITION) return;
                    if (onItemClicked != null)
                        onItemClicked.onClick(employees.get(position));
                }
            });
        }
    }

    public interface OnItemClicked {
        void onClick(MusterEmpList item);
    }

}
