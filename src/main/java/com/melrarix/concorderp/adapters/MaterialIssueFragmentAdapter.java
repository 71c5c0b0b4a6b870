/*
 * Gives a pager four material-issue pages, creating a new fragment for positions 0 to 3 in order;
 * getPageTitle is not overridden, so the pages get no titles.
 */
package com.melrarix.concorderp.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melrarix.concorderp.fragments.material_issue.FirstPageMaterialIssue;
import com.melrarix.concorderp.fragments.material_issue.FourthPageMaterialIssue;
import com.melrarix.concorderp.fragments.material_issue.SecondPageMaterialIssue;
import com.melrarix.concorderp.fragments.material_issue.ThirdPageMaterialIssue;

public class MaterialIssueFragmentAdapter extends FragmentPagerAdapter {
    public MaterialIssueFragmentAdapter(FragmentManager fm) {
        super(fm);
        String[] titles={"1", "2", "3", "4"};
    }

    @Override
    public Fragment getItem(int position) {
        // Each position maps to one page; the pager asks only for positions below getCount, so the
        // count of 4 and these cases must change together.
        switch (position){
            case 0:
                return new FirstPageMaterialIssue();
            case 1:
                return new SecondPageMaterialIssue();
            case 2:
                return new ThirdPageMaterialIssue();
            case 3:
                return new FourthPageMaterialIssue();
        }
        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
