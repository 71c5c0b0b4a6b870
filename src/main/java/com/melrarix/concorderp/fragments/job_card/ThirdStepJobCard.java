/*
 * Third page of the job card entry. It lists the service items already held by
 * JobCardEntryActivity and lets the user add more through AddMoreItemJobCardEntry. Each returned
 * item is appended to that list and shown again. Its value, discount and tax are then added to the
 * running txtsubtotal, txtdisamt and vat totals in the activity's job card JSON.
 */
package com.melrarix.concorderp.fragments.job_card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMoreItemJobCardEntry;
import com.melrarix.concorderp.activities.JobCardEntryActivity;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterJobCardItems;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdStepJobCard extends BaseCommonFragment {
    private RecyclerView recyclerView;
    private ArrayList<JSONObject> arrayList;
    private JSONObject jsonObject;
    private RecyclerviewAdapterJobCardItems recyclerviewAdapterJobCardItems;

    @Override
    protected int getLayoutId() {
        return R.layout.third_step_job_card_entry;
    }

    @Override
    protected void onContentReady(View view, Bundle savedState) {
        // Both the totals object and the item list come from the hosting activity, and added items
        // are appended to the list it handed out.
        jsonObject = ((JobCardEntryActivity) getActivity()).getJsonObject();
        recyclerView = view.findViewById(R.id.recyclerView);
        arrayList = ((JobCardEntryActivity) getActivity()).getService_item_details();
        recyclerviewAdapterJobCardItems = new RecyclerviewAdapterJobCardItems(mContext);
        recyclerView.setAdapter(recyclerviewAdapterJobCardItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerviewAdapterJobCardItems.updateList(arrayList);
        view.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddMoreItemJobCardEntry.class);
                // 201 is the request code that onActivityResult checks before reading the new
                // item.
                startActivityForResult(intent, 201);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 201) {
            try {
                // The new item arrives as a JSON string extra. Each total is read with getDouble,
                // which throws if the key is missing or not numeric, and the catch then skips the
                // rest: totals already updated stay changed but the item is not added. For
                // example, a subtotal of 100 plus an item with txtvalue 50, disc_amt 5 and
                // tax_amount 9 gives 150, with 5 added to txtdisamt and 9 to vat.
                JSONObject object = new JSONObject(data.getStringExtra("jsonObject"));
                jsonObject.put("txtsubtotal", jsonObject.getDouble("txtsubtotal") + object.getDouble("txtvalue"));
                jsonObject.put("txtdisamt", jsonObject.getDouble("txtdisamt") + object.getDouble("disc_amt"));
                jsonObject.put("vat", jsonObject.getDouble("vat") + object.getDouble("tax_amount"));
                arrayList.add(object);
                // The whole list is passed again so the adapter shows the new row.
                recyclerviewAdapterJobCardItems.updateList(arrayList);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
