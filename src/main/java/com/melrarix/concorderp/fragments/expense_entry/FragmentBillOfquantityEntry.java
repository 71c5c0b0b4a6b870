/*
 * Collects one bill-of-quantity entry in a form and builds it into the JSON record held in
 * jsonData. Setup stamps today's date and wires the item and unit fields to picker screens. Their
 * results come back through onActivityResult under request codes 100 and 200 and are written into
 * both the fields and jsonData. The fragment is registered with EventBus from onStart to onStop.
 * While registered, each ExpensesSubmitEvent copies the typed quantities and remark into jsonData,
 * flags missing selections, and appends jsonData to the shared list in
 * BillofQuantityReciepeEntery.
 */
package com.melrarix.concorderp.fragments.expense_entry;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.BillofQuantityReciepeEntery;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.ItemListProjectwise;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.events.ExpensesSubmitEvent;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

public class FragmentBillOfquantityEntry extends BaseCommonFragment {
    private TextInputLayout dateOut
            ,estimate,itemOut,unitOut,dismentalOut,consumeOut;
    private ConcordEdittext dateIn,selectedItem,estimate_qty,selectedUnit,dismental,consume,remark;
    /**
     * Record for this entry. It is created lazily and never replaced, so every submit appends the
     * same object carrying its latest values.
     */
    JSONObject jsonData;
    ArrayList<String>  itemList;
    private String item_id;
    /**
     * Pager taken from the host activity's container view; it stays null if the fragment is not
     * attached when content is ready.
     */
    ViewPager viewPager;
    @Override
    protected int getLayoutId() {
        return R.layout.bill_of_qty_entry_fragment_layout;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        // Views must be bound first, because findViews also fills the date and installs the picker
        // listeners.
        findViews(view);
        if(getActivity()!=null) {
            viewPager = getActivity().findViewById(R.id.container);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("unRegisterEvent");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the form views, seeds jsonData with today's date and wires the two pickers; it runs
     * each time onContentReady delivers a new view.
     */
    private void findViews(View view) {
        itemList=new ArrayList<>();
        dateOut=view.findViewById(R.id.date_out);
        estimate=view.findViewById(R.id.estimate);
        dateIn=view.findViewById(R.id.date_in);
        itemOut=view.findViewById(R.id.item_out);
        selectedItem=view.findViewById(R.id.selected_item);
        estimate_qty=view.findViewById(R.id.estimate_qty);
        unitOut=view.findViewById(R.id.unit_out);
        selectedUnit=view.findViewById(R.id.selected_unit);
        dismentalOut=view.findViewById(R.id.dismental_out);
        dismental=view.findViewById(R.id.dismental);
        consumeOut=view.findViewById(R.id.consume_out);
        consume=view.findViewById(R.id.consume);
        remark=view.findViewById(R.id.remark);
        Date dt = new Date();
        // The same Date is formatted twice: in the display format for the field, and in the server
        // format for the record.
        dateIn.setText(BillofQuantityReciepeEntery.dateFormat.format(dt));
        // jsonData is an instance field and can outlive an earlier view of this fragment, so it is
        // created only when absent and its date key is simply overwritten.
        if (jsonData == null) {
            jsonData = new JSONObject();
        }
        try {
            System.out.println("Date  "+BillofQuantityReciepeEntery.serverdateFormat.format(dt));
            jsonData.put("date", BillofQuantityReciepeEntery.serverdateFormat.format(dt));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        selectedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 100: the extras tell ItemListProjectwise which endpoint to call and
                // which response keys hold the id, name, second id and second name.
                Intent intent = new Intent(mContext, ItemListProjectwise.class);
                intent.putExtra("project_id",  BillofQuantityReciepeEntery.item_detail_id);
                intent.putExtra("api", BillofQuantityReciepeEntery.main_url+"/app/api.php?s=get_item");
                intent.putExtra("pin", "FragmentBillOfquantityEntry");
                intent.putExtra("key_id", "servey_item_recipe_id");
                intent.putExtra("key_name", "item_name");
                intent.putExtra("key_secd_id", "servey_item_detail_id");
                intent.putExtra("key_secd_name", "unit_name");
                startActivityForResult(intent, 100);
                getActivity().overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        selectedUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request 200 opens a single-choice unit list from the get_unit endpoint, passing
                // the user id and token as request parameters.
                Map<String, String> stateParams = new HashMap<>();
                // A null user id is sent as an empty string.
                stateParams.put("user_id", BillofQuantityReciepeEntery.user_id == null ? "" : BillofQuantityReciepeEntery.user_id);
                // The assignment inside put also refreshes the shared token in
                // BillofQuantityReciepeEntery from preferences, defaulting to an empty string.
                stateParams.put("token", BillofQuantityReciepeEntery.token = getSharedPreferences().getString("token", ""));
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                intent.putExtra("api", BillofQuantityReciepeEntery.main_url+"/app/api.php?s=get_unit");
                // HashMap is Serializable, so the map can travel as an intent extra.
                intent.putExtra("params", (Serializable) stateParams);
                intent.putExtra("id_key", "short_name");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name","munit_name");
                intent.putExtra("title", "Select State");
                startActivityForResult(intent, 200);
                getActivity().overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, or results without data, leave the form and jsonData unchanged.
        if (resultCode == RESULT_OK && data != null) {

            if (requestCode == 100) {
                try {
                    // The item picker returns its chosen row as a JSON string. Picking an item
                    // also sets the unit from that row, and a later unit pick (request 200) can
                    // replace it.
                    JSONObject object = new JSONObject(data.getStringExtra("jsonObject"));
                    selectedItem.setText(object.getString("item_name"));
                    selectedUnit.setText(object.getString("unit_name"));
                    if (jsonData == null) {
                        jsonData = new JSONObject();
                    }
                    jsonData.put("item_id", object.getString("servey_item_recipe_id"));
                    // item_id comes from the key_id extra and is kept apart from the recipe id
                    // stored in jsonData.
                    item_id = data.getStringExtra("key_id");
                    jsonData.put("unit", object.getString("unit_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == 200) {
                try {
                    selectedUnit.setText(data.getStringExtra("munit_name"));
                    if (jsonData == null) {
                        jsonData = new JSONObject();
                    }
                    jsonData.put("unit", data.getStringExtra("munit_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
            // The guard skips registering again if the fragment is already registered; onStop
            // balances the registration.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
        }
    }

    /**
     * Because the subscription is sticky, registering also delivers at once the last posted
     * ExpensesSubmitEvent that EventBus still holds.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ExpensesSubmitEvent event) {

        try {
            if (jsonData == null) {
                jsonData = new JSONObject();
            }
            // Empty numeric fields are sent as "0"; for example, a blank dismental field yields
            // dismental = "0".
            jsonData.put("required", TextUtils.isEmpty(estimate_qty.getText().toString())?"0": estimate_qty.getText().toString());
            jsonData.put("dismental", TextUtils.isEmpty(dismental.getText().toString())?"0": dismental.getText().toString());
            jsonData.put("consume", TextUtils.isEmpty(consume.getText().toString())?"0": consume.getText().toString());
            jsonData.put("remark", remark.getText().toString() == null?"null": remark.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

       // Validation only shows error messages on the item and unit inputs, and the record is
       // appended on the next line whatever the outcome.
       validateFields();

       // Each delivered event appends the same jsonData reference.
       BillofQuantityReciepeEntery.arrayList.add(jsonData);

    }

    /**
     * Sets or clears the error on each required picker field, depending on whether its text is
     * empty.
     */
    private void validateFields() {
        if(TextUtils.isEmpty(selectedItem.getText().toString())){
            itemOut.setError("Please Select Recipe");
        }else{
            itemOut.setError(null);
        }
        if(TextUtils.isEmpty(selectedUnit.getText().toString())){
            unitOut.setError("Please Select Unit");
        }else{
            unitOut.setError(null);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
