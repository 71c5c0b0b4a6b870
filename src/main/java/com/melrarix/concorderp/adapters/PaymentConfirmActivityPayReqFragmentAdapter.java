/*
 * Supplies four pager tabs for payment request confirmation. Positions 0–3 map to the approved,
 * rejected, pending and on-hold fragments, with matching titles in pageTitles. Each requested
 * position is logged before its fragment is created.
 */
package com.melrarix.concorderp.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melrarix.concorderp.fragments.payreqconfirmation.ApprovedFragment;
import com.melrarix.concorderp.fragments.payreqconfirmation.OnHoldFragment;
import com.melrarix.concorderp.fragments.payreqconfirmation.PendingFragment;
import com.melrarix.concorderp.fragments.payreqconfirmation.RejectedFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

public class PaymentConfirmActivityPayReqFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Title order follows the switch in getItem: index 3 is the on-hold tab.
     */
    String[] pageTitles = new String[]{"Approve", "Reject", "Pending", "On Hold"};

    public PaymentConfirmActivityPayReqFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0–3 leave this null, but getCount keeps the pager within that range.
        Fragment fragment = null;
        // FragmentPagerAdapter calls getItem only when it has no fragment yet for that position,
        // so this logs fragment creation rather than every page change.
        GeneralUtility.log(position + "");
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
            case 3: {
                fragment = new OnHoldFragment();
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
        // Kept equal to pageTitles.length so that getPageTitle stays within the array.
        return 4;
    }
}
