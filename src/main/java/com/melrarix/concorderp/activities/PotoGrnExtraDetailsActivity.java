/*
 * Creates an activity with no layout and no behaviour beyond the base class's onCreate.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PotoGrnExtraDetailsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
