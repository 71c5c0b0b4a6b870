/*
 * Collects one DPR entry for the item chosen in ElectricalDprEntryFragmentContainer and builds it
 * into jsonData. Setup reads the base URL, token and user id, stamps today's date, and wires
 * several controls: an item picker (request 100) handled in onActivityResult, a Planning/Working
 * toggle that swaps the plan and work sections, a labour type choice, and two text watchers that
 * derive the team-leader amount as count times rate. The fragment is registered with EventBus from
 * onStart to onStop. Each ExpensesSubmitEvent copies the form into jsonData with string defaults
 * for blanks, flags missing fields, and appends jsonData to the container's shared list.
 */
package com.melrarix.concorderp.fragments.expense_entry;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.ElectricalDprEntryFragmentContainer;
import com.melrarix.concorderp.activities.ItemListProjectwise;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.events.ExpensesSubmitEvent;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

public class FragmentElectricalDPREntry extends BaseCommonFragment implements View.OnClickListener {
    private TextInputLayout dateOut,qty,amt,estimate,itemOut,unitOut,pRate,partqtytext,rateTL,totalTL,totalTLamt;
    private ConcordEdittext dateIn,selectedItem,selectedUnit,estimateQty,work_qty,work_amount,partQty,partRate,quantity,amount,totalteamleader,rateteamleader,amountteamleader;
    /**
     * Record for this entry. It is created lazily and never replaced, so each submit appends the
     * same object with its current values.
     */
    JSONObject jsonData;
    ArrayList<String>  itemList;
    ViewPager viewPager;
    LinearLayout planLayout,workLayout;
    private RadioGroup radiogroup,radiogroupLabour;
    private RadioButton planning,working;
    /**
     * status starts as "Planning" after setup and then follows the first radio group. labourType
     * stays null until a labour option is checked, and submit then sends it as "null".
     */
    String status,labourType,mainUrl,userId,token;
    private String servey_item_detail_id;
    /**
     * labour, labourRate and labourTotalRate use the text "null" to mean not set. The team-leader
     * watcher resets them to it, and submit maps it to "0". The plan and work strings are only
     * snapshots taken on submit.
     */
    String tag = getClass().getSimpleName(),labour = "null",labourRate = "null",labourTotalRate = "null",planQty,planAmount,workQty,workAmount;

