/*
 * Inflates the supervisor attendance layout, finds its TabLayout and casts the tab layout's first
 * child to a ViewGroup, without any further setup.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;

public class ListActivitySupervisorAttendance extends AppCompatActivity {
    TabLayout tabLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_supervisor_attendance);
        tabLayout=findViewById(R.id.tablayout);
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
    }
}
