/*
 * First page of a receipt voucher entry. It collects the reference number, payment mode, date and
 * division, and writes each into the hosting ReciptVoucherEntry activity; each write casts
 * getActivity to that class, so the host must be one. Payment mode, date and division are pushed
 * as soon as they change, through the radio listener, the calendar callback and onActivityResult.
 * The reference number is copied only when goForward is called. Division picking is handed to
 * CommonSelectedList and comes back through onActivityResult with request code 100.
 */
package com.melrarix.concorderp.fragments.recipt_voucher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.ReciptVoucherEntry;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterAccountDebitCredit;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class FirstStep extends BaseCommonFragment implements RecyclerViewAdapterAccountDebitCredit.ClickListener, ConcordCalenderview.EventHandler {

    /**
     * Request code for the division picker. onActivityResult compares against the literal 100, so
     * the two must change together.
     */
    final int requestCode=100;
    private ConcordCalenderview concordCalenderview;


    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        findViews(rootView);
    }

    ConcordEdittext refNoInput;
    RadioGroup paymentModeGroup;
    private SelectItemClickLayout select_date;
    SelectItemClickLayout divisionSelector;

    private void findViews(@NonNull View rootView) {
        refNoInput = (ConcordEdittext) rootView.findViewById(R.id.part_no_in);
        paymentModeGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup_payment_mode);
        // Single-day picker; the chosen day arrives in onDaySelected.
        concordCalenderview = new ConcordCalenderview(mContext);
        concordCalenderview.setRange_allowed(false);
        concordCalenderview.setEventHandler(this);
        select_date = (SelectItemClickLayout) rootView.findViewById(R.id.select_date);
        select_date.setTitle(toDisplayDate(((ReciptVoucherEntry)getActivity()).getDate()));
        select_date.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                concordCalenderview.show();
            }
        });

        divisionSelector = (SelectItemClickLayout) rootView.findViewById(R.id.select_division);
        paymentModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Guards against callbacks after the fragment is detached. Ids other than the four
                // buttons leave the pay mode unchanged.
                if(getActivity()==null) return;
                switch (checkedId){
                    case R.id.cash:{
                        ((ReciptVoucherEntry)getActivity()).setPay_mode("Cash");
                        break;
                    }
                    case R.id.cheque:{
                        ((ReciptVoucherEntry)getActivity()).setPay_mode("Cheque");
                        break;
                    }
                    case R.id.rtgs:{
                        ((ReciptVoucherEntry)getActivity()).setPay_mode("RTGS");
                        break;
                    }
                    case R.id.neft:{
                        ((ReciptVoucherEntry)getActivity()).setPay_mode("NEFT");
                        break;
                    }
                }
            }
        });
        divisionSelector.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String,String> params = new HashMap<>();
                params.put("user_id",getUser_id());
                // The token falls back to an empty string when none is stored in shared
                // preferences.
                params.put("token",getSharedPreferences().getString("token",""));
                intent.putExtra("api",getMain_url()+"/app/api.php?s=app_fill_division");
                intent.putExtra("params",params);
                // Single selection. The picker's result is read back with these same division_id
                // and division_name keys in onActivityResult.
                intent.putExtra("id_key","division_id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","division_name");
                intent.putExtra("title","Select Division");
                startActivityForResult(intent, requestCode);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.first_step_recipt_voucher;
    }


    /**
     * Delete and item clicks from the debit/credit adapter interface are not used on this step.
     */
    @Override
    public void onDeleteClicked(int position, JSONObject object) {

    }

    @Override
    public void onDaySelected(Date date) {
        // Two formats are used: dd-MM-yyyy for the visible title and yyyy-MM-dd for the value
        // stored in the activity.
        select_date.setTitle(getUi_date_format("dd-MM-yyyy").format(date));
        ((ReciptVoucherEntry)getActivity()).setDate(getUi_date_format("yyyy-MM-dd").format(date));
        concordCalenderview.hideDialog();
    }

    /**
     * Long presses on a day are ignored.
     */
    @Override
    public void onDayLongPress(Date date) {

    }

    @Override
    public void onItemClicked(int position, JSONObject object) {

    }

    /**
     * Only the reference number is copied here, because the other fields were written to the
     * activity when they changed. Returns quietly if the fragment is detached.
     */
    public void goForward() {
        if(getActivity()==null) return;
        ((ReciptVoucherEntry)getActivity()).setRef_no(String.valueOf(refNoInput.getText()));

    }

    /**
     * Range selection is turned off in findViews, and this callback does nothing.
     */
    @Override
    public void onRangeSelected(Date startDate, Date endDate) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results, null data and other request codes. The requestCode here is
        // the callback parameter, not the field.
        if(resultCode==Activity.RESULT_OK){
            if(data!=null){
                if(requestCode==100){
                    if(getActivity()==null) return;
                    ((ReciptVoucherEntry)getActivity()).setDivision(data.getStringExtra("division_id"));
                    divisionSelector.setTitle(data.getStringExtra("division_name"));
                }
            }
        }
    }
}
