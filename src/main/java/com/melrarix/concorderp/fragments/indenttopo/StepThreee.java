/*
 * Shows the line items of a direct GRN held by the host DirectGrnEntry activity and lets the user
 * add more through the AddMoreDirectGrnEntry screen. When the view is ready, it reads the user id,
 * token and base URL from the arguments and binds an adapter to the activity's item list. When the
 * add screen returns OK, the returned item JSON is appended to the activity's list. Its taxable
 * amount, after-discount amount and received quantity are added to the activity's running totals,
 * and then the adapter is refreshed.
 */
package com.melrarix.concorderp.fragments.indenttopo;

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

public class StepThreee extends BaseCommonFragment
{


    RecyclerView recyclerView;
    TextView addButton;
    String userId;
    String token;
    String mainUrl;
    JSONObject grnInfo;
    RecyclerviewAdapterGrnItems adapter;
    TextView noItemsText;
    /**
     * Request code that ties the add-item screen's result back to the ADD_MORE branch of
     * onActivityResult.
     */
    private final int ADD_MORE = 100;

    @Override
    protected int getLayoutId() {
        return R.layout.third_step_addmaterialrequisition;
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        Bundle bundle= getArguments();
        // Every access to the activity casts it to DirectGrnEntry, so this fragment only works
        // when hosted by that activity.
        grnInfo = ((DirectGrnEntry)getActivity()).getGrninfo();
        // getArguments() must be non-null here; the fragment expects a bundle carrying these three
        // keys.
        userId = bundle.getString("user_id");
        token = bundle.getString("token");
        mainUrl = bundle.getString("main_url");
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
        adapter = new RecyclerviewAdapterGrnItems(mContext);
        recyclerView.setAdapter(adapter);
        // The empty-list text stays visible unless the activity already holds at least one item,
        // for example when this view is rebuilt after items were added.
        if(((DirectGrnEntry)getActivity()).getItem_details() != null && ((DirectGrnEntry)getActivity()).getItem_details().size() > 0){
            adapter.updateList(((DirectGrnEntry)getActivity()).getItem_details());
            noItemsText.setVisibility(View.GONE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    public StepThreee() {
        // Required empty public constructor
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add screen, or a result without data, leaves the list and totals unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case ADD_MORE:
                    // An item is recorded only when the activity already has a list; a null list
                    // means the returned item is dropped.
                    if(((DirectGrnEntry)getActivity()).getItem_details()!= null)
                    {
                        try {
                            // Each total is updated in turn, so a key missing from the returned
                            // JSON stops the sequence after the earlier additions have been
                            // applied. For example, a taxable total of 100 plus an item's 50
                            // becomes 150.
                            JSONObject details = new JSONObject(data.getStringExtra("item_details"));
                            ((DirectGrnEntry)getActivity()).setTotal_taxable_amount(((DirectGrnEntry)getActivity()).getTotal_taxable_amount() + details.getDouble("total_taxable_amount"));
                            ((DirectGrnEntry)getActivity()).setTotal_after_discount(((DirectGrnEntry)getActivity()).getTotal_after_discount() + details.getDouble("total_after_discount"));
                            ((DirectGrnEntry) getActivity()).getItem_details().add(details);
                            ((DirectGrnEntry) getActivity()).setTotal_quantity(((DirectGrnEntry) getActivity()).getTotal_quantity() + details.getDouble("rec_qty"));
                            if(adapter!= null){
                                adapter.updateList(((DirectGrnEntry)getActivity()).getItem_details());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Visibility is computed from the list size after the try block, so it
                        // matches the list even when parsing failed.
                        if(((DirectGrnEntry)getActivity()).getItem_details().size() == 0){
                            noItemsText.setVisibility(View.VISIBLE);
                        }else{
                            if(((DirectGrnEntry)getActivity()).getItem_details().size() > 0){
                                noItemsText.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
            }
        }
    }




}
