/*
 * Lists the rows of PaymentRequisitionConfirmActivity.jsonArray whose status string is exactly
 * "0", in the layout and adapter shared with the other status tabs. The context saved in onAttach
 * is used only for error reports. onCreateView captures the ListView before onActivityCreated
 * filters the static array and attaches the adapter, so that array has to be filled first.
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

public class PendingFragment extends BaseFragment {

    ListView listView;
    ArrayList<JSONObject> items;
    Context context;
    String status ;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.approve_fragment_layout,container,false);
        listView=v.findViewById(R.id.listView);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Recreated on every call, so a rebuilt view starts without the old rows.
        items=new ArrayList<>();

        super.onActivityCreated(savedInstanceState);
        // With a null or empty array the list is left without an adapter.
        if(PaymentRequisitionConfirmActivity.jsonArray!=null && PaymentRequisitionConfirmActivity.jsonArray.length()>0) {
            for (int i = 0; i < PaymentRequisitionConfirmActivity.jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = PaymentRequisitionConfirmActivity.jsonArray.getJSONObject(i);
                    // Only the exact string "0" matches, so "00" does not. A row without "status"
                    // throws, is reported in the catch, and the loop moves on to the next row.
                    if(jsonObject.getString("status").equals("0")){
                        items.add(jsonObject);
                    }
                } catch (JSONException e) {
                    GeneralUtility.sendErrorReportToServer("", e, context);
                    e.printStackTrace();
                }
            }
            ListviewAdapterApprovedFragment listviewAdapterApprovedFragment = new ListviewAdapterApprovedFragment(getActivity(), items);
            listView.setAdapter(listviewAdapterApprovedFragment);
        }
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
