// Stand-in for rangedatepicker's CalendarPickerView (com.savvi.rangedatepicker, not served by any
// registry): a list of months, each a titled grid of day cells; days from the minimum date up to
// (not including) the maximum date can be tapped. SINGLE keeps the last tapped day; RANGE takes a
// first day, then a later day that completes the range (every day from first to last), and any
// other tap starts a new range.
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        SINGLE, RANGE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            selectedDates.clear();
            monthAdapter.notifyDataSetChanged();
            return this;
        }
    }

    private static final int SELECTED_COLOR = 0xFF3F51B5;

    private final List<Calendar> months = new ArrayList<>();
    private final List<Date> selectedDates = new ArrayList<>();
    private final MonthAdapter monthAdapter = new MonthAdapter();
    private Date minDate, maxDate;
    private SimpleDateFormat monthNameFormat;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private OnDateSelectedListener onDateSelectedListener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the months from minDate's to the one holding the day before maxDate (exclusive). */
    public FluentInitializer init(Date minDate, Date maxDate, SimpleDateFormat monthNameFormat) {
        this.minDate = startOfDay(minDate).getTime();
        this.maxDate = maxDate;
        this.monthNameFormat = monthNameFormat;
        selectionMode = SelectionMode.SINGLE;
        selectedDates.clear();
        months.clear();
        Calendar month = startOfDay(minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.getTime().before(maxDate)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        setAdapter(monthAdapter);
        return new FluentInitializer();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    /** Scrolls to the month holding date; a date outside the shown months is ignored. */
    public void scrollToDate(Date date) {
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        for (int i = 0; i < months.size(); i++) {
            if (months.get(i).get(Calendar.YEAR) == target.get(Calendar.YEAR)
                    && months.get(i).get(Calendar.MONTH) == target.get(Calendar.MONTH)) {
                setSelection(i);
                return;
            }
        }
    }

    public Date getSelectedDate() {
        return selectedDates.isEmpty() ? null : selectedDates.get(0);
    }

    public List<Date> getSelectedDates() {
        return new ArrayList<>(selectedDates);
    }

    private void onDayTapped(Date day) {
        if (selectionMode == SelectionMode.RANGE && selectedDates.size() == 1 && !day.before(selectedDates.get(0))) {
            Calendar cursor = startOfDay(selectedDates.get(0));
            selectedDates.clear();
            while (!cursor.getTime().after(day)) {
                selectedDates.add(cursor.getTime());
                cursor.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            selectedDates.clear();
            selectedDates.add(day);
        }
        monthAdapter.notifyDataSetChanged();
        if (onDateSelectedListener != null)
            onDateSelectedListener.onDateSelected(day);
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            Calendar day = (Calendar) months.get(position).clone();
            LinearLayout monthView = new LinearLayout(context);
            monthView.setOrientation(LinearLayout.VERTICAL);
            monthView.setPadding(0, 16, 0, 16);

            TextView title = new TextView(context);
            title.setText(monthNameFormat.format(day.getTime()));
            title.setGravity(Gravity.CENTER);
            title.setTypeface(null, Typeface.BOLD);
            title.setPadding(0, 8, 0, 8);
            monthView.addView(title);

            String[] weekdays = new DateFormatSymbols().getShortWeekdays();
            LinearLayout week = newWeekRow(context, monthView);
            for (int i = 0; i < 7; i++)
                addCell(week, weekdays[(day.getFirstDayOfWeek() - 1 + i) % 7 + 1]).setTextColor(Color.GRAY);

            int leadingBlanks = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
            int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
            int cells = (leadingBlanks + daysInMonth + 6) / 7 * 7;
            for (int cell = 0; cell < cells; cell++) {
                if (cell % 7 == 0)
                    week = newWeekRow(context, monthView);
                int dayOfMonth = cell - leadingBlanks + 1;
                if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                    addCell(week, "");
                    continue;
                }
                day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                final Date date = day.getTime();
                TextView dayCell = addCell(week, String.valueOf(dayOfMonth));
                dayCell.setTag(date);
                if (date.before(minDate) || !date.before(maxDate)) {
                    dayCell.setTextColor(Color.LTGRAY);
                    continue;
                }
                if (selectedDates.contains(date)) {
                    dayCell.setBackgroundColor(SELECTED_COLOR);
                    dayCell.setTextColor(Color.WHITE);
                }
                dayCell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayTapped(date);
                    }
                });
            }
            return monthView;
        }

        private LinearLayout newWeekRow(Context context, LinearLayout monthView) {
            LinearLayout week = new LinearLayout(context);
            monthView.addView(week, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            return week;
        }

        private TextView addCell(LinearLayout week, String text) {
            TextView cell = new TextView(week.getContext());
            cell.setText(text);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 16, 0, 16);
            week.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            return cell;
        }
    }
}
