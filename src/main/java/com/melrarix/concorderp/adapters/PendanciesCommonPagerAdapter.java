/*
 * Pages through a caller-supplied list of fragments and labels the tabs by list size. The labels
 * are "My" for one fragment and "My", "Other" for two; any other size gets the placeholder "0".
 * setFragments swaps the list, recomputes the titles and tells the pager to refresh. Item ids and
 * positions are tied to the fragment objects, so fragments that are swapped out are rebuilt rather
 * than reused.
 */
package com.melrarix.concorderp.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class PendanciesCommonPagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments;
    String[] pageTitles;


    public PendanciesCommonPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        setTitles();
    }

    private void setTitles() {
        // Titles are cleared first, so sizes other than 1 or 2, or a null list, leave them null.
        // When they are set, the array length equals the list size, so getPageTitle's index stays
        // in range.
        pageTitles = null;
        if (fragments != null) {
            if (fragments.size() == 1) {
                pageTitles = new String[]{"My"};
            }
            if (fragments.size() == 2) {
                pageTitles = new String[]{"My", "Other"};
            }

        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter names its stored fragments by this id. Using the object's identity
        // hash means a different fragment at the same position gets a new id and is added, instead
        // of the old one being reused.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment no longer in the list reports POSITION_NONE, so the pager removes it on
        // notifyDataSetChanged. The others report their current index.
        int i = fragments.indexOf(object);
        if (i == -1)
            return POSITION_NONE;
        else
            return i;
    }

    @Override
    public int getCount() {

        // A null list gives zero pages.
        return fragments != null ? fragments.size() : 0;
    }

    public ArrayList<Fragment> getFragments() {
        return fragments;
    }

    /**
     * pageTitles is recomputed here the same way as in the constructor, along with the fragment
     * list and the count.
     */
    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
        // Titles are recomputed before the refresh, so the pager reads labels that match the new
        // list.
        setTitles();
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (pageTitles != null)
            return pageTitles[position];
        // Placeholder label used when pageTitles is null, that is when the list is null or has a
        // size other than 1 or 2.
        return "0";
    }
}
