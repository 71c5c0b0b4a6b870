/*
 * Builds one dashboard page for each object in the given JSONArray, each page a CommonFragment
 * made from that object.
 */
package com.melrarix.concorderp.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melrarix.concorderp.fragments.dashboard_fragments.CommonFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentpagerAdapterDashboard extends FragmentPagerAdapter {
    int count;
    JSONArray data;

    public FragmentpagerAdapterDashboard(FragmentManager fm, JSONArray data) {
        super(fm);
        // The count is read once here, so entries added to the array later are not paged.
        count = data.length();
        this.data = data;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            JSONObject jsonObject = data.getJSONObject(position);
            return new CommonFragment(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getCount() {
        return count;
    }
}
