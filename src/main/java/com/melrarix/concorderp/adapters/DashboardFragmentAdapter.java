/*
 * Supplies a pager with pages and tab titles from two parallel lists, where the fragment and the
 * title at the same index make up one page. The page count comes from the fragment list alone, so
 * the title list must be at least as long.
 */
package com.melrarix.concorderp.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melrarix.concorderp.R;

import java.util.ArrayList;

public class DashboardFragmentAdapter extends FragmentStatePagerAdapter {
    ArrayList<Fragment> fragments;
    private ArrayList<String> module_names;

    /**
     * Keeps both lists by reference and prints the fragment list to standard output.
     */
    public DashboardFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> module_names) {
        super(fm);
        this.fragments = fragments;
        this.module_names = module_names;

        System.out.println("SS "+fragments.toString());
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance, which FragmentStatePagerAdapter asks for when it needs to
        // create that page.
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return module_names.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Defers to the superclass, which removes the fragment and keeps its saved state for when
        // the page comes back.
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Returns a colour resource id rather than a colour value, so callers must resolve it through
     * resources.
     */
    public int getcolor() {
        return R.color.colorAccent;
    }
}
