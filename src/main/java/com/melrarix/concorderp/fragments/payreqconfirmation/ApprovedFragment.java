/*
 * Lists the payment requisition rows held in PaymentRequisitionConfirmActivity.jsonArray whose
 * status string is exactly "1", using ListviewAdapterApprovedFragment. onCreateView inflates the
 * layout and finds the list. onActivityCreated then filters the shared static array and attaches
 * the adapter, so the activity must fill that array before this step runs.
 */
package com.melrarix.concorderp.fragments.payreqconfirmation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.PaymentRequisitionConfirmActivity;
import com.melrarix.concorderp.adapters.ListviewAdapterApprovedFragment;
import com.melrarix.concorderp.fragments.BaseFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedFragment extends BaseFragment {
    ListView listView;
    ArrayList<JSONObject> items;
    Context context;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.approve_fragment_layout,container,false);
        listView=v.findViewById(R.id.listView);
        return v;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // A new list on each call, so a recreated view does not show rows twice.
        items=new ArrayList<>();
        super.onActivityCreated(savedInstanceState);
        // With a null or empty array no adapter is set and the list stays blank.
        if(PaymentRequisitionConfirmActivity.jsonArray!=null && PaymentRequisitionConfirmActivity.jsonArray.length()>0) {
            for (int i = 0; i < PaymentRequisitionConfirmActivity.jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = PaymentRequisitionConfirmActivity.jsonArray.getJSONObject(i);
                    // A row without a "status" key throws here. It is reported and skipped, and
                    // later rows are still checked.
                    if(jsonObject.getString("status").equals("1")){
                        items.add(jsonObject);
                    }
                } catch (JSONException e) {
                    GeneralUtility.sendErrorReportToServer("", e, getActivity());
                    e.printStackTrace();
                }
            }
            ListviewAdapterApprovedFragment listviewAdapterApprovedFragment = new ListviewAdapterApprovedFragment(getActivity(), items);
            listView.setAdapter(listviewAdapterApprovedFragment);
        }
    }
}
