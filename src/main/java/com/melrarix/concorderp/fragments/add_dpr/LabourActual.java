/*
 * Shows labour entries in a RecyclerView, taking the list from the hosting AddDprActivity each
 * time the view is created. The add button opens AddMoreLaboutActualItemsActivity for a result. A
 * returned item is parsed from JSON, appended to that list, and the whole list is handed to the
 * adapter again.
 */
package com.melrarix.concorderp.fragments.add_dpr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddDprActivity;
import com.melrarix.concorderp.activities.AddMoreLaboutActualItemsActivity;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterLabourActualItems;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LabourActual extends BaseCommonFragment {
    private ArrayList<JSONObject> labour_actual_list;
    RecyclerView recyclerView;
    RecyclerviewAdapterLabourActualItems labourActualAdapter;
    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerView);


        // The list comes from getLabourActualList and is both displayed and appended to by this
        // fragment.
        labour_actual_list = ((AddDprActivity) getActivity()).getLabourActualList();
        labourActualAdapter =new RecyclerviewAdapterLabourActualItems(mContext);
        recyclerView.setAdapter(labourActualAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        labourActualAdapter.updateList(labour_actual_list);

        (view.findViewById(R.id.add_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,AddMoreLaboutActualItemsActivity.class);
                // Request code 100 is the only case handled in onActivityResult.
                startActivityForResult(intent,100);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.labour_actual_dpr_layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==Activity.RESULT_OK&&data!=null)
        {
            switch (requestCode)
            {
                case 100:
                    JSONObject mobj=null;
                    try {
                        // The new item arrives as a JSON string in the "jsonObject" extra. If it
                        // is malformed, the exception is printed and nothing is added.
                        mobj=new JSONObject(data.getStringExtra("jsonObject"));
                        labour_actual_list.add(mobj);
                        // updateList receives the full list again after each addition, not just
                        // the new item.
                        labourActualAdapter.updateList(labour_actual_list);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
