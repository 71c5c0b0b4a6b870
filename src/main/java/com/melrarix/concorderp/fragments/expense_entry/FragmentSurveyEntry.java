/*
 * Records one item line of a survey and adds it to the shared list held in SurveyEntry when a
 * submit event arrives. It binds its views once the content is ready and seeds the date. The item
 * picker (request 100) and the unit picker (request 200) return answers that onActivityResult
 * writes into entryJson. Server URL, project id, user, token, date formats and the target list are
 * all read from static fields of SurveyEntry. Event bus registration follows onStart and onStop.
 */
package com.melrarix.concorderp.fragments.expense_entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.ItemListProjectwise;
import com.melrarix.concorderp.activities.SurveyEntry;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.events.ExpensesSubmitEvent;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSurveyEntry extends BaseCommonFragment {

    /**
     * Holds the date, item and unit, and on submit the typed fields too. This same object is what
     * gets appended to SurveyEntry.arrayList.
     */
    JSONObject entryJson;
    private TextInputLayout itemOut;
    private TextInputLayout unitOut;
    private TextInputLayout dismentalOut;
    private TextInputLayout consumeOut;
    private TextInputLayout dateOut;
    private TextInputLayout estimate;
    private ConcordEdittext dateIn;
    private ConcordEdittext selectedItem;
    private ConcordEdittext selectedUnit;
    private ConcordEdittext dismental;
    private ConcordEdittext consume;
    private ConcordEdittext remark;
    private ConcordEdittext estimate_qty;
    /**
     * The host activity's pager with id container, looked up only when the fragment has an
     * activity.
     */
    ViewPager viewPager;
    ArrayList<String> fileList;

    @Override
    protected int getLayoutId() {
        return R.layout.survey_entry_fragment_layout;
    }

    @Override
    protected void onContentReady(View getContentView, Bundle savedInstanceState) {
        findViews(getContentView);

        if (getActivity() != null) {
            viewPager = getActivity().findViewById(R.id.container);
        }


    }

    /**
     * Pairs with the registration in onStart, so no submit events reach this fragment while it is
     * stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        System.out.println("unRegisterEvent");
        EventBus.getDefault().unregister(this);
    }

    private void findViews(View getContentView) {
        fileList = new ArrayList<>();
        dateOut = getContentView.findViewById(R.id.date_out);
        estimate = getContentView.findViewById(R.id.estimate);
        dateIn = getContentView.findViewById(R.id.date_in);
        itemOut = getContentView.findViewById(R.id.item_out);
        selectedItem = getContentView.findViewById(R.id.selected_item);
        estimate_qty = getContentView.findViewById(R.id.estimate_qty);
        unitOut = getContentView.findViewById(R.id.unit_out);
        selectedUnit = getContentView.findViewById(R.id.selected_unit);
        dismentalOut = getContentView.findViewById(R.id.dismental_out);
        dismental = getContentView.findViewById(R.id.dismental);
        consumeOut = getContentView.findViewById(R.id.consume_out);
        consume = getContentView.findViewById(R.id.consume);
        remark = getContentView.findViewById(R.id.remark);

        // The time of day is kept here. Only the formatted date reaches the field and entryJson.
        Date date = new Date();
        dateIn.setText(SurveyEntry.dateFormat.format(date));
        if (entryJson == null)
            entryJson = new JSONObject();
        try {
            System.out.println("Date  " + SurveyEntry.serverdateFormat.format(date));
            entryJson.put("date", SurveyEntry.serverdateFormat.format(date));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        selectedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item picker needs the current project id. The key_ extras name the fields it
                // should read, and the answer comes back as request code 100.
                Intent intent = new Intent(mContext, ItemListProjectwise.class);
                intent.putExtra("project_id", SurveyEntry.project_id);
                intent.putExtra("api", SurveyEntry.main_url + "/app/api.php?s=get_item");
                intent.putExtra("key_id", "item_id");
                intent.putExtra("key_name", "item_name");
                intent.putExtra("key_secd_id", "munit_id");
                intent.putExtra("key_secd_name", "munit_name");
                startActivityForResult(intent, 100);
                getActivity().overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        selectedUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user_id falls back to an empty string when null. The token is reloaded from
                // shared preferences on each click and stored back in SurveyEntry.token.
                HashMap<String, String> param = new HashMap<>();
                param.put("user_id", SurveyEntry.user_id == null ? "" : SurveyEntry.user_id);
                SurveyEntry.token = getSharedPreferences().getString("token", "");
                param.put("token", SurveyEntry.token);
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                intent.putExtra("api", SurveyEntry.main_url + "/app/api.php?s=get_unit");
                intent.putExtra("params", param);
                intent.putExtra("id_key", "short_name");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "munit_name");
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

        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // An item choice fills both the item and unit fields, and "unit" gets the unit id
                // from key_secd_id.
                if (requestCode == 100) {
                    try {
                        selectedItem.setText(data.getStringExtra("key_name"));
                        selectedUnit.setText(data.getStringExtra("key_secd_name"));
                        if (entryJson == null)
                            entryJson = new JSONObject();
                        entryJson.put("item_id", data.getStringExtra("key_id"));
                        entryJson.put("unit", data.getStringExtra("key_secd_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A unit choice overwrites "unit" with the unit name rather than an id, so
                // whichever picker is used last decides which form is stored.
                if (requestCode == 200) {
                    try {
                        selectedUnit.setText(data.getStringExtra("munit_name"));
                        if (entryJson == null)
                            entryJson = new JSONObject();

                        entryJson.put("unit", data.getStringExtra("munit_name"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the main thread. The typed fields are copied as plain text, empty strings included,
     * and validateFields then only marks errors, so the entry is appended in every case. The list
     * holds this fragment's single entryJson object, so a second event adds the same object again
     * and later edits show in both places.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ExpensesSubmitEvent event) {
        try {
            if (entryJson == null)
                entryJson = new JSONObject();
            entryJson.put("estimate_qty", estimate_qty.getText().toString());
            entryJson.put("dismental", dismental.getText().toString());
            entryJson.put("consume", consume.getText().toString());
            entryJson.put("remark", remark.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        validateFields();
        SurveyEntry.arrayList.add(entryJson);


    }

    /**
     * Each check sets or clears its own error on its own, so every empty required field is marked
     * at once. Nothing is returned to the caller.
     */
    private void validateFields() {
        if (TextUtils.isEmpty(selectedItem.getText().toString()))
            itemOut.setError("Please Select Item");
        else
            itemOut.setError(null);

        if (TextUtils.isEmpty(selectedUnit.getText().toString()))
            unitOut.setError("Please Select Unit");
        else
            unitOut.setError(null);

        if (TextUtils.isEmpty(estimate_qty.getText().toString()))
            estimate.setError("Please Enter Estimate Qty.");
        else
            estimate.setError(null);

        if (TextUtils.isEmpty(estimate_qty.getText().toString()))
            estimate.setError("Please Enter Estimate Qty.");
        else
            estimate.setError(null);


    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
