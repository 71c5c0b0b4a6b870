/*
 * Collects the header of a direct GRN into the JSON object held by the host DirectGrnEntry
 * activity: GRN date, unload date, vendor, received-by person, received location, received-from
 * type and manual slip number. Dates are picked in two single-day calendars capped at today,
 * stored under server format and shown under UI format, both taken from the activity. The three
 * lookups open CommonSelectedList for a result and route the answer by request code in
 * onActivityResult. Existing dates in grnInfo are shown when the page is built, and the slip
 * number reaches grnInfo only when goForward is called.
 */
package com.melrarix.concorderp.fragments.direct_grn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.DirectGrnEntry;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstStep extends BaseCommonFragment {
    JSONObject grnInfo;
    String userId, token, mainUrl;
    private ConcordEdittext recvdLocationIn, recvdByIn, vendorIn, slipNoIn, dateIn, unload_date_in;
    private TextInputLayout dateOut, vendorOut, recvdByOut, recvdLocationOut, slipNoOut;
    private RadioGroup recieved_from;
    private RadioButton vendor, party;
    /**
     * Request codes let onActivityResult tell which of the three pickers returned.
     */
    private final int RECEIVED_BY = 300, VENDOR = 200, LOCATION = 400;
    /**
     * serverDateFormat is the form stored in grnInfo; uiDateFormat is the form shown in the
     * fields.
     */
    SimpleDateFormat serverDateFormat, uiDateFormat;
    ConcordCalenderview calendarView, concord_calendarview_unload;
    int lastClickedViewId = 0;

    @Override
    protected void onContentReady(View view, Bundle savedInstance) {
        Bundle bundle = getArguments();
        grnInfo = ((DirectGrnEntry) getActivity()).getGrninfo();
        userId = bundle.getString("user_id");
        token = bundle.getString("token");
        mainUrl = bundle.getString("main_url");


        dateOut = view.findViewById(R.id.date_out);
        dateIn = view.findViewById(R.id.date_in);
        unload_date_in = view.findViewById(R.id.unload_date_in);
        calendarView = new ConcordCalenderview(mContext);
        concord_calendarview_unload = new ConcordCalenderview(mContext);
        // Capping at today blocks future dates, and with range turned off each calendar yields one
        // day.
        calendarView.setmaxDate(new Date());
        calendarView.setRange_allowed(false);
        concord_calendarview_unload.setmaxDate(new Date());
        concord_calendarview_unload.setRange_allowed(false);
        // The handler runs only on a later tap, by which point serverDateFormat and uiDateFormat
        // are set; it stores the server form and shows the UI form, and does nothing if grnInfo is
        // null.
        calendarView.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDaySelected(Date date) {
                if (grnInfo != null) {
                    try {
                        grnInfo.put("grn_date", serverDateFormat.format(date));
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
            public void onRangeSelected(Date date, Date date1) {

            }
        });
        // Same as the GRN date calendar but writes the unloaddate key and the unload field.
        concord_calendarview_unload.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDaySelected(Date date) {
                if (grnInfo != null) {
                    try {
                        grnInfo.put("unloaddate", serverDateFormat.format(date));
                        unload_date_in.setText(uiDateFormat.format(date));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDayLongPress(Date date) {

            }

            @Override
            public void onRangeSelected(Date date, Date date1) {

            }
        });

        slipNoOut = view.findViewById(R.id.slip_no_out);
        slipNoIn = view.findViewById(R.id.slip_no_in);
        vendorOut = view.findViewById(R.id.vendor_out);
        vendorIn = view.findViewById(R.id.vendor_in);
        recvdByOut = view.findViewById(R.id.recvd_by_out);
        recvdByIn = view.findViewById(R.id.recvd_by_in);
        recvdLocationOut = view.findViewById(R.id.recvd_location_out);
        recvdLocationIn = view.findViewById(R.id.recvd_location_in);
        recieved_from = view.findViewById(R.id.recieved_from);


        // These must be set before the prefill below, which uses both formats.
        serverDateFormat = ((DirectGrnEntry) getActivity()).getServer_date_format();
        uiDateFormat = ((DirectGrnEntry) getActivity()).getUi_date_format();

        dateIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.show();
            }
        });

        unload_date_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                concord_calendarview_unload.show();
                lastClickedViewId = view.getId();
            }
        });

        // Reformats the stored server dates for display; a missing key or unparsable value is only
        // printed, and since both share one try, a failure on grn_date also leaves the unload date
        // empty.
        try {
            dateIn.setText(uiDateFormat.format(serverDateFormat.parse(grnInfo.getString("grn_date"))));
            unload_date_in.setText(uiDateFormat.format(serverDateFormat.parse(grnInfo.getString("unloaddate"))));
        } catch (ParseException | JSONException e) {
            e.printStackTrace();
        }


        // The picker is told which endpoint to call, the credentials to send, and which JSON
        // fields hold the id and the label; for vendors these are account_id and account_name,
        // which onActivityResult reads back under the same keys.
        vendorIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, Object> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", token);
                intent.putExtra("api", mainUrl + "/app/api.php?s=spt_get_acc_by_site");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "account_id");
                // False asks the list for a single selection, matching the single id and name
                // stored per field.
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "account_name");
                intent.putExtra("title", "Select Vendor/Customer");
                startActivityForResult(intent, VENDOR);
            }
        });

        recvdByIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same picker, with the employee endpoint and id/name keys; the result returns
                // under RECEIVED_BY.
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, Object> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", token);
                intent.putExtra("api", mainUrl + "/app/api.php?s=app_fill_employee");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Recieved from");
                startActivityForResult(intent, RECEIVED_BY);
            }
        });

        recvdLocationIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same picker, with the location endpoint and id/name keys; the result returns
                // under LOCATION.
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, Object> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", token);
                intent.putExtra("api", mainUrl + "/app/api.php?s=app_fill_spinner&for=Location");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Received Location");
                startActivityForResult(intent, LOCATION);
            }
        });

        recieved_from.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Vendor stores "1" and party stores "0" under recd_from; any other checked id
                // leaves the key unchanged.
                switch (checkedId) {
                    case R.id.vendor:
                        try {
                            grnInfo.put("recd_from", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.party:
                        try {
                            grnInfo.put("recd_from", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

    }

    /**
     * The slip number is typed freely and has no listener, so only this call copies it into
     * grnInfo; an empty field stores an empty string.
     */
    public void goForward() {
        try {
            grnInfo.put("manual_slip_no", slipNoIn.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data is ignored, so the previous selection and stored ids
        // stay as they were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case LOCATION:
                    // Stores both the id and the display name so later steps can use the name
                    // without another lookup.
                    recvdLocationIn.setText(data.getStringExtra("name"));
                    try {
                        grnInfo.put("location_id", data.getStringExtra("id"));
                        grnInfo.put("rec_location_name", data.getStringExtra("name"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case RECEIVED_BY:
                    recvdByIn.setText(data.getStringExtra("name"));
                    try {
                        grnInfo.put("rec_by", data.getStringExtra("id"));
                        grnInfo.put("rec_by_name", data.getStringExtra("name"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case VENDOR:
                    // Vendor results use account_name and account_id because those were passed as
                    // id_name and id_key when the picker was opened.
                    vendorIn.setText(data.getStringExtra("account_name"));
                    try {
                        grnInfo.put("supplier_id", data.getStringExtra("account_id"));
                        grnInfo.put("vendor_name", data.getStringExtra("account_name"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.direct_grn_first_step;
    }
}
