/*
 * Shows material entries in a RecyclerView, backed by the list from the hosting AddDprActivity's
 * getMaterialActualList. The add button starts AddMoreMaterialActualItemsActivity for a result.
 * Each returned JSON item is appended to the list, and the adapter then gets the whole list again.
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
import com.melrarix.concorderp.activities.AddMoreMaterialActualItemsActivity;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterMaterialActualItems;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialActual extends BaseCommonFragment {
    private ArrayList<JSONObject> material_actual_list;
    RecyclerView recyclerView;
    RecyclerviewAdapterMaterialActualItems materialActualAdapter;
    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerView);


        // The list is read from the activity every time the view is built and is mutated in place
        // when items are added.
        material_actual_list = ((AddDprActivity) getActivity()).getMaterialActualList();
        materialActualAdapter =new RecyclerviewAdapterMaterialActualItems(mContext);
        recyclerView.setAdapter(materialActualAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        materialActualAdapter.updateList(material_actual_list);

        (view.findViewById(R.id.add_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,AddMoreMaterialActualItemsActivity.class);
                // 100 is the only request code this fragment checks when the result returns.
                startActivityForResult(intent,100);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // This layout must provide the recyclerView and add_button ids that onContentReady looks
        // up.
        return R.layout.material_actual_dpr_layout;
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
                        // The added item is read from the "jsonObject" extra. If it is not valid
                        // JSON, the stack trace is printed and no item is added.
                        mobj=new JSONObject(data.getStringExtra("jsonObject"));
                        material_actual_list.add(mobj);
                        materialActualAdapter.updateList(material_actual_list);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
