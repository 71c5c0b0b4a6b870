/*
 * Lists the service items of the job sheet entry and lets the user add more. It takes the job
 * sheet JSON and the item list from JobSheetEntryActivity and shows the list through
 * RecyclerviewAdapterJobSheetItems. Each item returned from AddMoreItemJobSheetEntry under request
 * code 201 is appended to that list, and its txtvalue is added to the running txtvalue in the
 * JSON, which the estimate step later sums into its total.
 */
package com.melrarix.concorderp.fragments.job_sheet_entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMoreItemJobSheetEntry;
import com.melrarix.concorderp.activities.JobSheetEntryActivity;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterJobSheetItems;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdStepJobSheet extends BaseCommonFragment {

    private RecyclerView recyclerView;
    private JSONObject jsonObject;
    private ArrayList<JSONObject> arrayList;
    private RecyclerviewAdapterJobSheetItems recyclerviewAdapterJobSheetItems;

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {

        recyclerView = view.findViewById(R.id.recyclerView);
        jsonObject = ((JobSheetEntryActivity) getActivity()).getJsonObject();
        arrayList = ((JobSheetEntryActivity) getActivity()).getService_item_details();
        recyclerviewAdapterJobSheetItems = new RecyclerviewAdapterJobSheetItems(mContext);
        recyclerView.setAdapter(recyclerviewAdapterJobSheetItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is given the same list reference that onActivityResult appends to, and is
        // handed it again after each addition.
        recyclerviewAdapterJobSheetItems.updateList(arrayList);

        view.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddMoreItemJobSheetEntry.class);
                startActivityForResult(intent, 201);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (null != data && requestCode == 201) {
                try {
                    // The new item arrives as a JSON string in the jsonObject extra. Example: a
                    // running txtvalue of 500 and an item with txtvalue 200 leave 700. The item is
                    // appended before the totals are read, so if either txtvalue is absent the
                    // item stays in the list but the sum and the adapter are not updated.
                    JSONObject new_json = new JSONObject(data.getStringExtra("jsonObject"));
                    arrayList.add(new_json);
                    jsonObject.put("txtvalue", jsonObject.getDouble("txtvalue") + new_json.getDouble("txtvalue"));
                    recyclerviewAdapterJobSheetItems.updateList(arrayList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.third_step_job_card_entry;
    }
}
