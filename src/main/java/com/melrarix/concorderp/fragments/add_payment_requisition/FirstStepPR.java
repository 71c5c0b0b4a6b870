/*
 * Holds the first page of a payment requisition, keeping its state in this fragment instead of in
 * static fields. onContentReady reads the site, user, token, URL, client and company values from
 * the arguments. It builds requestData with defaults and today's req_date in yyyy-MM-dd, then
 * binds widgets and wires listeners that update requestData on each change. Employee, site and
 * division pickers are started as activities, and onActivityResult writes their results into
 * requestData or, for the site, into fields and the hosting PaymentRequisitionEntry. The label
 * shows dd-MM-yyyy while requestData keeps yyyy-MM-dd, and onDateSet updates both; getData hands
 * requestData to the caller.
 */
package com.melrarix.concorderp.fragments.add_payment_requisition;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.SwitchCompat;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.PaymentRequisitionEntry;
import com.melrarix.concorderp.activities.SelectEmployeeName;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.transitionseverywhere.TransitionManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstStepPR extends BaseCommonFragment implements DatePickerDialog.OnDateSetListener, View.OnTouchListener {
    CheckBox activeByCheckBox;
    MaterialRippleLayout backIcon;
    ListView listView;
    TextView defaultDate, adviceByText;
    Date date = new Date();
    ScrollView scrollView;
    SwitchCompat urgentSwitch;
    CustomLayoutForTouch dateLayout;
    RadioButton contractButton, purchaseButton, bankButton, cashButton;
    TextInputLayout agencyLayout;
    ConcordEdittext adviceByInput, requestByInput, siteInput;
    private Context mcontext;


    /**
     * Request codes for the site and division pickers; the employee picker uses the literal 100,
     * and all three must differ for onActivityResult to route results.
     */
    private final int SITE = 200;
    private final int DIVISION = 300;


    RadioGroup paymentModeGroup;
    /**
     * The label format must stay day-month-year because onTouch splits the label on "-" in that
     * order; apiDateFormat is the form stored under req_date.
     */
    DateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    Date currentDate = new Date();
    private String site_name;
    String userId;
    String token;
    private String company_id;
    String mainUrl;
    private String client_id;
    private String site_id;
    /**
     * Read from the arguments; when true the site field is disabled.
     */
    private boolean advance_against_po;
    private String division_id;


    @Override
    public void onStop() {
        System.out.println("Event unresistered");
        super.onStop();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mcontext = context;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The employee picker returns a JSON string extra. A missing "employee_name" leaves
        // advice_by updated but the label unchanged, and a missing "employee_id" changes neither.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                requestData.put("advice_by", jsonObject.getString("employee_id"));
                adviceByInput.setText(jsonObject.getString("employee_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The site is kept locally and pushed to the host. The casts require the host activity to
        // be a PaymentRequisitionEntry, otherwise they throw ClassCastException.
        if (resultCode == Activity.RESULT_OK && requestCode == SITE && data != null) {
            siteInput.setText(data.getStringExtra("name"));
            site_id = data.getStringExtra("id");
            site_name = data.getStringExtra("name");
            ((PaymentRequisitionEntry) getActivity()).setSiteId(site_id);
            ((PaymentRequisitionEntry) getActivity()).setSite_name(site_name);
        }
        // The division picker returns "BranchName" and "id", matching the id_name and id_key it
        // was given. The id is stored under division_id, while the default "division" key stays
        // "0".
        if (resultCode == Activity.RESULT_OK && requestCode == DIVISION && data != null) {
            divisionSelector.setTitle(data.getStringExtra("BranchName"));
            try {
                requestData.put("division_id", data.getStringExtra("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.first_step_addpaymentrequisition2;
    }

    /**
     * Created in onContentReady; until that runs, getData returns null.
     */
    JSONObject requestData;
    SelectItemClickLayout divisionSelector;


    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        // getArguments must not be null here, or the first getBoolean throws NullPointerException;
        // missing keys give false or null.
        Bundle bundle = getArguments();
        advance_against_po = bundle.getBoolean("advance_against_po");
        site_name = bundle.getString("site_name");
        userId = bundle.getString("user_id");
        token = bundle.getString("token");
        mainUrl = bundle.getString("main_url");
        client_id = bundle.getString("client_id");
        site_id = bundle.getString("site_id");
        company_id = bundle.getString("company_id");
        requestData = new JSONObject();
        try {
            // Replaces the empty object from the line above with defaults: advice_by "0",
            // is_urgent "0", paymode "", division "0", and req_date then set to today in
            // yyyy-MM-dd. If parsing failed, the empty object remains, so getData still returns a
            // non-null object.
            requestData = new JSONObject("{\"advice_by\":\"0\",\"is_urgent\":\"0\",\"paymode\": \"\",\"division\": \"0\",\"req_date\":\"\"}");
            requestData.put("req_date", apiDateFormat.format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        scrollView = view.findViewById(R.id.main);
        divisionSelector = view.findViewById(R.id.select_division);

        activeByCheckBox = view.findViewById(R.id.activebytext);
        backIcon = view.findViewById(R.id.backicon);
        adviceByInput = view.findViewById(R.id.advice_by);
        requestByInput = view.findViewById(R.id.request_by_in);
        paymentModeGroup = view.findViewById(R.id.radiogroup_payment_mode);
        contractButton = view.findViewById(R.id.contract);
        purchaseButton = view.findViewById(R.id.purchase);
        bankButton = view.findViewById(R.id.bank);
        siteInput = view.findViewById(R.id.site_in);
        cashButton = view.findViewById(R.id.cash);
        defaultDate = view.findViewById(R.id.defaultdate);
        adviceByText = view.findViewById(R.id.advicebytext);
        dateLayout = view.findViewById(R.id.date);
        urgentSwitch = view.findViewById(R.id.swtch);

        agencyLayout = view.findViewById(R.id.agency);
        // With no client id the agency field stays visible.
        if (client_id != null) {
            // The agency field is only shown for client 36379
            if (!String.valueOf(36379).equalsIgnoreCase(client_id))
                agencyLayout.setVisibility((View.GONE));

        }

        // The label starts at today in day-month-year form, matching the req_date just stored in
        // API form.
        defaultDate.setText(displayDateFormat.format(currentDate));
        adviceByInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, SelectEmployeeName.class);
                startActivityForResult(intent, 100);
            }
        });
        // For an advance against a purchase order the site is fixed, so the field is disabled but
        // still shows the site_name passed in.
        if (advance_against_po) {
            siteInput.setFocusable(false);
            siteInput.setEnabled(false);
        }
        siteInput.setText(site_name);
        siteInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", token);
                // The site list is scoped by company_id and returns single "id" and "name" extras.
                intent.putExtra("api", mainUrl + "/app/api.php?s=app_fill_site&company_id=" + company_id);
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Site");
                startActivityForResult(intent, SITE);
            }
        });
        paymentModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // Any checked id other than bank, cash or req_from_ho leaves paymode at its
                // default "" or last value.
                switch (checkedId) {
                    case R.id.bank:
                        try {
                            requestData.put("paymode", "bank");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.cash:
                        try {
                            requestData.put("paymode", "cash");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.req_from_ho:
                        try {
                            requestData.put("paymode", "req from ho");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        urgentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {
                    // Urgency is stored as the strings "1" or "0".
                    if (isChecked)
                        requestData.put("is_urgent", "1");
                    else
                        requestData.put("is_urgent", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the division picker. Unlike the site list, this API call carries no company_id,
        // and the name comes back under "BranchName".
        divisionSelector.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(mcontext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", token);
                intent.putExtra("api", mainUrl + "/app/api.php?s=get_branchdiv_name");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "BranchName");
                intent.putExtra("title", "Select Division");
                startActivityForResult(intent, DIVISION);
            }
        });
        dateLayout.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_UP acts, but true is returned for every event so the gesture is consumed and
        // the ACTION_UP still arrives.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Shows the list when the checkbox is unchecked and hides it otherwise, then toggles
            // the checkbox so its state follows the visibility.
            if (view.getId() == R.id.container) {
                if (!activeByCheckBox.isChecked()) {
                    TransitionManager.beginDelayedTransition(scrollView);
                    listView.setVisibility(View.VISIBLE);

                } else {
                    TransitionManager.beginDelayedTransition(scrollView);
                    listView.setVisibility(View.GONE);
                }
                activeByCheckBox.toggle();
            }
            if (view.getId() == R.id.date) {
                // Parses the label, e.g. "05-03-yyyy" gives day 5 and month 3. It is passed as
                // month 2 because DatePickerDialog months are zero-based.
                String[] split1 = defaultDate.getText().toString().split("-");
                int date = Integer.parseInt(split1[0]);
                int month = Integer.parseInt(split1[1]);
                int year = Integer.parseInt(split1[2]);
                new DatePickerDialog(getActivity(), this, year, month - 1, date).show();
            }
            return true;
        }
        return true;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The month is zero-based, so 1 is added back. The parts are unpadded, e.g. "yyyy-3-5".
        // The displayed result must keep day-month-year order for the next tap to parse. req_date
        // is updated in API format as well.
        defaultDate.setText(DateReverse.reverseDateyyyytodd(year + "-" + (month + 1) + "-" + dayOfMonth));
        // Builds the API date from the picked parts rather than from the label. Calendar takes the
        // zero-based month directly, so month 2 and day 5 format as "-03-05", zero-padded unlike
        // the label path; the time of day is not formatted.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        try {
            requestData.put("req_date", apiDateFormat.format(calendar.getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the live requestData, not a copy, so later listener changes appear in the object the
     * caller holds.
     */
    public JSONObject getData() {
        return requestData;
    }
}
