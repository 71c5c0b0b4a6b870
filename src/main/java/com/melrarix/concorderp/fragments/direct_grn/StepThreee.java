/*
 * Collects the received items of a direct goods receipt entry. The add button opens
 * AddMoreDirectGrnEntry; each item it returns as JSON is appended to the host DirectGrnEntry's
 * item list, and its taxable amount, amount after discount and received quantity are added to the
 * host's running totals, which StepFourth later uses for packing percentages. The list view is
 * then refreshed from the host's items.
 */
package com.melrarix.concorderp.fragments.direct_grn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMoreDirectGrnEntry;
import com.melrarix.concorderp.activities.DirectGrnEntry;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterGrnItems;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class StepThreee extends BaseCommonFragment {

    /**
     * Request code for the add-item screen; only results under it are handled.
     */
    private final int ADD_MORE = 100;
    String userId,
            token,
            mainUrl;
    JSONObject grnInfo;
    TextView addButton, noItemsText;
    RecyclerView recyclerView;
    RecyclerviewAdapterGrnItems itemsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.third_step_addmaterialrequisition;
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        // Arguments must hold user_id, token and main_url, and the host must be a DirectGrnEntry.
        Bundle extras = getArguments();
        grnInfo = ((DirectGrnEntry) getActivity()).getGrninfo();
        userId = extras.getString("user_id");
        token = extras.getString("token");
        mainUrl = extras.getString("main_url");
        addButton = rootView.findViewById(R.id.add_button);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        noItemsText = rootView.findViewById(R.id.no_items_added);


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddMoreDirectGrnEntry.class);
                startActivityForResult(intent, ADD_MORE);

            }
        });

        // The adapter starts empty and is filled through updateList after each added item.
        itemsAdapter = new RecyclerviewAdapterGrnItems(mContext);
        recyclerView.setAdapter(itemsAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == ADD_MORE) {
            // Nothing is recorded when the host has no item list.
            if (((DirectGrnEntry) getActivity()).getItem_details() != null) {
                try {
                    // The item arrives as a JSON string under item_details. Totals are increased
                    // one key at a time, so a total taxable amount of 1000 plus an item's 250
                    // becomes 1250; if a later key is missing, the exception stops the sequence,
                    // totals already increased stay, and the item is not added.
                    JSONObject item_detail = new JSONObject(data.getStringExtra("item_details"));
                    ((DirectGrnEntry) getActivity()).setTotal_taxable_amount(((DirectGrnEntry) getActivity()).getTotal_taxable_amount() + item_detail.getDouble("total_taxable_amount"));
                    ((DirectGrnEntry) getActivity()).setTotal_after_discount(((DirectGrnEntry) getActivity()).getTotal_after_discount() + item_detail.getDouble("total_after_discount"));
                    ((DirectGrnEntry) getActivity()).getItem_details().add(item_detail);
                    ((DirectGrnEntry) getActivity()).setTotal_quantity(((DirectGrnEntry) getActivity()).getTotal_quantity() + item_detail.getDouble("rec_qty"));

                    if(itemsAdapter != null)
                        itemsAdapter.updateList(((DirectGrnEntry) getActivity()).getItem_details());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The empty notice follows the host's item count after each result.
                if (((DirectGrnEntry) getActivity()).getItem_details().size() == 0)
                    noItemsText.setVisibility(View.VISIBLE);
                else if (((DirectGrnEntry) getActivity()).getItem_details().size() > 0)
                    noItemsText.setVisibility(View.GONE);
            }
        }
    }
}
