/*
 * Only inflates the activity_add_more_grn_items layout when created; it handles no input and sets
 * no result.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melrarix.concorderp.R;

public class AddMoreGrnItemsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_more_grn_items);
    }
}
