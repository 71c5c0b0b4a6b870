/*
 * Supplies a fixed two-page pager: page 0 builds a MyTaskListFragment and page 1 a
 * TaskListAssignedByMeFragment. Page titles are read from string resources once, in the
 * constructor, and looked up by the same position that getItem uses.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.fragments.MyTaskListFragment;
import com.melrarix.concorderp.fragments.TaskListAssignedByMeFragment;

public class TaskListFragmentAdapter extends FragmentPagerAdapter {

   private int mCurrentPosition = -1;
    /**
     * Indexed by page position, so the order of entries must match the cases in getItem.
     */
    String[] titles = new String[2];

    public TaskListFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        titles[0] = context.getString(R.string.my_task);
        titles[1] = context.getString(R.string.assigned_by_me);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MyTaskListFragment();
            case 1:
                return new TaskListAssignedByMeFragment();


        }

        // Reached only for a position other than 0 or 1, which getCount keeps the pager from
        // asking for.
        return null;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }


}
