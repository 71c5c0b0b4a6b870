/*
 * Shows pending items in a tabbed pager laid out as a full-width window pinned to the bottom of
 * the screen. The items come as JSON array strings in the intent extras "values" and "values2".
 * The first page is always added, with the "values" array, which may be null. A second page, and a
 * two-entry title array, are added only when "values2" parses.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.PendanciesCommonPagerAdapter;
import com.melrarix.concorderp.custom_views.MyBottomSheetDialogFragment;
import com.melrarix.concorderp.fragments.my_pendancies.OtherPendancies;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MyPendanciesActivity extends CommonBaseActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    String tabTitles[] = new String[]{"My"};
    JSONArray values;
    JSONArray values2;
    ArrayList<Fragment> fragments;
    PendanciesCommonPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pendancies_fragment_layout);
        // Full width and content height. Together with the bottom gravity set in
        // onAttachedToWindow, the window sits along the lower edge like a sheet.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tablayout);
        fragments = new ArrayList<>();
        if (getIntent() != null) {
            if (getIntent().hasExtra("values")) {
                try {
                    // If the extra is missing or fails to parse, values stays null. The first page
                    // is still created with null below.
                    values = new JSONArray(getIntent().getStringExtra("values"));
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag2, String.valueOf(getIntent().getStringExtra("values")), e.toString());
                    e.printStackTrace();
                }
            }
            if (getIntent().hasExtra("values2")) {
                try {
                    values2 = new JSONArray(getIntent().getStringExtra("values2"));
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag2, String.valueOf(getIntent().getStringExtra("values2")), e.toString());
                    e.printStackTrace();
                }
            }
        }
        // values2 is non-null only after a successful parse, so a malformed "values2" gives a
        // single-page pager.
        if (values2 != null) {
            tabTitles = new String[]{"My", "Other"};
        }

        fragments.add(new MyBottomSheetDialogFragment("asdad", values));
        if (values2 != null) {
            fragments.add(new OtherPendancies("asdaddf", values2));
        }

        // Pages appear in the order they were added to the list: the "values" page first, then the
        // "values2" page.
        pagerAdapter = new PendanciesCommonPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);


    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Applied once the window is attached, after onCreate has set its size.
        window.setGravity(Gravity.BOTTOM);

    }
}
