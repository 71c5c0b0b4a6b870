/*
 * Lists the material requests whose status is "0", read from the array held statically by
 * MaterialRequestConfirmation, with the same layout and adapter as the approved list. The context
 * saved in onAttach is passed to the adapter and to error reports. The ListView found in
 * onCreateView must exist before onActivityCreated binds the filtered rows to it.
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

public class PendingFragment extends BaseFragment  {
    ListView listView;
    JSONArray jsonArray;
    /**
     * Rebuilt empty in every onActivityCreated call before filtering, so rows never accumulate
     * across calls.
     */
    ArrayList<JSONObject> pendingList;
    Context context;
    String status;


    public PendingFragment() {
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
        pendingList=new ArrayList<>();
        super.onActivityCreated(savedInstanceState);
        jsonArray= MaterialRequestConfirmation.jsonArray;
        // Logs the whole shared array, or the text "null" when it is absent, through
        // String.valueOf.
        GeneralUtility.log(String.valueOf(jsonArray));
        if(jsonArray!=null && jsonArray.length()>0){
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject j = jsonArray.getJSONObject(i);
                    // There is no has check here, so an element without a status key makes
                    // getString throw and is handled by the catch below; {"status":"0"} is kept,
                    // {"status":"1"} is not.
                    if(j.getString("status").equals("0")){
                        pendingList.add(j);
                    }

                } catch (JSONException e) {
                    // Missing status keys and elements that are not objects both end here; the
                    // element is reported and skipped, and the loop continues.
                    GeneralUtility.sendErrorReportToServer("", e, context);
                    e.printStackTrace();
                }
            }
            ListviewAdapterApprovedIntentFragment listviewAdapterRequisition=new ListviewAdapterApprovedIntentFragment(context,pendingList);

            listView.setAdapter(listviewAdapterRequisition);

        }
    }

    public void setStatus(String status){
        this.status=status;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context=context;
    }
}
