/*
 * Shows tasks on a tabbed screen: TaskListFragmentAdapter supplies the pages, and
 * setupWithViewPager builds one tab per page and keeps tabs and swipes in step.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.TaskListFragmentAdapter;

public class TaskList extends CommonBaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    TaskListFragmentAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new TaskListFragmentAdapter(getSupportFragmentManager(),this);
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter, since the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);


    }
}
