package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melrarix.concorderp.fragments.ConcordCalendarFragment;

import java.util.Date;

/**
 * Opens the app's date picker (ConcordCalendarFragment) as a dialog over the screen that built it.
 * Set the mode, bounds and handler first; each show() opens a fresh picker with the values set at
 * that moment. The context must be, or wrap, a FragmentActivity.
 */
public class ConcordCalenderview {

    private static final String TAG = "concord_calendar";

    private Context context;

    private EventHandler eventHandler;

    private boolean range_allowed;

    /**
     * Null bounds leave the picker's own defaults in place.
     */
    private Date minDate, maxDate;

    /**
     * Label given by the caller (a title, or the date last picked); the picker shows its own
     * start/end labels, so this is only kept.
     */
    private String text;

    private ConcordCalendarFragment calendarFragment;

    public ConcordCalenderview(Context context) {
        this.context = context;
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * True picks a start and an end date (onRangeSelected), false a single day (onDaySelected).
     */
    public void setRange_allowed(boolean range_allowed) {
        this.range_allowed = range_allowed;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setmaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void show() {
        calendarFragment = new ConcordCalendarFragment(eventHandler, range_allowed, minDate, maxDate);
        calendarFragment.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Closes the picker if it is open. The picker also closes itself after Done, so calling this
     * from the handler is harmless.
     */
    public void hideDialog() {
        if (calendarFragment != null && calendarFragment.isAdded()) {
            calendarFragment.dismiss();
        }
    }

    /**
     * VISIBLE opens the picker; GONE or INVISIBLE closes it.
     */
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            show();
        } else {
            hideDialog();
        }
    }

    private FragmentActivity getActivity() {
        Context c = context;
        while (!(c instanceof FragmentActivity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (FragmentActivity) c;
    }

    public interface EventHandler {

        void onDayLongPress(Date date);

        void onDaySelected(Date date);

        void onRangeSelected(Date startDate, Date endDate);
    }
}
