/*
 * Tabbed task screen: TaskListFragmentAdapter supplies the ViewPager's pages, and the TabLayout
 * builds its tabs from that pager.
 */
package com.melrarix.concorderp.fragments.dashboard_fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.TaskListFragmentAdapter;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

public class MyTaskFragment extends BaseCommonFragment {
    ViewPager viewPager;
    TaskListFragmentAdapter pagerAdapter;
    TabLayout tabLayout;
    private TextView my_task_title;
    private TextView assigned_task_title;

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        tabLayout=view.findViewById(R.id.tablayout);
        viewPager=view.findViewById(R.id.viewPager);
        // The child fragment manager is used because the pages are fragments nested in this one,
        // so they follow this fragment's lifecycle.
        pagerAdapter=new TaskListFragmentAdapter(getChildFragmentManager(),mContext);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mytask_fragment_layout;
    }
}
