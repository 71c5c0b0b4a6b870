/*
 * Collects the first page of a payment requisition and writes each choice straight into the static
 * AddPayReq.jsonObject1, which the hosting activity also reads. onViewCreated binds the widgets,
 * shows today's date in day-month-year form and wires listeners. Tapping advice-by or site starts
 * a picker activity, and onActivityResult copies the returned id and name back into the shared
 * JSON or AddPayReq's static site fields. Payment mode, urgency and division are written on each
 * change, but this class writes req_date only in forwardData, by converting the displayed text.
 * Touching the date layout opens a DatePickerDialog seeded from that text, and onDateSet writes
 * the picked date back as display text.
 */
package com.melrarix.concorderp.fragments.add_payment_requisition;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddPayReq;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.SelectEmployeeName;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.fragments.BaseFragment;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.transitionseverywhere.TransitionManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstStep extends BaseFragment implements DatePickerDialog.OnDateSetListener, View.OnTouchListener {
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
     * Request code for the site picker; the employee picker uses the literal 100, and the two must
     * differ so onActivityResult can tell the results apart.
     */
    private final int SITE = 200;


    RadioGroup paymentModeGroup;
    /**
     * Display format for the date label; onTouch splits the same text on "-" and expects day,
     * month, year in that order, so changing this pattern breaks the date picker seeding.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    Date currentDate = new Date();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.first_step_addpaymentrequisition2, container, false);
    }

    /**
     * Converts the day-month-year label back to API order through DateReverse and stores it as
     * req_date. It must run before the shared JSON is sent, because onDateSet updates only the
     * label. A JSONException is printed and req_date keeps its previous value.
     */
    public void forwardData() {
        try {
            AddPayReq.jsonObject1.put("req_date", DateReverse.reverseDateddtoyyyy(defaultDate.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.main);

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
        if (AddPayReq.client_id != null) {
            // The agency field is only shown for client 36379
            if (!String.valueOf(36379).equalsIgnoreCase(AddPayReq.client_id))
                agencyLayout.setVisibility((View.GONE));

        }

        // The label starts at today, e.g. the fifth of March shows as "05-03-" followed by the
        // year.
        defaultDate.setText(dateFormat.format(currentDate));
        adviceByInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, SelectEmployeeName.class);
                // Request code 100 is matched in onActivityResult to read the chosen employee.
                startActivityForResult(intent, 100);
            }
        });
        // For an advance against a purchase order the site is fixed; the field is disabled but
        // still shows the preset site_name below.
        if (AddPayReq.advance_against_po) {
            siteInput.setFocusable(false);
            siteInput.setEnabled(false);
        }
        siteInput.setText(AddPayReq.site_name);
        siteInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", AddPayReq.user_id);
                params.put("token", AddPayReq.token);
                // The site list is scoped by company_id. The picker is told to return single "id"
                // and "name" extras, which onActivityResult reads under those keys.
                intent.putExtra("api", AddPayReq.main_url + "/app/api.php?s=app_fill_site&company_id=" + AddPayReq.company_id);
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
                // Any checked id other than bank, cash or req_from_ho leaves paymode unchanged.
                switch (checkedId) {
                    case R.id.bank:
                        try {
                            AddPayReq.jsonObject1.put("paymode", "bank");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.cash:
                        try {
                            AddPayReq.jsonObject1.put("paymode", "cash");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.req_from_ho:
                        try {
                            AddPayReq.jsonObject1.put("paymode", "req from ho");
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
                    // Urgency is stored as the strings "1" or "0", not as a boolean.
                    if (isChecked)
                        AddPayReq.jsonObject1.put("is_urgent", "1");
                    else
                        AddPayReq.jsonObject1.put("is_urgent", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Only the contract button is listened to, so any uncheck of it, as when another button in
        // its group is chosen, writes "purchase".
        contractButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {
                    if (isChecked)
                        AddPayReq.jsonObject1.put("division", "contract");
                    else
                        AddPayReq.jsonObject1.put("division", "purchase");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dateLayout.setOnTouchListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The employee picker returns one JSON string extra. If "employee_id" is missing, the
        // JSONException skips both the put and the label update. If only "employee_name" is
        // missing, advice_by is already updated but the label is not.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                AddPayReq.jsonObject1.put("advice_by", jsonObject.getString("employee_id"));
                adviceByInput.setText(jsonObject.getString("employee_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The site choice goes into AddPayReq's static fields, so it outlives this view;
        // onViewCreated reads site_name back when the view is rebuilt.
        if (resultCode == Activity.RESULT_OK && requestCode == SITE && data != null) {
            siteInput.setText(data.getStringExtra("name"));
            AddPayReq.site_id = data.getStringExtra("id");
            AddPayReq.site_name = data.getStringExtra("name");
        }


    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_UP acts, but true is returned for every event so the gesture is consumed and
        // the ACTION_UP still arrives.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Shows the list when the checkbox is unchecked and hides it otherwise, animating
            // through the scroll view, then toggles the checkbox so its state matches the new
            // visibility.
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
        // The picked month is zero-based, so 1 is added back. Picking the fifth of March builds
        // "yyyy-3-5", which DateReverse turns into day-first order so the next touch can parse it.
        defaultDate.setText(DateReverse.reverseDateyyyytodd(year + "-" + (month + 1) + "-" + dayOfMonth));
    }

    public JSONObject getData() {
        return null;
    }
}
