/*
 * Feeds a tabbed pager three leave-confirmation lists: position 0 builds the approved list, 1 the
 * rejected list and 2 the pending list, each as a new fragment shown under the matching tab title.
 */
package com.melrarix.concorderp.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melrarix.concorderp.fragments.leaveconfirm.ApprovedFragment;
import com.melrarix.concorderp.fragments.leaveconfirm.PendingFragment;
import com.melrarix.concorderp.fragments.leaveconfirm.RejectedFragment;

public class LeaveConfirmActivityIndentFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Tab labels by position; their order must match the cases in getItem, since getPageTitle
     * indexes this array directly with the pager position.
     */
    String[] titles={"Approve","Reject","Pending"};
    public LeaveConfirmActivityIndentFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new ApprovedFragment();
            case 1:
                return new RejectedFragment();
            case 2:
                return new PendingFragment();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
       return titles[position];
    }

    @Override
    public int getCount() {
        return 3;
    }
}
