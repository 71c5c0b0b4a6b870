/*
 * Fragment that inflates mytask_fragment_layout and keeps its RecyclerView in a field for later
 * use.
 */
package com.melrarix.concorderp.fragments.dashboard_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.fragments.BaseFragment;

public class ApprovalsDashboardFragment extends BaseFragment {
    /**
     * Looked up once in onCreateView from the inflated view.
     */
    RecyclerView recyclerView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.mytask_fragment_layout,container,false);
        recyclerView =view.findViewById(R.id.recyclerview);
        return view;
    }
}
