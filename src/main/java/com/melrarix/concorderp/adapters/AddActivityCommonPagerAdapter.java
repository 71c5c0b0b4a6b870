/*
 * Feeds a ViewPager from a list of fragments that the caller supplies and can swap, and titles
 * each page by its one-based index. getItemPosition reports POSITION_NONE for any fragment no
 * longer in the list. After the list changes and the pager is notified, pages whose fragment is
 * gone are dropped and the others move to their new indices.
 */
package com.melrarix.concorderp.adapters;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class AddActivityCommonPagerAdapter extends FragmentPagerAdapter {

    /**
     * This is the caller's own list, and getFragments hands back the same reference, so edits made
     * through either side change what the pager shows once it is notified.
     */
    ArrayList<Fragment> fragments;

    public AddActivityCommonPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }


    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }



    @Override
    public int getItemPosition(Object object) {

        int index = fragments.indexOf (object);

        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }



    @Nullable
    @Override
    public CharSequence getPageTitle(int i) {
        // Titles are one-based, so page 0 shows "1" and page 2 shows "3".
        return String.valueOf(i + 1);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public ArrayList<Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
    }
}
