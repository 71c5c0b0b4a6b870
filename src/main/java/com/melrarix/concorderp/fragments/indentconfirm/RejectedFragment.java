/*
 * Lists the entries of IndentConfirmActivity.jsonArray whose "status" string is "2". It reuses the
 * approved-tab layout and adapter class. onAttach keeps the Context for the adapter and for error
 * reports, onCreateView holds the ListView, and onActivityCreated filters the static array once
 * and sets the adapter. Unlike the other two tabs, this one still binds an adapter when the array
 * exists but is empty.
 */
package com.melrarix.concorderp.fragments.indentconfirm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.IndentConfirmActivity;
import com.melrarix.concorderp.adapters.ListviewAdapterApprovedIntentFragment;
import com.melrarix.concorderp.fragments.BaseFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RejectedFragment extends BaseFragment {
    ListView listView;

    ArrayList<JSONObject> filteredItems;

    Context context;

    String status;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.approve_fragment_layout, container, false);
        listView = view.findViewById(R.id.listView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The list is recreated on each pass, so old matches are dropped.
        filteredItems = new ArrayList<>();
        super.onActivityCreated(savedInstanceState);
        // With an empty array the loop runs zero times, and an adapter over an empty list is set.
        if(IndentConfirmActivity.jsonArray != null) {
            for (int i=0; i<IndentConfirmActivity.jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = IndentConfirmActivity.jsonArray.getJSONObject(i);
                    // A row without "status" throws here. It is reported and skipped, and the
                    // remaining rows are still checked.
                    if(jsonObject.getString("status").equals("2")) {
                        filteredItems.add(jsonObject);
                    }
                } catch (JSONException e) {
                    GeneralUtility.sendErrorReportToServer("", e, context);
                    e.printStackTrace();
                }
            }

            ListviewAdapterApprovedIntentFragment listviewAdapter = new ListviewAdapterApprovedIntentFragment(context, filteredItems);
            listView.setAdapter(listviewAdapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Saves the value only. The filter above always uses "2".
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
