/*
 * Shows the material requests whose status is "1", taken from the array held statically by
 * MaterialRequestConfirmation. onAttach keeps the context and onCreateView inflates the layout and
 * finds the ListView. onActivityCreated then filters the shared array and binds the matches
 * through a ListviewAdapterApprovedIntentFragment. The list is rebuilt from scratch on each
 * onActivityCreated call, so it reflects the shared array at that moment.
 */
package com.melrarix.concorderp.fragments.material_request;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.MaterialRequestConfirmation;
import com.melrarix.concorderp.adapters.ListviewAdapterApprovedIntentFragment;
import com.melrarix.concorderp.fragments.BaseFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedFragment extends BaseFragment {
    ListView listView;
    JSONArray jsonArray;
    /**
     * Rows that pass the status filter; recreated empty in onActivityCreated so a repeated call
     * does not append duplicates.
     */
    ArrayList<JSONObject> approvedList;
    Context context;

    public ApprovedFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.approve_fragment_layout, container, false);
        listView =(ListView)view.findViewById(R.id.listView);

        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        approvedList=new ArrayList<>();
        super.onActivityCreated(savedInstanceState);

        jsonArray=MaterialRequestConfirmation.jsonArray;
        // When the shared array is null or empty no adapter is set, and the freshly inflated
        // ListView stays without one.
        if(jsonArray!=null && jsonArray.length()>0){
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject j = jsonArray.getJSONObject(i);
                    // The has check skips elements with no status key instead of throwing; for
                    // example {"status":"1"} is kept, while {"status":"0"} and {} are not.
                    if(j.has("status") && j.getString("status").equals("1") ){
                        approvedList.add(j);
                    }

                } catch (JSONException e) {
                    // A malformed element is reported and skipped, and the loop goes on with the
                    // next index.
                    GeneralUtility.sendErrorReportToServer("", e, context);
                    e.printStackTrace();
                }
            }
            ListviewAdapterApprovedIntentFragment listviewAdapterRequisition=new ListviewAdapterApprovedIntentFragment(context,approvedList);

            listView.setAdapter(listviewAdapterRequisition);

        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context=context;
    }
}
