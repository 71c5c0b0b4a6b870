/*
 * Drives the first page of payment voucher entry, gathering a reference number, a voucher date, a
 * payment mode and a division and storing each on the host activity. The host must be a
 * PaymentVoucherEntry, because every write casts getActivity() to it. Date, mode and division are
 * stored as soon as they are picked, while the reference number is copied only when goForward is
 * called. The date comes from a ConcordCalenderview dialog that reports back through
 * onDaySelected. The division comes from a CommonSelectedList screen whose answer arrives in
 * onActivityResult.
 */
package com.melrarix.concorderp.fragments.payment_voucher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.PaymentVoucherEntry;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterAccountDebitCredit;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FirstStep extends BaseCommonFragment implements RecyclerViewAdapterAccountDebitCredit.ClickListener, ConcordCalenderview.EventHandler {
    ConcordEdittext refNoInput;
    private ConcordCalenderview concordCalenderview;
    private SelectItemClickLayout select_date;
    
    RadioGroup paymentModeGroup;
    SelectItemClickLayout divisionSelector;
    private RecyclerViewAdapterAccountDebitCredit recyclerViewAdapterAccountDebitCredit;
    /**
     * Request code for the division picker. onActivityResult compares against the literal 100,
     * because its parameter hides this field, so the two values must stay equal.
     */
    final int requestCode = 100;

    @Override
    protected int getLayoutId() {
        return R.layout.first_step_payment_voucher;
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        findViews(rootView);
    }

    private void findViews(View rootView) {
        refNoInput = rootView.findViewById(R.id.part_no_in);
        paymentModeGroup = rootView.findViewById(R.id.radiogroup_payment_mode);
        concordCalenderview = new ConcordCalenderview(mContext);
        // Single-day picking only, so a choice arrives through onDaySelected and not
        // onRangeSelected.
        concordCalenderview.setRange_allowed(false);
        concordCalenderview.setEventHandler(this);
        select_date = rootView.findViewById(R.id.select_date);
        divisionSelector = rootView.findViewById(R.id.select_division);
        // The label starts from the date the activity already holds, so returning to this page
        // shows the earlier choice.
        select_date.setTitle(toDisplayDate(((PaymentVoucherEntry) getActivity()).getDate()));
        select_date.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                concordCalenderview.show();
            }
        });
        paymentModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A change can arrive after the fragment is detached, and returning here avoids
                // casting a null activity. A radio id not listed below leaves the stored mode
                // unchanged.
                if (getActivity() == null) {
                    return;
                }
                switch (i) {
                    case R.id.rtgs:
                        ((PaymentVoucherEntry) getActivity()).setPay_mode("RTGS");
                        break;
                    case R.id.neft:
                        ((PaymentVoucherEntry) getActivity()).setPay_mode("NEFT");
                        break;
                    case R.id.cash:
                        ((PaymentVoucherEntry) getActivity()).setPay_mode("Cash");
                        break;
                    case R.id.cheque:
                        ((PaymentVoucherEntry) getActivity()).setPay_mode("Cheque");
                        break;
                }
            }
        });
        divisionSelector.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                // The picker is given the endpoint, user_id and token parameters (token falls back
                // to "" when none is saved), the JSON keys for id and display name, and single
                // selection. onActivityResult reads the answer back under those same two key
                // names.
                Map<String, String> param = new HashMap<>();
                param.put("user_id", getUser_id());
                param.put("token", getSharedPreferences().getString("token", ""));
                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_division");
                intent.putExtra("params", (Serializable) param);
                intent.putExtra("id_key", "division_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "division_name");
                intent.putExtra("title", "Select Division");
                startActivityForResult(intent, requestCode);
            }
        });
    }


    @Override
    public void onItemClicked(int pos, JSONObject jsonObject) {

    }

    @Override
    public void onDeleteClicked(int pos, JSONObject jsonObject) {

    }


    @Override
    public void onDaySelected(Date date) {
        // The same day is kept in two forms: dd-MM-yyyy for the label and yyyy-MM-dd for the
        // activity.
        select_date.setTitle(getUi_date_format("dd-MM-yyyy").format(date));
        ((PaymentVoucherEntry) getActivity()).setDate(getUi_date_format("yyyy-MM-dd").format(date));
        concordCalenderview.hideDialog();
    }

    @Override
    public void onRangeSelected(Date startDate, Date endDate) {

    }

    @Override
    public void onDayLongPress(Date date) {

    }

    /**
     * Only the reference number is copied here. Date, mode and division were stored when they were
     * picked, so a host that skips this call keeps those but loses the reference.
     */
    public void goForward() {
        if (getActivity() != null) {
            ((PaymentVoucherEntry) getActivity()).setRef_no(String.valueOf(refNoInput.getText()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data leaves the earlier division and its label in
        // place.
        if (resultCode == Activity.RESULT_OK && null != data) {
            if (requestCode == 100) {
                if (getActivity() != null) {
                    ((PaymentVoucherEntry) getActivity()).setDivision(data.getStringExtra("division_id"));
                    divisionSelector.setTitle(data.getStringExtra("division_name"));
                }
            }
        }
    }
}
