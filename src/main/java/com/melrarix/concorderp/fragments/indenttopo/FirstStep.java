/*
 * Builds the first page of a direct goods-receipt form and copies each user choice into the JSON
 * object held by the host DirectGrnEntry activity. The host activity supplies that object and the
 * two date formats. The user id, token and base URL come from the fragment arguments. The date is
 * picked from a calendar. Vendor, receiver and location are each chosen through
 * CommonSelectedList, and the picked id and name come back in onActivityResult by request code.
 * The slip number is not saved as it is typed; it is copied in only when goForward is called.
 */
package com.melrarix.concorderp.fragments.indenttopo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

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
    private TextInputLayout dateOut;
    private ConcordEdittext dateIn;
    private TextInputLayout slipNoOut;
    private ConcordEdittext slipNoIn;
    private TextInputLayout vendorOut;
    private ConcordEdittext vendorIn;
    private TextInputLayout recvdByOut;
    private ConcordEdittext recvdByIn;
    private TextInputLayout recvdLocationOut;
    private ConcordEdittext recvdLocationIn;
    private RadioButton vendor;
    private RadioButton party;
    private RadioGroup recieved_from;
    /**
     * Request codes for the three CommonSelectedList pickers. onActivityResult uses them to tell
     * which field a returned selection belongs to.
     */
    private final int VENDOR = 200;
    private final int RECEIVED_BY = 300;
    private final int LOCATION = 400;
    /**
     * Shared form state from the host activity; every handler below writes its field into it under
     * the keys the rest of the entry flow reads.
     */
    JSONObject grnInfo;
    SimpleDateFormat serverDateFormat;
    SimpleDateFormat uiDateFormat;
    String userId,token,mainUrl;
    ConcordCalenderview calendarView;

    @Override
    protected void onContentReady(View view, Bundle bundle) {
        // The arguments bundle must carry user_id, token and main_url. The host must be a
        // DirectGrnEntry, or the casts below throw.
        Bundle bundle1 = getArguments();
        grnInfo = ((DirectGrnEntry) getActivity()).getGrninfo();
        userId = bundle1.getString("user_id");
        token = bundle1.getString("token");
        mainUrl = bundle1.getString("main_url");
        dateOut = (TextInputLayout) view.findViewById(R.id.date_out);
        dateIn = (ConcordEdittext) view.findViewById(R.id.date_in);
        calendarView=new ConcordCalenderview(mContext);
        // The max date is set to now and ranges are turned off, so the user can pick only a single
        // day up to today.
        calendarView.setmaxDate(new Date());
        calendarView.setRange_allowed(false);
        calendarView.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDaySelected(Date selectedDate) {
               // The picked date is stored in server format under grn_date but shown in UI format.
               // The two formats are assigned further down, before any click can open the
               // calendar.
               if(grnInfo!=null) {
                   try {
                       grnInfo.put("grn_date", serverDateFormat.format(selectedDate));
                       dateIn.setText(uiDateFormat.format(selectedDate));
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
            }

            @Override
            public void onRangeSelected(Date startDate, Date endDate) {

            }

            @Override
            public void onDayLongPress(Date selectedDate) {

            }
        });
        slipNoOut = (TextInputLayout) view.findViewById(R.id.slip_no_out);
        slipNoIn = (ConcordEdittext) view.findViewById(R.id.slip_no_in);
        vendorOut = (TextInputLayout) view.findViewById(R.id.vendor_out);
        vendorIn = (ConcordEdittext) view.findViewById(R.id.vendor_in);
        recvdByOut = (TextInputLayout) view.findViewById(R.id.recvd_by_out);
        recvdByIn = (ConcordEdittext) view.findViewById(R.id.recvd_by_in);
        recvdLocationOut = (TextInputLayout) view.findViewById(R.id.recvd_location_out);
        recvdLocationIn = (ConcordEdittext) view.findViewById(R.id.recvd_location_in);
        recieved_from=view.findViewById(R.id.recieved_from);
        // Both formats must be set before the pre-fill below, which parses with one and formats
        // with the other.
        serverDateFormat = ((DirectGrnEntry) getActivity()).getServer_date_format();
        uiDateFormat = ((DirectGrnEntry) getActivity()).getUi_date_format();
        dateIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.show();
            }
        });
        // Pre-fills the date from an existing grn_date. If the key is missing or the text does not
        // match the server format, the exception is printed and the field stays empty.
        try {
            dateIn.setText(uiDateFormat.format(serverDateFormat.parse(grnInfo.getString("grn_date"))));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vendorIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // id_key and id_name tell CommonSelectedList which fields of each returned row
                // hold the id and the display name. onActivityResult reads the extras back under
                // those same names.
                Intent i = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId);
                map.put("token", token);
                // The params map supplies the user id and token. The s query parameter selects the
                // account list used for vendors and customers.
                i.putExtra("api", mainUrl + "/app/api.php?s=spt_get_acc_by_site");
                i.putExtra("params", map);
                i.putExtra("id_key", "account_id");
                i.putExtra("ismulti", false);
                i.putExtra("id_name", "account_name");
                i.putExtra("title", "Select Vendor/Customer");
                startActivityForResult(i, VENDOR);
            }
        });
        recvdByIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId);
                map.put("token", token);
                // Same picker pattern, but against the employee list, whose rows use id and name.
                i.putExtra("api", mainUrl + "/app/api.php?s=app_fill_employee");
                i.putExtra("params", map);
                i.putExtra("id_key", "id");
                i.putExtra("ismulti", false);
                i.putExtra("id_name", "name");
                i.putExtra("title", "Select Recieved from");
                startActivityForResult(i, RECEIVED_BY);
            }
        });
        recvdLocationIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId);
                map.put("token", token);
                // The for=Location parameter asks the generic spinner endpoint for locations only.
                i.putExtra("api", mainUrl + "/app/api.php?s=app_fill_spinner&for=Location");
                i.putExtra("params", map);
                i.putExtra("id_key", "id");
                i.putExtra("ismulti", false);
                i.putExtra("id_name", "name");
                i.putExtra("title", "Received Location");
                startActivityForResult(i, LOCATION);
            }
        });

        // Encodes the received-from choice as a string flag: the vendor button stores "1" and the
        // party button stores "0". Other ids are ignored.
        recieved_from.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i)
                {
                    case R.id.vendor:
                        try
                        {
                            grnInfo.put("recd_from","1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                        case R.id.party:
                            try
                        {
                            grnInfo.put("recd_from","0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Copies the slip number typed so far into manual_slip_no. Until this runs, grnInfo does not
     * hold the slip number.
     */
    public void goForward() {
        try {
            grnInfo.put("manual_slip_no", slipNoIn.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data are ignored, so fields and grnInfo keep their
        // earlier values.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Each case sets both an id key and a name key in grnInfo, for example supplier_id
                // and vendor_name. It also shows the name in the matching field.
                case VENDOR:
                    vendorIn.setText(data.getStringExtra("account_name"));
                    try {
                        grnInfo.put("supplier_id", data.getStringExtra("account_id"));
                        grnInfo.put("vendor_name", data.getStringExtra("account_name"));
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
                case LOCATION:
                    recvdLocationIn.setText(data.getStringExtra("name"));
                    try {
                        grnInfo.put("location_id", data.getStringExtra("id"));
                        grnInfo.put("rec_location_name", data.getStringExtra("name"));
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
