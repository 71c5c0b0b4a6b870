/*
 * Shows machinery entries in a RecyclerView, using the list from the hosting AddDprActivity's
 * getMachinaryList. The add button opens AddMoreDprMachinaryItemsActivity for a result. A returned
 * JSON item is appended to the list and the full list is pushed back to the adapter.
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
import com.melrarix.concorderp.activities.AddMoreDprMachinaryItemsActivity;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterDprMachinaryItems;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Machinary extends BaseCommonFragment {
    private ArrayList<JSONObject> machinary_list;
    RecyclerView recyclerView;
    RecyclerviewAdapterDprMachinaryItems machinaryAdapter;
    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerView);


        // Fetched on every view creation, so the displayed list is whatever the activity returns
        // at that point.
        machinary_list = ((AddDprActivity) getActivity()).getMachinaryList();
        machinaryAdapter =new RecyclerviewAdapterDprMachinaryItems(mContext);
        recyclerView.setAdapter(machinaryAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        machinaryAdapter.updateList(machinary_list);

        (view.findViewById(R.id.add_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,AddMoreDprMachinaryItemsActivity.class);
                // Code 100 is matched in onActivityResult.
                startActivityForResult(intent,100);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // This reuses the labour layout, so the code relies on that layout having recyclerView and
        // add_button ids.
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
                        // The item comes back as a JSON string under "jsonObject". On
                        // JSONException it is only printed and the list is left unchanged.
                        mobj=new JSONObject(data.getStringExtra("jsonObject"));
                        machinary_list.add(mobj);
                        machinaryAdapter.updateList(machinary_list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
