/*
 * Provides the two-page pager for the payment requisition attachment step, with the SMS recipient
 * fragment at position 0 and the email fragment at position 1, and the title of each page taken
 * from the titles array. FragmentPagerAdapter asks getItem for a new fragment only when none is
 * held for that position yet.
 */
package com.melrarix.concorderp.adapters;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melrarix.concorderp.fragments.add_payment_requisition.AttachdocumentEmailFragment;
import com.melrarix.concorderp.fragments.add_payment_requisition.AttachdocumentSmsFragment;

public class AttachDocumentsPaymentreqFragmentAdapter extends FragmentPagerAdapter {

    String[] titles = new String[]{"Send SMS to", "Send Emails to"};

    public AttachDocumentsPaymentreqFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i) {

            case 0:
                fragment = new AttachdocumentSmsFragment();
                break;
            case 1:
                fragment = new AttachdocumentEmailFragment();
                break;
        }
        return fragment;
    }



    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // The count stays at two to match the titles array and the cases in getItem.
        return 2;
    }
}
