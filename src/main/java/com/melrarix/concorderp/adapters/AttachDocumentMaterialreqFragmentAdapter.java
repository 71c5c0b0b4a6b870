/*
 * Provides a two-page pager for the material request attachment step: page 0 holds the SMS
 * recipient fragment and page 1 the email one, and each page takes its title from the titles array
 * at the same index. getItem builds a new fragment on each call, and FragmentPagerAdapter calls it
 * only when the manager holds no fragment for that position.
 */
package com.melrarix.concorderp.adapters;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melrarix.concorderp.fragments.add_material_request.AttachdocumentEmailFragment;
import com.melrarix.concorderp.fragments.add_material_request.AttachdocumentSmsFragment;

public class AttachDocumentMaterialreqFragmentAdapter extends FragmentPagerAdapter {


    /**
     * The order matches the cases in getItem: index 0 is SMS and index 1 is email.
     */
    String[] titles = new String[]{"Send SMS to", "Send Emails to"};

    public AttachDocumentMaterialreqFragmentAdapter(FragmentManager fm) {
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
        return 2;
    }
}
