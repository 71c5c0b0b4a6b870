/*
 * Hosts a bottom sheet with a tab strip and a pager whose pages are built from JSON arrays.
 * setupDialog installs the pendancies layout and attaches a sheet callback, and onContentReady
 * finds the tab and pager views. setFragments then fills the pager with a
 * MyBottomSheetDialogFragment page and an optional OtherPendancies page, both given the static
 * title.
 */
package com.melrarix.concorderp.custom_views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.PendanciesCommonPagerAdapter;
import com.melrarix.concorderp.fragments.BaseCommonBottomFragment;
import com.melrarix.concorderp.fragments.my_pendancies.OtherPendancies;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressLint("ValidFragment")
public class PendancyBottomSheet extends BaseCommonBottomFragment {



    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Static, so shared by every instance; onContentReady looks up the tab and pager views only
     * when items is non-null.
     */
    static JSONArray items,otherItems;
    static String title;
    Context context;
    PendanciesCommonPagerAdapter pagerAdapter;
    ArrayList<Fragment> fragments = new ArrayList<>();


    /**
     * Both methods are empty, so attaching this callback leaves the sheet's dragging and state
     * changes to the behavior's own handling.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.pendancies_fragment_layout, null);
        dialog.setContentView(contentView);
        // The cast requires the content's parent to sit in a CoordinatorLayout; the
        // BottomSheetBehavior, if any, is read from those layout params.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState)
    {

        if(items != null) {


            tabLayout = (TabLayout) view.findViewById(R.id.tablayout);

            viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        }
    }


    @Override
    protected int getLayoutId()
    {
        return R.layout.pendancies_fragment_layout;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Call only after onContentReady has found tabLayout and viewPager. Pages are added only while
     * the list is empty, so later calls keep the first set. The second tab exists only when
     * jsonArray2 is non-null.
     */
    public void setFragments(JSONArray jsonArray,JSONArray jsonArray2)
    {
        if(fragments != null && fragments.size() == 0)
        {
            fragments.add(new MyBottomSheetDialogFragment(title, jsonArray));

            if(jsonArray2 != null)
            {
                fragments.add(new OtherPendancies(title, jsonArray2));
            }
        }

        // Created once, with the child fragment manager because the pages live inside this
        // fragment; setupWithViewPager builds the tabs from this adapter. Later calls only hand
        // the same list back to it.
        if(pagerAdapter == null)
        {
            pagerAdapter = new PendanciesCommonPagerAdapter(getChildFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }

        pagerAdapter.setFragments(fragments);
    }
}
