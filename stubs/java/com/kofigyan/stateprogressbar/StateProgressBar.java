// Stand-in for StateProgressBar (com.kofigyan.stateprogressbar, not served by any registry): a row
// of one TextView per state, "number" over its description, the current state in bold, the states
// still ahead greyed out.
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StateProgressBar extends LinearLayout {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }
    }

    private String[] descriptions = new String[0];
    private int currentState = 1;

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        showStates();
    }

    public void setCurrentStateNumber(StateNumber stateNumber) {
        currentState = stateNumber.value;
        showStates();
    }

    public void setStateDescriptionData(String[] stateDescriptionData) {
        descriptions = stateDescriptionData;
        showStates();
    }

    /** One cell per described state (at least up to the current one). */
    private void showStates() {
        removeAllViews();
        int count = Math.max(descriptions.length, currentState);
        for (int state = 1; state <= count; state++) {
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setText(state <= descriptions.length ? state + "\n" + descriptions[state - 1] : String.valueOf(state));
            cell.setTypeface(null, state == currentState ? Typeface.BOLD : Typeface.NORMAL);
            cell.setTextColor(state <= currentState ? Color.DKGRAY : Color.LTGRAY);
            cell.setSelected(state == currentState);
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
