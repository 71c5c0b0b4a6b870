/*
 * Bottom-sheet month and year picker. Tapping the month or year header switches between a 3-column
 * month grid and a 6-column year grid. A selection in either adapter calls back into
 * onMonthSelected or onYearSelected, which store the choice, pass it to that adapter and show it
 * in the header. The done button sends the listener the current month name, its index in the month
 * list and the year as an int, then hides the sheet. The dialog is built on the first show and
 * reused after that.
 */
package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.MonthRecyclerviewAdapter;
import com.melrarix.concorderp.adapters.YearRecyclerviewAdapter;

import java.util.ArrayList;

public class MonthYearPicker implements MonthRecyclerviewAdapter.MonthSelectedListener, YearRecyclerviewAdapter.YearSelectedListener {
    RecyclerView monthRecyclerView;
    RecyclerView yearRecyclerView;
    TextView monthText;
    TextView yearText;
    MonthRecyclerviewAdapter monthAdapter;
    YearRecyclerviewAdapter yearAdapter;
    MonthYearSelectedListener listener;
    View contentView;
    Context context;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Kept as text; done parses it with Integer.parseInt, so it must hold a decimal year.
     */
    String selectedYear;
    String selectedMonth;
    ArrayList<String> months = new ArrayList<>();
    ArrayList<String> years = new ArrayList<>();

    public MonthYearPicker(Context context, String selectedMonth, String selectedYear, final MonthYearSelectedListener listener) {
        this.context = context;
        monthAdapter = new MonthRecyclerviewAdapter(this);
        yearAdapter = new YearRecyclerviewAdapter(this);
        this.selectedMonth = selectedMonth;
        this.selectedYear = selectedYear;
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.month_year_picker_layout, null);
        // The adapters are created above before these calls, which push the lists into them.
        // selectedYear must already be set and non-null, because fillYear compares every candidate
        // year against it.
        fillMonths();
        fillYear();
        monthRecyclerView = (RecyclerView) contentView.findViewById(R.id.month_recyclerview);
        monthRecyclerView.setAdapter(monthAdapter);
        monthRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        yearRecyclerView = (RecyclerView) contentView.findViewById(R.id.year_recyclerview);
        yearRecyclerView.setAdapter(yearAdapter);
        yearRecyclerView.setLayoutManager(new GridLayoutManager(context, 6));

        monthText = (TextView) contentView.findViewById(R.id.month);
        yearText = (TextView) contentView.findViewById(R.id.year);
        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearRecyclerView.setVisibility(View.GONE);
                monthRecyclerView.setVisibility(View.VISIBLE);
            }
        });

        yearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearRecyclerView.setVisibility(View.VISIBLE);
                monthRecyclerView.setVisibility(View.GONE);
            }
        });

        contentView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the fields through MonthYearPicker.this rather than the constructor
                    // parameters, so the latest taps are sent. The month index is the name's
                    // position in months, 0 for JANUARY; it is -1 if the name does not match an
                    // entry exactly, since indexOf is case-sensitive.
                    listener.monthYearSelected(MonthYearPicker.this.selectedMonth, months.indexOf(MonthYearPicker.this.selectedMonth), Integer.parseInt(MonthYearPicker.this.selectedYear));
                }
                hide();
            }
        });

        monthAdapter.setMonth(selectedMonth);
        yearAdapter.setYear(selectedYear);

        monthText.setText(selectedMonth);
        yearText.setText(selectedYear);


    }

    private void fillYear() {
        if (years == null) {
            years = new ArrayList<>();
        }
        // Lists years from 1993 up to and including the selected year, then stops. For example,
        // "1995" gives 1993, 1994 and 1995, while a year outside the range lists every year
        // through 2025.
        for (int i = 1993; i <= 2025; i++) {
            years.add(String.valueOf(i));
            if(selectedYear.equalsIgnoreCase(String.valueOf(i))){
                break;
            }
        }

       yearAdapter.updateList(years);
    }

    private void fillMonths() {
        if (months == null) {
            months = new ArrayList<>();
        }


        months.add("JANUARY");
        months.add("FEBRUARY");
        months.add("MARCH");
        months.add("APRIL");
        months.add("MAY");
        months.add("JUNE");
        months.add("JULY");
        months.add("AUGUST");
        months.add("SEPTEMBER");
        months.add("OCTOBER");
        months.add("NOVEMBER");
        months.add("DECEMBER");

        monthAdapter.updateList(months);
    }

    /**
     * Builds the dialog with the content view on the first call and reuses it afterwards, so the
     * same views and choices carry over between shows.
     */
    public void show() {
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(context);
            bottomSheetDialog.setContentView(contentView);
        }

        bottomSheetDialog.show();
    }

    /**
     * Keeps the dialog and its state for a later show; before the first show it does nothing.
     */
    public void hide() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.hide();
        }
    }

    /**
     * Called by the month adapter when a month is picked. The choice is only stored here and
     * reaches the listener when done is pressed.
     */
    @Override
    public void onMonthSelected(String month) {
        this.selectedMonth = month;
        monthAdapter.setMonth(month);
        monthText.setText(month);
    }

    @Override
    public void onYearSelected(String year) {
        this.selectedYear = year;
        yearAdapter.setYear(year);
        yearText.setText(year);
    }

    /**
     * monthIndex counts from 0 for JANUARY, or is -1 for an unmatched name; selectedYear is the
     * parsed year.
     */
    public interface MonthYearSelectedListener {
        void monthYearSelected(String selectedMonth, int monthIndex, int selectedYear);
    }
}
