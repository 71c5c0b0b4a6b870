/*
 * Lists the material requests whose status is "2", read from the array held statically by
 * MaterialRequestConfirmation and bound to the same layout and adapter as the approved and pending
 * lists. The context comes from onAttach, the ListView from onCreateView, and onActivityCreated
 * filters and binds the rows.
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

public class RejectedFragment extends BaseFragment {
    Context context;
    String status;
    ArrayList<JSONObject> rejectedList;
    JSONArray jsonArray;
    ListView listView;

    public RejectedFragment() {
        // Required empty public constructor
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.approve_fragment_layout,container,false);
        listView=(ListView)view.findViewById(R.id.listView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Recreated before filtering so repeated calls start from an empty list.
        rejectedList=new ArrayList<>();
        super.onActivityCreated(savedInstanceState);

        jsonArray= MaterialRequestConfirmation.jsonArray;
        // Only null is checked, so an empty array still sets an adapter over an empty list,
        // whereas the approved and pending lists leave the ListView without an adapter in that
        // case.
        if(jsonArray!=null){
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject j = jsonArray.getJSONObject(i);
                    // Elements lacking a status key throw from getString and fall through to the
                    // catch; for example {"status":"2"} is kept and {"status":"1"} is skipped.
                    if(j.getString("status").equals("2")){
                        rejectedList.add(j);
                    }

                } catch (JSONException e) {
                    // The failing element is reported and skipped; the remaining elements are
                    // still checked and the adapter is still set.
                    GeneralUtility.sendErrorReportToServer("", e, context);
                    e.printStackTrace();
                }
            }
            ListviewAdapterApprovedIntentFragment listviewAdapterRequisition=new ListviewAdapterApprovedIntentFragment(context,rejectedList);

            listView.setAdapter(listviewAdapterRequisition);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context=context;
    }
    public void setStatus(String status){
        this.status=status;
    }
}
