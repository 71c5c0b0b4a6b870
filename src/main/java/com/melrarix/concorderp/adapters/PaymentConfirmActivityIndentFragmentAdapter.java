/*
 * Supplies three pager tabs whose titles come from pageTitles. Positions 0, 1 and 2 map to the
 * approved, rejected and pending fragments from the indentconfirm package. Each fragment is
 * created fresh when the pager asks for that position.
 */
package com.melrarix.concorderp.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melrarix.concorderp.fragments.indentconfirm.ApprovedFragment;
import com.melrarix.concorderp.fragments.indentconfirm.PendingFragment;
import com.melrarix.concorderp.fragments.indentconfirm.RejectedFragment;

public class PaymentConfirmActivityIndentFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Titles are indexed by position, so their order must match the switch in getItem.
     */
    String[] pageTitles = new String[]{"Approve", "Reject", "Pending"};

    public PaymentConfirmActivityIndentFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0–2 returns null; getCount limits the pager to those three
        // positions.
        Fragment fragment = null;
        switch (position) {
            case 0: {
                fragment = new ApprovedFragment();
                break;
            }
            case 1: {
                fragment = new RejectedFragment();
                break;
            }
            case 2: {
                fragment = new PendingFragment();
                break;
            }
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

    @Override
    public int getCount() {
        // Must equal the length of pageTitles, since getPageTitle indexes that array without a
        // bounds check.
        return 3;
    }
}
