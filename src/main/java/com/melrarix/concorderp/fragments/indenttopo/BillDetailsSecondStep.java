/*
 * Edits the bill part of a goods-receipt entry hosted by DirectGrnEntry, writing into the
 * JSONObject the activity returns from getGrninfo. onContentReady reads user_id, token and
 * main_url from the fragment arguments and takes the date formats from the activity. It then binds
 * the fields and wires three pickers: a calendar for the bill date, and two CommonSelectedList
 * screens for the cash account and the vehicle. The picker results come back through
 * onActivityResult, keyed by the CASH and VEHICLE request codes. The calendar and the pickers
 * write to grnInfo at once, but typed amounts, bill number and truck number reach it only when
 * goForward runs.
 */
package com.melrarix.concorderp.fragments.indenttopo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.DirectGrnEntry;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CustomCheckbox;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BillDetailsSecondStep extends BaseCommonFragment {
    private TextInputLayout dateOut, select_vehicle_out, enter_vehicle_out;
    private ConcordEdittext dateIn, select_vehicle_in, enter_vehicle_in;
    ConcordCalenderview calendarView;
    SimpleDateFormat serverDateFormat, uiDateFormat;
    private ConcordEdittext cashPaymentIn, pBillAmtIn, pBillNumIn;
    private CustomCheckbox cash_toggle, self_vehicle;
    /**
     * The request codes tell the two list pickers apart in onActivityResult. Any other code is
     * ignored.
     */
    private final int CASH = 300;
    private final int VEHICLE = 400;
    private TextInputLayout pBillAmtOut, pBillNumOut;
    private TextInputLayout cashPaymentOut;
    /**
     * These are read from the arguments and sent as request parameters to the picker screens.
     */
    String userId, token;
    String mainUrl;
    JSONObject grnInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.bill_details_second_step;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstance) {
        // The arguments must carry user_id, token and main_url. A null bundle would throw on the
        // first getString.
        Bundle bundle = getArguments();
        // The host activity must be a DirectGrnEntry, because every cast here and the shared
        // grnInfo depend on it.
        grnInfo = ((DirectGrnEntry)getActivity()).getGrninfo();
        userId = bundle.getString("user_id");
        token = bundle.getString("token");
        mainUrl = bundle.getString("main_url");
        serverDateFormat = ((DirectGrnEntry)getActivity()).getServer_date_format();
        uiDateFormat = ((DirectGrnEntry)getActivity()).getUi_date_format();
        dateOut = (TextInputLayout) view.findViewById(R.id.date_out);
        select_vehicle_out = (TextInputLayout) view.findViewById(R.id.select_vehicle_out);
        select_vehicle_in = (ConcordEdittext) view.findViewById(R.id.select_vehicle_in);
        enter_vehicle_out = (TextInputLayout) view.findViewById(R.id.enter_vehicle_out);
        enter_vehicle_in = (ConcordEdittext) view.findViewById(R.id.enter_vehicle_in);
        dateIn = (ConcordEdittext) view.findViewById(R.id.date_in);
        calendarView = new ConcordCalenderview(mContext);
        calendarView.setRange_allowed(false);
        // Only onDaySelected acts. Long presses and range selections do nothing.
        calendarView.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDayLongPress(Date date) {

            }

            @Override
            public void onDaySelected(Date date) {
                // The chosen day is stored in server format for the request and shown in UI
                // format. The guard skips both when grnInfo is null.
                if(grnInfo != null) {
                    try {
                        grnInfo.put("bill_date", serverDateFormat.format(date));
                        dateIn.setText(uiDateFormat.format(date));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRangeSelected(Date startDate, Date endDate) {

            }
        });
        cashPaymentOut = (TextInputLayout) view.findViewById(R.id.cash_payment_out);
        cashPaymentIn = (ConcordEdittext) view.findViewById(R.id.cash_payment_in);
        pBillAmtOut = (TextInputLayout) view.findViewById(R.id.p_bill_amt_out);
        pBillAmtIn = (ConcordEdittext) view.findViewById(R.id.p_bill_amt_in);
        pBillNumOut = (TextInputLayout) view.findViewById(R.id.p_bill_num_out);
        pBillNumIn = (ConcordEdittext) view.findViewById(R.id.p_bill_num_in);
        cash_toggle = (CustomCheckbox) view.findViewById(R.id.cash_toggle);
        self_vehicle = (CustomCheckbox) view.findViewById(R.id.self_vehicle);

        dateIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.show();
            }
        });

        cashPaymentIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("user_id", userId);
                hashMap.put("token", token);
                hashMap.put("mode", "CASH");
                // CommonSelectedList gets the endpoint, the POST-style params map and the key
                // names. The result extras come back under the id_key and id_name given here,
                // "account_id" and "account_name", which onActivityResult reads.
                intent.putExtra("api", mainUrl+"/app/api.php?s=cash_payment_list");
                intent.putExtra("params", hashMap);
                intent.putExtra("id_key", "account_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "account_name");
                intent.putExtra("title", mContext.getString(R.string.select_cash_payment));
                startActivityForResult(intent, CASH);
            }
        });

        select_vehicle_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("user_id", userId);
                hashMap.put("token", token);
                // This uses the same picker as the cash list, with id and name keys, which the
                // VEHICLE case in onActivityResult reads back.
                intent.putExtra("api", mainUrl+"/app/api.php?s=app_fill_machine");
                intent.putExtra("params", hashMap);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Vehicle Number");
                startActivityForResult(intent, VEHICLE);
            }
        });

        // The cash account field shows only while the toggle is checked.
        cash_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    cashPaymentOut.setVisibility(View.VISIBLE);
                }
                else {
                    cashPaymentOut.setVisibility(View.GONE);
                }
            }
        });

        self_vehicle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking self vehicle sets the flag to "1", clears truck_no and resets
                // carryvehicleid to "0", so an earlier vehicle choice is dropped. The select field
                // is then shown in place of the typed entry.
                if(isChecked) {
                    try {
                        grnInfo.put("isselfcarryvehicle", "1");
                        grnInfo.put("truck_no", "");
                        grnInfo.put("carryvehicleid", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    enter_vehicle_out.setVisibility(View.GONE);
                    select_vehicle_out.setVisibility(View.VISIBLE);
                }
                else {
                    // Unchecking sets the flag to "0" and resets the vehicle fields the same way,
                    // then switches back to the typed vehicle number.
                    try {
                        grnInfo.put("isselfcarryvehicle", "0");
                        grnInfo.put("truck_no", "");
                        grnInfo.put("carryvehicleid", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    enter_vehicle_out.setVisibility(View.VISIBLE);
                    select_vehicle_out.setVisibility(View.GONE);
                }
            }
        });

        cash_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    cashPaymentOut.setVisibility(View.VISIBLE);
                }
                else {
                    cashPaymentOut.setVisibility(View.GONE);
                }
            }
        });

        // Prefills the date by converting the stored bill_date from server format to UI format. A
        // missing key or unparsable text leaves the field as it was.
        try {
            dateIn.setText(uiDateFormat.format(serverDateFormat.parse(grnInfo.getString("bill_date"))));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the typed fields into grnInfo. bill_date is parsed last, so if the date text does
     * not parse, the other fields are still written and only bill_date keeps its stored value.
     */
    public void goForward() {
        try {
            // Blank fields are stored as the string "0". For example, an empty bill amount gives
            // partybill_amt "0". truck_no is taken from the typed field whatever the self-vehicle
            // state.
            grnInfo.put("partybill_amt", !TextUtils.isEmpty(pBillAmtIn.getText().toString()) ? pBillAmtIn.getText().toString() : "0");
            grnInfo.put("partybill_no", !TextUtils.isEmpty(pBillNumIn.getText().toString()) ? pBillNumIn.getText().toString() : "0");
            grnInfo.put("truck_no", !TextUtils.isEmpty(enter_vehicle_in.getText().toString()) ? enter_vehicle_in.getText().toString() : "0");
            // This is the reverse of the prefill in onContentReady: UI text is parsed and saved in
            // server format.
            grnInfo.put("bill_date", serverDateFormat.format(uiDateFormat.parse(dateIn.getText().toString())));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no Intent, changes nothing.
        if(resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case CASH : {
                    // The account name is shown, while its id is stored under supplier_id.
                    cashPaymentIn.setText(data.getStringExtra("account_name"));
                    try {
                        grnInfo.put("supplier_id", data.getStringExtra("account_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case VEHICLE : {
                    // The vehicle name is shown and also saved as sel_veh_num, and its id goes to
                    // carryvehicleid.
                    select_vehicle_in.setText(data.getStringExtra("name"));
                    try {
                        grnInfo.put("carryvehicleid", data.getStringExtra("id"));
                        grnInfo.put("sel_veh_num", data.getStringExtra("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default : {
                    break;
                }
            }
        }
    }
}
