/*
 * Displays the activity_monthly_wise_expanses layout on creation and adds nothing beyond
 * CommonBaseActivity.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;

import com.melrarix.concorderp.R;

public class MonthlyWiseExpanses extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_wise_expanses);
    }
}
