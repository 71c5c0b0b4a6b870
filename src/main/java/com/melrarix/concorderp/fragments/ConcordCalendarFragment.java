/*
 * Shows a full-screen dialog where the user picks a single day or a date range, kept between
 * minDate and maxDate, and reports the choice to the EventHandler given to the constructor. The
 * bounds are set in three steps: the constructor stores any given bounds, onAttach fills in
 * missing ones from startYear and endYear, and onViewCreated starts the picker with an end bound
 * one day after maxDate. Each tap updates the start and end labels through the selection listener.
 * The Done button calls onRangeSelected or onDaySelected, depending on range_allowed.
 */
package com.melrarix.concorderp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.koonat.easyfont.TextView;
import com.savvi.rangedatepicker.CalendarPickerView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ConcordCalendarFragment extends DialogFragment {
    private Context mContext;
    private com.savvi.rangedatepicker.CalendarPickerView calendar;
    private TextView start_date,end_date;
    /**
     * Formats the labels, e.g. "05 Mar 2024". Month names follow the device locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    /**
     * Parses the fallback bounds built from the year strings, e.g. "1975-04-01".
     */
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    SharedPreferences prefs;
    int minYear = 2000;
    int maxYear = 2025;
    private ConcordCalenderview.EventHandler eventHandler;
    private  boolean range_allowed;
    private Date minDate, maxDate;
    /**
     * endYear is fixed when the instance is created, so it holds the year of creation.
     */
    String startYear = "1975", endYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    /**
     * Used by the framework to restore the picker after a rotation or process restore; onCreate
     * then closes it, as the handler given below cannot be restored.
     */
    public ConcordCalendarFragment() {
    }

    /**
     * Null bounds are left unset here. onAttach later fills them from startYear and endYear, which
     * gives 1975-04-01 to the end of the current year by default.
     */
    public ConcordCalendarFragment(ConcordCalenderview.EventHandler eventHandler, boolean range_allowed,Date minDate,Date maxDate) {
        this.eventHandler = eventHandler;
        this.range_allowed = range_allowed;
        if(minDate != null)
            this.minDate = minDate;
        if(maxDate != null)
            this.maxDate = maxDate;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        prefs = mContext.getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);

        // The two bounds are parsed in separate try blocks, so a failure on one does not skip the
        // other. A bound that fails to parse stays null, and onViewCreated later replaces it with
        // today or today plus 12 months.
        try {
            if(minDate == null)
                minDate = simpleDateFormat2.parse(startYear + "-04-01");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            if(maxDate == null)
                maxDate = simpleDateFormat2.parse(endYear + "-12-31");
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, or the full-screen theme
        // is not applied.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // A non-null state means the framework recreated the fragment with the no-argument
        // constructor. In that case eventHandler is null and range_allowed is false.
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View rootview, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootview, savedInstanceState);
        calendar = rootview.findViewById(R.id.calendar_view);
        start_date = rootview.findViewById(R.id.start_date);
        end_date = rootview.findViewById(R.id.end_date);
        // In single mode only the start label is used, and it shows the chosen day.
        if(!range_allowed)
            end_date.setVisibility(View.GONE);
        rootview.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootview.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In range mode fewer than two dates, and in single mode no date, only shows a
                // toast. The dialog is still dismissed below, and the handler is not called.
                if(range_allowed){
                    // When two or more dates are selected, the handler receives the first and the
                    // last entries of getSelectedDates() as the range ends.
                    if(calendar.getSelectedDates().size() < 2){
                        if(calendar.getSelectedDates().size()==0){
                            Toast.makeText(getActivity(), "No dates selected", Toast.LENGTH_SHORT).show();
                        }else if(calendar.getSelectedDates().size()==1){
                            Toast.makeText(getActivity(), "Only one date selected", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                        eventHandler.onRangeSelected(calendar.getSelectedDates().get(0),calendar.getSelectedDates().get(calendar.getSelectedDates().size()-1));
                }
                else if(calendar.getSelectedDate()==null){
                    Toast.makeText(getActivity(), "No dates selected", Toast.LENGTH_SHORT).show();
                }
                else{
                    eventHandler.onDaySelected(calendar.getSelectedDate());
                }
                dismiss();
            }
        });

        // nextYear serves two purposes: it supplies the fallback bounds (today, and today plus 12
        // months), and then it holds the exclusive end bound passed to init.
        Calendar nextYear = Calendar.getInstance();
        if(minDate==null)
            minDate = nextYear.getTime();
        if(maxDate==null) {
            nextYear.add(Calendar.MONTH, 12);
            maxDate = nextYear.getTime();
        }
        // the picker's end bound is exclusive, so move one day past maxDate
        nextYear.setTime(maxDate);
        nextYear.add(Calendar.DAY_OF_MONTH,1);
        // Inverted bounds are replaced with 1 April of startYear through 31 March of endYear. If
        // that parse fails, the earlier values stay.
        if(maxDate.before(minDate)) {
            try {
                minDate = simpleDateFormat2.parse(startYear + "-04-01");
                maxDate = simpleDateFormat2.parse(endYear + "-03-31");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // range_allowed selects RANGE or SINGLE mode. Month headers read like "March, 2024".
        calendar.init(minDate,nextYear.getTime(),new SimpleDateFormat("MMMM, yyyy", Locale.getDefault())).inMode(range_allowed?CalendarPickerView.SelectionMode.RANGE:CalendarPickerView.SelectionMode.SINGLE);
        calendar.scrollToDate(new Date());

        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // After the first tap in range mode, the start label is filled and the end label
                // goes back to "End date". Once two or more dates are selected, the end label
                // shows the last one.
                if(range_allowed) {
                    if (calendar.getSelectedDates().size() == 0) {
                        start_date.setText("Start date");
                        end_date.setText("End date");
                    } else if (calendar.getSelectedDates().size() >= 2) {
                        start_date.setText(simpleDateFormat.format(calendar.getSelectedDates().get(0)));
                        end_date.setText(simpleDateFormat.format(calendar.getSelectedDates().get(calendar.getSelectedDates().size() - 1)));
                    } else if (calendar.getSelectedDates().size() == 1) {
                        start_date.setText(simpleDateFormat.format(calendar.getSelectedDates().get(0)));
                        end_date.setText("End date");
                    }
                }
                else{
                    start_date.setText(simpleDateFormat.format(date));
                }
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });

    }


    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // This runs after the dialog has been created, so getDialog() returns the dialog whose
        // window receives the animation style.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calendar_layout_new, container);
    }

}
