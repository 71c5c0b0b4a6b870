/*
 * Edits the bill-details page of a direct GRN entry, writing into the grnInfo JSONObject that the
 * host DirectGrnEntry returns. The calendar pick, the self-vehicle toggle and the two selector
 * results (CASH, VEHICLE) write to grnInfo at once. goForward copies the typed bill amount, bill
 * number and vehicle number, and re-reads the date. Dates are kept in the host's server format in
 * grnInfo and in its UI format on screen, and each write converts between them. onContentReady
 * must run before goForward, because it sets every field goForward reads.
 */
package com.melrarix.concorderp.fragments.direct_grn;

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

    /**
     * Each "In" field is the editable input, and its "Out" TextInputLayout wrapper is what the
     * toggles show or hide.
     */
    private ConcordEdittext dateIn, select_vehicle_in, enter_vehicle_in, cashPaymentIn, pBillAmtIn, pBillNumIn;
    private TextInputLayout dateOut, select_vehicle_out, enter_vehicle_out, cashPaymentOut, pBillAmtOut, pBillNumOut;
    ConcordCalenderview calendarView;
    SimpleDateFormat serverDateFormat;
    SimpleDateFormat uiDateFormat;
    /**
     * Request codes that onActivityResult uses to tell the cash-payment result from the vehicle
     * result.
     */
    private static final int CASH = 300, VEHICLE = 400;
    String userId;
    String token;
    String mainUrl;
    /**
     * Object returned by the host's getGrninfo(); every value this step collects is put into it
     * under the server's key names.
     */
    JSONObject grnInfo;
    private CustomCheckbox cash_toggle;
    private CustomCheckbox self_vehicle;

    @Override
    protected int getLayoutId() {
        return R.layout.bill_details_second_step;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        // user_id, token and main_url come from the fragment arguments and are used to build the
        // two selector requests.
        Bundle bundle = getArguments();
        grnInfo = ((DirectGrnEntry) getActivity()).getGrninfo();
        userId = bundle.getString("user_id");
        token = bundle.getString("token");
        mainUrl = bundle.getString("main_url");
        // The server format is used for bill_date in grnInfo, and the UI format for the text in
        // dateIn.
        serverDateFormat = ((DirectGrnEntry) getActivity()).getServer_date_format();
        uiDateFormat = ((DirectGrnEntry) getActivity()).getUi_date_format();
        dateOut = view.findViewById(R.id.date_out);
        select_vehicle_out = view.findViewById(R.id.select_vehicle_out);
        select_vehicle_in = view.findViewById(R.id.select_vehicle_in);
        enter_vehicle_out = view.findViewById(R.id.enter_vehicle_out);
        enter_vehicle_in = view.findViewById(R.id.enter_vehicle_in);
        dateIn = view.findViewById(R.id.date_in);
        calendarView = new ConcordCalenderview(mContext);
        // With ranges turned off, only onDaySelected does work; the long-press and range callbacks
        // are left empty.
        calendarView.setRange_allowed(false);
        calendarView.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDaySelected(Date date) {
                // One picked day is written twice: in server format to bill_date and in UI format
                // to dateIn. With grnInfo null, neither is written.
                if (null != grnInfo) {
                    try {
                        grnInfo.put("bill_date", serverDateFormat.format(date));
                        dateIn.setText(uiDateFormat.format(date));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDayLongPress(Date date) {

            }

            @Override
            public void onRangeSelected(Date d1, Date d2) {

            }
        });
        cashPaymentOut = view.findViewById(R.id.cash_payment_out);
        cashPaymentIn = view.findViewById(R.id.cash_payment_in);
        pBillAmtOut = view.findViewById(R.id.p_bill_amt_out);
        pBillAmtIn = view.findViewById(R.id.p_bill_amt_in);
        pBillNumOut = view.findViewById(R.id.p_bill_num_out);
        pBillNumIn = view.findViewById(R.id.p_bill_num_in);
        cash_toggle = view.findViewById(R.id.cash_toggle);
        self_vehicle = view.findViewById(R.id.self_vehicle);
        dateIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.show();
            }
        });
        // Lists cash-payment accounts (mode CASH); the chosen account_id is stored as supplier_id
        // in onActivityResult.
        cashPaymentIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goCommon = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", token);
                params.put("mode", "CASH");
                goCommon.putExtra("api", mainUrl + "/app/api.php?s=cash_payment_list");
                goCommon.putExtra("params", params);
                goCommon.putExtra("id_key", "account_id");
                goCommon.putExtra("ismulti", false);
                goCommon.putExtra("id_name", "account_name");
                goCommon.putExtra("title", mContext.getString(R.string.select_cash_payment));
                startActivityForResult(goCommon, CASH);
            }
        });
        // The vehicle list returns id and name, which onActivityResult stores as carryvehicleid
        // and sel_veh_num.
        select_vehicle_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goCommon = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", token);
                goCommon.putExtra("api", mainUrl + "/app/api.php?s=app_fill_machine");
                goCommon.putExtra("params", params);
                goCommon.putExtra("id_key", "id");
                goCommon.putExtra("ismulti", false);
                goCommon.putExtra("id_name", "name");
                goCommon.putExtra("title", "Select Vehicle Number");
                startActivityForResult(goCommon, VEHICLE);
            }
        });
        // Only shows or hides the cash-payment layout; it writes nothing to grnInfo.
        cash_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cashPaymentOut.setVisibility(View.VISIBLE);
                } else {
                    cashPaymentOut.setVisibility(View.GONE);
                }
            }
        });
        self_vehicle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checked means the vehicle is picked from the list (isselfcarryvehicle "1"), and
            // unchecked means it is typed in ("0"). Both branches reset truck_no to "" and
            // carryvehicleid to "0", which drops any earlier vehicle from grnInfo.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    try {
                        grnInfo.put("isselfcarryvehicle", "1");
                        grnInfo.put("truck_no", "");
                        grnInfo.put("carryvehicleid", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    enter_vehicle_out.setVisibility(View.GONE);
                    select_vehicle_out.setVisibility(View.VISIBLE);
                } else {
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
                if (isChecked) {
                    cashPaymentOut.setVisibility(View.VISIBLE);
                } else {
                    cashPaymentOut.setVisibility(View.GONE);
                }
            }
        });
        // Shows the stored bill_date in UI format; if the key is missing or the text fails to
        // parse, the exception is printed and dateIn keeps its layout text.
        try {
            dateIn.setText(uiDateFormat.format(serverDateFormat.parse(grnInfo.getString("bill_date"))));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the form into grnInfo. Empty optional fields are stored as "0", so an empty bill
     * amount gives partybill_amt "0". The date is written last, so date text that fails to parse
     * leaves only bill_date as it was.
     */
    public void goForward() {
        try {
            grnInfo.put("partybill_amt", !TextUtils.isEmpty(pBillAmtIn.getText().toString()) ? pBillAmtIn.getText().toString() : "0");
            grnInfo.put("partybill_no", !TextUtils.isEmpty(pBillNumIn.getText().toString()) ? pBillNumIn.getText().toString() : "0");
            // The typed vehicle number overwrites the "" that the self-vehicle toggle set, and an
            // empty field stores "0" instead.
            grnInfo.put("truck_no", !TextUtils.isEmpty(enter_vehicle_in.getText().toString()) ? enter_vehicle_in.getText().toString() : "0");
            // Converts the shown date back, so dateIn text in UI format is written to bill_date in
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
        if (resultCode == Activity.RESULT_OK && null != data) {
            switch (requestCode) {
                case CASH:
                    cashPaymentIn.setText(data.getStringExtra("account_name"));
                    try {
                        grnInfo.put("supplier_id", data.getStringExtra("account_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case VEHICLE:
                    select_vehicle_in.setText(data.getStringExtra("name"));
                    try {
                        grnInfo.put("carryvehicleid", data.getStringExtra("id"));
                        grnInfo.put("sel_veh_num", data.getStringExtra("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
