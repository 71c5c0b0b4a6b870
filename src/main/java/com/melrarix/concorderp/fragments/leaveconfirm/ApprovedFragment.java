/*
 * Shows, in a list, the leave records whose status is the string "1". Android calls onAttach, then
 * onCreateView, then onActivityCreated. So context is stored and listView is found before the
 * filter runs over the static LeaveConfirmation.jsonArray, which the host activity shares with
 * this fragment. The matching entries are then handed to a list adapter.
 */
package com.melrarix.concorderp.fragments.leaveconfirm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.LeaveConfirmation;
import com.melrarix.concorderp.adapters.ListviewAdapterApprovedLeaveFragment;
import com.melrarix.concorderp.fragments.BaseFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedFragment extends BaseFragment {

    ListView listView;

    /**
     * A new list is made on every onActivityCreated call, so a recreated view starts empty and
     * never repeats rows from an earlier pass.
     */
    ArrayList<JSONObject> leaveList;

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


        leaveList=new ArrayList<>();

        super.onActivityCreated(savedInstanceState);

        if(LeaveConfirmation.jsonArray!=null)
            GeneralUtility.log(LeaveConfirmation.jsonArray.toString());


        // If the array is null or empty, no adapter is set and the list shows nothing.
        if(LeaveConfirmation.jsonArray!=null && LeaveConfirmation.jsonArray.length()>0){

            for(int i=0;i<LeaveConfirmation.jsonArray.length();i++){

                try {
                    // getJSONObject and getString throw JSONException when an entry is not an
                    // object or has no status key. That entry is reported, skipped, and the loop
                    // goes on. Example: statuses 0, 1, 2, 1 keep only the second and fourth
                    // entries.
                    JSONObject jsonObject= LeaveConfirmation.jsonArray.getJSONObject(i);
                    if(jsonObject.getString("status").equals("1")){
                        leaveList.add(jsonObject);
                    }
                } catch (JSONException e) {
                    GeneralUtility.sendErrorReportToServer("", e, context);
                    e.printStackTrace();
                }
            }

            ListviewAdapterApprovedLeaveFragment adapterApprovedLeaveFragment=new ListviewAdapterApprovedLeaveFragment(context,leaveList);
            listView.setAdapter(adapterApprovedLeaveFragment);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context=context;
    }
}
