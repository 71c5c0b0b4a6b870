/*
 * Shows month names as radio buttons with one of them checked, and reports a tapped month to
 * MonthSelectedListener. A tap only reports the month; the checked radio moves when setMonth is
 * called, which redraws every row. setMonth must run before any row is bound, because binding
 * compares each month with selectedMonth.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.RadioButton;
import com.melrarix.concorderp.R;

import java.util.ArrayList;

public class MonthRecyclerviewAdapter extends RecyclerView.Adapter<MonthRecyclerviewAdapter.MyViewHolder> {
    ArrayList<String> months;
    String selectedMonth;
    private MonthSelectedListener monthSelectedListener;

    public MonthRecyclerviewAdapter(MonthSelectedListener listener){
        this.monthSelectedListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.month_recyclerview_grid_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String month = months.get(position);
        holder.monthRadio.setText(month);
        // The match ignores case, so a selection of "JAN" checks the "Jan" row; every other row is
        // explicitly unchecked because rows are recycled.
        holder.monthRadio.setChecked(selectedMonth.equalsIgnoreCase(month));
    }

    public void setMonth(String month) {
        selectedMonth = month;
        notifyDataSetChanged();
    }

    public interface MonthSelectedListener{
        void onMonthSelected(String month);
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        RadioButton monthRadio;
        public MyViewHolder(View view) {
            super(view);
            monthRadio = view.findViewById(R.id.month_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition gives NO_POSITION for a row no longer backed by the data,
                    // as during a removal, and months.get would fail on it.
                    if(monthSelectedListener!=null && position != RecyclerView.NO_POSITION){
                        monthSelectedListener.onMonthSelected(months.get(position));
                    }
                }
            });
        }
    }

    /**
     * Does not reset selectedMonth, so if that month is absent from the new list no row is
     * checked.
     */
    public void updateList(ArrayList<String> data) {
        this.months = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return months != null?  months.size():0;
    }

}