    @Override
    protected int getLayoutId() {
        return R.layout.electrical_dpr_entry_fragment_layout;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        // Views must be bound first, because findViews also installs the listeners and seeds the
        // record.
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

    private void findViews(View view) {
        itemList=new ArrayList<>();

        // getActivity() is cast and used here without a null check, so this step relies on the
        // fragment being attached when onContentReady runs.
        mainUrl = ((MyApplicationClass)getActivity().getApplication()).getMain_url();
        token = getSharedPreferences().getString("token", "");
        userId = ((MyApplicationClass)getActivity().getApplication()).getUser_id();

        // Plan and Work layout
        planLayout =  view.findViewById(R.id.plan);
        workLayout =  view.findViewById(R.id.work);
        dateOut =  view.findViewById(R.id.date_out);
        dateIn = (ConcordEdittext) view.findViewById(R.id.date_in);
        work_qty = (ConcordEdittext) view.findViewById(R.id.work_qty);
        work_amount = (ConcordEdittext) view.findViewById(R.id.work_amount);
        itemOut = (TextInputLayout) view.findViewById(R.id.item_out);
        selectedItem = (ConcordEdittext) view.findViewById(R.id.selected_item);
        unitOut = (TextInputLayout) view.findViewById(R.id.unit_out);
        partqtytext = (TextInputLayout) view.findViewById(R.id.partqtytext);
        partQty = (ConcordEdittext) view.findViewById(R.id.part_qty);
        pRate = (TextInputLayout) view.findViewById(R.id.p_rate);
        partRate = (ConcordEdittext) view.findViewById(R.id.part_rate);
        estimate = (TextInputLayout) view.findViewById(R.id.estimate);
        estimateQty = (ConcordEdittext) view.findViewById(R.id.estimate_qty);
        radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        radiogroupLabour = (RadioGroup) view.findViewById(R.id.radiogroupLabour);
        planning = (RadioButton) view.findViewById(R.id.planning);
        working = (RadioButton) view.findViewById(R.id.working);
        qty = (TextInputLayout) view.findViewById(R.id.qty);
        quantity = (ConcordEdittext) view.findViewById(R.id.quantity);
        amt = (TextInputLayout) view.findViewById(R.id.amt);
        amount = (ConcordEdittext) view.findViewById(R.id.amount);
        totalTL  = (TextInputLayout) view.findViewById(R.id.totalTL);
        totalteamleader = (ConcordEdittext) view.findViewById(R.id.totalteamleader);
        rateTL  = (TextInputLayout) view.findViewById(R.id.rateTL);
        rateteamleader = (ConcordEdittext) view.findViewById(R.id.rateteamleader);
        totalTLamt  = (TextInputLayout) view.findViewById(R.id.totalTLamt);
        amountteamleader = (ConcordEdittext) view.findViewById(R.id.amountteamleader);

        // Both buttons get this fragment as their click listener, whose onClick does nothing;
        // switching sections is handled by the radiogroup listener below.
        planning.setOnClickListener(this);
        working.setOnClickListener(this);

        Date dt = new Date();
        dateIn.setText(ElectricalDprEntryFragmentContainer.dateFormat.format(dt));
        // jsonData can survive from an earlier view of this fragment, so it is created only when
        // absent and its date key is overwritten with the server-format date.
        if (jsonData == null) {
            jsonData = new JSONObject();
        }
        try {
            System.out.println("Date  " + ElectricalDprEntryFragmentContainer.serverdateFormat.format(dt));
            jsonData.put("date", ElectricalDprEntryFragmentContainer.serverdateFormat.format(dt));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        selectedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 100: the extras name the get_dpr_item endpoint and the response keys for
                // recipe id, item name, quantity and rate, and pass pin "dpr" to the picker.
                Intent intent = new Intent(mContext, ItemListProjectwise.class);
                intent.putExtra("project_id",  ElectricalDprEntryFragmentContainer.item_id);
                intent.putExtra("api", mainUrl+"/app/api.php?s=get_dpr_item");

                intent.putExtra("key_id", "DPR_item_recipe_id");
                intent.putExtra("key_name", "item_name");
                intent.putExtra("key_secd_id", "quantity");
                intent.putExtra("key_secd_name", "rate");

                intent.putExtra("pin", "dpr");
                startActivityForResult(intent, 100);
                getActivity().overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });

        // Shows one of the plan and work sections, chosen by the checked button's text compared
        // case-insensitively. A label other than the two known ones leaves status and visibility
        // unchanged.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                if(radioButton.getText().toString().equalsIgnoreCase("Planning")){
                    status = "Planning";
                    planLayout.setVisibility(View.VISIBLE);
                    workLayout.setVisibility(View.GONE);
                }
                if(radioButton.getText().toString().equalsIgnoreCase("Working")){
                    status = "Working";
                    planLayout.setVisibility(View.GONE);
                    workLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Copies the checked button's label into labourType only when it matches one of the three
        // known labels, ignoring case.
        radiogroupLabour.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                if(radioButton.getText().toString().equalsIgnoreCase("Team Leader")){
                    labourType = "Team Leader";
                }
                if(radioButton.getText().toString().equalsIgnoreCase("Helper")){
                    labourType = "Helper";
                }
                if(radioButton.getText().toString().equalsIgnoreCase("Seater")){
                    labourType = "Seater";
                }
            }
        });
        // status gets its starting value here because the check-change listener runs only when the
        // checked button changes.
        status = "Planning";

        totalteamleader.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // A blank count, or the literal text "null", means no team leaders. The rate and
            // amount inputs hide and are cleared, and the labour values return to the "null"
            // marker. Clearing rateteamleader fires its own watcher, which ignores empty text and
            // so changes nothing further.
            @Override
            public void afterTextChanged(Editable s) {
                if(totalteamleader.getText().toString().equalsIgnoreCase("null")||TextUtils.isEmpty(totalteamleader.getText().toString())){
                    rateTL.setVisibility(View.GONE);
                    rateteamleader.setText("");
                    totalTLamt.setVisibility(View.GONE);
                    amountteamleader.setText("");
                    labour = "null";
                    labourRate = "null";
                    labourTotalRate = "null";
                }
                else{
                    // labour keeps the last non-empty count. Clearing the field hides the rate
                    // inputs and resets the labour values.
                    labour = totalteamleader.getText().toString();
                    rateTL.setVisibility(View.VISIBLE);
                    totalTLamt.setVisibility(View.VISIBLE);
                }
            }
        });

        rateteamleader.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Recomputes the amount whenever a rate is entered. For example, labour "3" and rate
            // "250" give 750, which is written to amountteamleader and kept as labourTotalRate.
            // Both labour and labourRate must parse as int for the product.
            @Override
            public void afterTextChanged(Editable s) {
                // An empty rate leaves the previous labourRate and labourTotalRate in place.
                if(rateteamleader.getText().toString().equalsIgnoreCase("null")||TextUtils.isEmpty(rateteamleader.getText().toString())){

                }else{
                    labourRate = rateteamleader.getText().toString();
                    int amt = Integer.parseInt(labour)*Integer.parseInt(labourRate);
                    amountteamleader.setText(String.valueOf(amt));
                    labourTotalRate = String.valueOf(amt);
                }
            }
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data is read; the request-code check without braces is the
        // single statement this condition governs.
        if (resultCode == RESULT_OK && data != null)
            if (requestCode == 100) {
                try {
                    // Values are read back under the same extra names that configured the picker:
                    // item name, part quantity, part rate, and the id stored as item_id.
                    selectedItem.setText(data.getStringExtra("key_name"));
                    partQty.setText(data.getStringExtra("key_secd_id"));
                    partRate.setText(data.getStringExtra("key_secd_name"));
                    if (jsonData == null) {
                        jsonData = new JSONObject();
                    }
                    jsonData.put("item_id", data.getStringExtra("key_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard skips registering again if the fragment is already registered; onStop balances
        // the registration.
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
            // Item name and unit rate come from static fields on the container, not from this
            // form.
            jsonData.put("item_name",  ElectricalDprEntryFragmentContainer.item_name);
            jsonData.put("unit_rate", ElectricalDprEntryFragmentContainer.unit_rate);
            jsonData.put("est_qty", TextUtils.isEmpty(estimateQty.getText().toString()) ? "0" : estimateQty.getText().toString());
            jsonData.put("status", status == null ? "null" : status);
            // All four plan and work values are captured whatever status is selected, so a
            // section's values are sent even while it is hidden.
            planQty = quantity.getText().toString();
            planAmount = amount.getText().toString();
            workQty = work_qty.getText().toString();
            workAmount = work_amount.getText().toString();
            // A value that is empty or equal to the text "null" (any case) is sent as "0"; for
            // example, a blank plan quantity gives plan_qty = "0".
            if (TextUtils.isEmpty(planQty)||planQty.equalsIgnoreCase("null")||planQty.equalsIgnoreCase("")) {
                jsonData.put("plan_qty", "0");
            } else {
                jsonData.put("plan_qty", planQty);
            }

            if (TextUtils.isEmpty(workQty)||workQty.equalsIgnoreCase("null")||workQty.equalsIgnoreCase("")) {
                jsonData.put("work_qty", "0");
            } else {
                jsonData.put("work_qty", workQty);
            }

            if (TextUtils.isEmpty(planAmount)||planAmount.equalsIgnoreCase("null")||planAmount.equalsIgnoreCase("")) {
                jsonData.put("plan_amount", "0");
            } else {
                jsonData.put("plan_amount", planAmount);
            }

            if (TextUtils.isEmpty(workAmount)||workAmount.equalsIgnoreCase("null")||workAmount.equalsIgnoreCase("")) {
                jsonData.put("work_amount", "0");
            } else {
                jsonData.put("work_amount", workAmount);
            }

            // Unlike the numeric fields, a missing labour type is sent as the string "null" rather
            // than "0".
            if (TextUtils.isEmpty(labourType)||labourType.equalsIgnoreCase("null")||labourType.equalsIgnoreCase("")) {
                jsonData.put("labour_type", "null");
            } else {
                jsonData.put("labour_type", labourType);

            }

            // The "null" markers left by the team-leader watcher become "0" here, so a cleared
            // team-leader count sends labour, labour_rate and labour_total_rate as "0".
            if (TextUtils.isEmpty(labour)||labour.equalsIgnoreCase("null")||labour.equalsIgnoreCase("")) {
                jsonData.put("labour", "0");
            } else {
                jsonData.put("labour", labour);
            }

            if (TextUtils.isEmpty(labourRate)||labourRate.equalsIgnoreCase("null")||labourRate.equalsIgnoreCase("")) {
                jsonData.put("labour_rate", "0");
            } else {
                jsonData.put("labour_rate", labourRate);
            }

            if (TextUtils.isEmpty(labourTotalRate)||labourTotalRate.equalsIgnoreCase("null")||labourTotalRate.equalsIgnoreCase("")) {
                jsonData.put("labour_total_rate", "0");
            } else {
                jsonData.put("labour_total_rate", labourTotalRate);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Validation only shows error messages, and the record is appended on the next line
        // whatever the outcome.
        validateFields();

        // Each delivered event appends the same jsonData reference to the container's list.
        ElectricalDprEntryFragmentContainer.arrayList.add(jsonData);
    }

    /**
     * Checks the item, the estimate, the plan quantity and the plan amount whatever status is
     * selected. Work fields and labour values get no error message.
     */
    private void validateFields() {
        if(TextUtils.isEmpty(selectedItem.getText().toString())){
            itemOut.setError("Please Select Recipe");
        }else{
            itemOut.setError(null);
        }
        if(TextUtils.isEmpty(estimateQty.getText().toString())){
            estimate.setError("Please Enter Estimate Qty.");
        }else{
            estimate.setError(null);
        }
        if(TextUtils.isEmpty(quantity.getText().toString())){
            qty.setError("Please Enter Quantity");
        }else{
            qty.setError(null);
        }
        if(TextUtils.isEmpty(amount.getText().toString())){
            amt.setError("Please Enter Amount");
        }else{
            amt.setError(null);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Empty handler that View.OnClickListener requires; the planning and working button clicks
     * arrive here and have no effect.
     */
    @Override
    public void onClick(View v) {

    }
}
