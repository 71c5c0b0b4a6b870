/*
 * Collects the first page of an item master entry: name, short name, part number, HSN code, item
 * group, stock unit and tolerance. Item group and stock unit are chosen in the shared
 * CommonSelectedList picker, which is launched with an API URL built from the base URL plus user
 * and token parameters. The picked values are written straight to the ItemMasterEntry host and
 * shown on the clicked layout. Tolerance reaches the host on every counter change. The four text
 * fields are copied into the host only when goForward is called, so the host must call it before
 * reading them.
 */
package com.melrarix.concorderp.fragments.item_master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.ItemMasterEntry;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CounterViewWithoutSpinner;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.HashMap;

public class FirstStep extends BaseCommonFragment implements CounterViewWithoutSpinner.EventListener {

    private TextInputLayout itemNameOut;
    private ConcordEdittext itemNameIn;
    private TextInputLayout shortItemNameOut;
    private ConcordEdittext shortItemNameIn;
    private SelectItemClickLayout itemGroup;
    private TextInputLayout partNoOut;
    private ConcordEdittext partNoIn;
    private TextInputLayout hsnCodeOut;
    private ConcordEdittext hsnCodeIn;
    private String user_id;
    private String token;
    private String main_url;
    private String site_id;
    private String company_id;
    CounterViewWithoutSpinner toleranceCounter;
    private SelectItemClickLayout stockUnit;
    /**
     * Distinct request codes let onActivityResult tell the item group pick apart from the stock
     * unit pick.
     */
    private final int ITEM_GROUP = 100;
    private final int STOCK_UNIT = 200;

    @Override
    protected int getLayoutId() {
        return R.layout.first_step_item_master;
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        // The arguments bundle must be present; its user id and token are passed to both pickers
        // as request parameters.
        Bundle bundle = getArguments();
        user_id = bundle.getString("user_id");
        token = bundle.getString("token");
        main_url = bundle.getString("main_url");
        site_id = bundle.getString("site_id");
        company_id = bundle.getString("company_id");
        itemNameOut = rootView.findViewById(R.id.item_name_out);
        itemNameIn = rootView.findViewById(R.id.item_name_in);
        shortItemNameOut = rootView.findViewById(R.id.short_item_name_out);
        shortItemNameIn = rootView.findViewById(R.id.short_item_name_in);
        itemGroup = rootView.findViewById(R.id.item_group);
        partNoOut = rootView.findViewById(R.id.part_no_out);
        partNoIn = rootView.findViewById(R.id.part_no_in);
        hsnCodeOut = rootView.findViewById(R.id.hsn_code_out);
        hsnCodeIn = rootView.findViewById(R.id.hsn_code_in);
        stockUnit = rootView.findViewById(R.id.stock_unit);
        toleranceCounter = rootView.findViewById(R.id.tolerance_level);

        // The picker is told which API to call, which response fields hold the id and label, that
        // only one entry may be chosen, and what title to show.
        itemGroup.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent pickerIntent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> hashmap = new HashMap<>();
                hashmap.put("user_id", user_id);
                hashmap.put("token", token);
                pickerIntent.putExtra("api", main_url + "/app/api.php?s=app_fill_item_group");
                pickerIntent.putExtra("params", hashmap);
                // The result handler reads back extras named exactly as id_key and id_name here,
                // "id" and "name", so these values and the keys used in onActivityResult must
                // change together.
                pickerIntent.putExtra("id_key", "id");
                pickerIntent.putExtra("ismulti", false);
                pickerIntent.putExtra("id_name", "name");
                pickerIntent.putExtra("title", "Select Item Group");
                startActivityForResult(pickerIntent, ITEM_GROUP);
            }
        });

        stockUnit.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent pickerIntent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> hashmap = new HashMap<>();
                hashmap.put("user_id", user_id);
                hashmap.put("token", token);
                pickerIntent.putExtra("api", main_url + "/app/api.php?s=get_unit");
                pickerIntent.putExtra("params", hashmap);
                // For units, the id field is "munit_id" and the label is "short_name", matching
                // the extras read in the STOCK_UNIT branch.
                pickerIntent.putExtra("id_key", "munit_id");
                pickerIntent.putExtra("ismulti", false);
                pickerIntent.putExtra("id_name", "short_name");
                pickerIntent.putExtra("title", "Select Stock Unit");
                startActivityForResult(pickerIntent, STOCK_UNIT);
            }
        });

        // The counter reports each change through onQuantityChanges, so the tolerance needs no
        // step in goForward.
        toleranceCounter.setEventListeners(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the previous selection in both the host and the layout title.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case ITEM_GROUP:
                    ((ItemMasterEntry) getActivity()).setItemGroup(data.getStringExtra("id"));
                    itemGroup.setTitle(data.getStringExtra("name"));
                    break;
                case STOCK_UNIT:
                    ((ItemMasterEntry) getActivity()).setStockUnit(data.getStringExtra("munit_id"));
                    ((ItemMasterEntry) getActivity()).setShortStockUnitName(data.getStringExtra("short_name"));
                    stockUnit.setTitle(data.getStringExtra("short_name"));
                    break;
            }
        }
    }

    /**
     * Copies the current text of the four fields into the host. An empty field is stored as an
     * empty string, not null.
     */
    public void goForward() {
        ((ItemMasterEntry) getActivity()).setItemName(itemNameIn.getText().toString());
        ((ItemMasterEntry) getActivity()).setItemShortName(shortItemNameIn.getText().toString());
        ((ItemMasterEntry) getActivity()).setPartNo(partNoIn.getText().toString());
        ((ItemMasterEntry) getActivity()).setHSNNo(hsnCodeIn.getText().toString());
        // Tolerance is already saved
        // Stock unit is already saved
        // item group is already saved.
    }

    /**
     * Stored as text through String.valueOf(double), so a count of 5 becomes "5.0" and 2.5 becomes
     * "2.5".
     */
    @Override
    public void onQuantityChanges(double quantity) {
        ((ItemMasterEntry) getActivity()).setToleranceValue(String.valueOf(quantity));
    }
}
