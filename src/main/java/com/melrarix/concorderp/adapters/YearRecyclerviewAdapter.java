/*
 * Shows a list of year strings as radio buttons and tells a YearSelectedListener which year a row
 * tap picked. The caller supplies the years with updateList and the current choice with setYear,
 * and each call redraws every row. A row is checked when its text equals the chosen year, ignoring
 * case. A tap only reports the year; the choice held here changes only through setYear.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.RadioButton;
import com.melrarix.concorderp.R;

import java.util.ArrayList;

public class YearRecyclerviewAdapter extends RecyclerView.Adapter<YearRecyclerviewAdapter.MyViewHolder> {

    YearSelectedListener listener;
    public YearRecyclerviewAdapter(YearSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the month grid row layout; its month_name view acts as the year's radio button.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.month_recyclerview_grid_layout, parent, false));
    }

    ArrayList<String> years;

    /**
     * Must be set through setYear before any row is bound, because onBindViewHolder calls
     * equalsIgnoreCase on it.
     */
    String selectedYear;

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String year = years.get(position);
        holder.monthRadioButton.setText(year);
        holder.monthRadioButton.setChecked(selectedYear.equalsIgnoreCase(year));
    }

    /**
     * Keeps the caller's list object itself, so later edits to that list show only after another
     * notify.
     */
    public void updateList(ArrayList<String> years) {
        this.years = years;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return years == null ? 0 : years.size();
    }

    public void setYear(String year) {
        selectedYear = year;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RadioButton monthRadioButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            monthRadioButton = itemView.findViewById(R.id.month_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes when the row was removed or the data changed before layout
                    // ran; skipping it avoids calling years.get(-1).
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onYearSelected(years.get(position));
                    }
                }
            });
        }
    }

    public interface YearSelectedListener {
        void onYearSelected(String year);
    }

}
