/*
 * Lets the user fill in one machinery line for a daily progress report and returns it to the
 * calling screen as a JSON string. A single JSONObject is seeded with defaults in onCreate. The
 * contract radio buttons and the machine and sub-contract bill pickers then update it; both
 * pickers open CommonSelectedList and report back through onActivityResult, keyed by request code.
 * The save button copies the quantity and rate in and returns the object only after validateFields
 * passes. Cancel finishes without setting a result.
 */
package com.melrarix.concorderp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CounterView;
import com.melrarix.concorderp.custom_views.CounterViewWithoutSpinner;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMoreDprMachinaryItemsActivity extends CommonBaseActivity implements View.OnTouchListener {


    CustomLayoutForTouch addMoreLayout;
    /**
     * Request codes for pickers started from this screen; onActivityResult handles results only
     * for MACHINE (200) and SERVICE_NAME (600).
     */
    private final int LABOUR_CATEGORY = 100, MECH = 300, SERVICE_GROUP = 500, SERVICE_NAME = 600, MACHINE = 200;
    ArrayList<String> itemList;
    LinearLayout detailsLayout;
    MaterialRippleLayout saveButton, cancelButton;
    private String group_id = "0";
    private static final int SELECTED_REJECTION_REASON = 400;
    private ConcordEdittext itemNameIn, machineInput, amountDetailsInput, rateInput, itemGroupIn;


    CounterViewWithoutSpinner dayHoursTripCounter;
    TextView noRecordsView, clearGroupView, accountNameView;

    private TextInputLayout itemNameOut, itemGroupOut;
    TextView totalSaveButton, siteBalanceView, companyBalanceView;
    RadioGroup contractRadioGroup;
    /**
     * Accumulates the values returned to the caller; its keys are written in onCreate, the radio
     * listener and onActivityResult, and some are read back in validateFields.
     */
    private JSONObject jsonObject;
    String selectedId = "0", mainUrl, userId;
    private CompositeDisposable compositeDisposable;
    private SimpleDateFormat simpleDateFormat;
    CounterView recQtyCounter;
    Handler handler;
    SharedPreferences sharedPrefs;
    SelectItemClickLayout billToSubContractLayout;
    String billTitle = "";
    private final int TAXGST = 5400;
    AppCompatSpinner unitsSpinner;
    String machineName = "";
    String selectedName = "";
    /**
     * Tag used to cancel this screen's queued requests in onStop; it holds the simple class name,
     * AddMoreDprMachinaryItemsActivity.
     */
    String logTag = getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_multiple_dprmachinary_item);
        // Seeds each key with a default so the returned JSON carries it even when a control is
        // never touched; validateFields treats the mcn_machine_id default "0" as no machine
        // chosen.
        if (jsonObject == null)
            jsonObject = new JSONObject();
        try {
            jsonObject.put("machine_on_contract", "Y");
            jsonObject.put("machine_wo_id", "0");
            jsonObject.put("mcn_machine_id", "0");
            jsonObject.put("mcn_qty_used", "0");
            jsonObject.put("mcn_rate", "0");
            jsonObject.put("mcn_addless", "ADD");
            jsonObject.put("mcn_pay_amt", "0");
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        ConcordCalenderview concordCalenderview = new ConcordCalenderview(this);
        concordCalenderview.setRange_allowed(false);
        simpleDateFormat = getUi_date_format("dd-MM-yyyy");
        handler = new Handler();
        accountNameView = findViewById(R.id.account_name);
        billToSubContractLayout = findViewById(R.id.bill_to_sub_contract);
        addMoreLayout = findViewById(R.id.addmore);
        // sharedPrefs is this activity's own handle to the named preference file. mainUrl and
        // userId come from the base class's no-argument getSharedPreferences() and are used by the
        // bill picker.
        sharedPrefs = this.getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        detailsLayout = findViewById(R.id.details_linear);
        noRecordsView = findViewById(R.id.no_records_available);
        saveButton = findViewById(R.id.save);
        cancelButton = findViewById(R.id.cancel);
        siteBalanceView = findViewById(R.id.sitebalance);
        totalSaveButton = findViewById(R.id.totalSaveButton);
        companyBalanceView = findViewById(R.id.companybalance);
        clearGroupView = findViewById(R.id.clear_group);
        unitsSpinner = findViewById(R.id.units);
        recQtyCounter = findViewById(R.id.rec_qty);
        contractRadioGroup = findViewById(R.id.radio);
        rateInput = findViewById(R.id.rate_amt);
        machineInput = findViewById(R.id.machine_in);
        dayHoursTripCounter = findViewById(R.id.day_hours_trip);
        // Rate edits are observed with a 500 ms debounce, so a burst of typing yields one event
        // after the last keystroke; the subscription is held in compositeDisposable.
        Disposable disposable = RxTextView.textChanges(rateInput).debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {


                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                    }
                });
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(disposable);
        contractRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Choosing No clears the bill title and resets machine_wo_id to "0", so a bill
                // picked earlier is not returned. Choosing Yes only shows the picker again and
                // keeps whatever machine_wo_id already holds.
                switch (checkedId) {
                    case R.id.no:

                        try {
                            jsonObject.put("machine_on_contract", "N");
                            billToSubContractLayout.setVisibility(View.GONE);
                            billToSubContractLayout.setTitle("");
                            jsonObject.put("machine_wo_id", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.yes:
                        try {
                            jsonObject.put("machine_on_contract", "Y");
                            billToSubContractLayout.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        itemList = new ArrayList<>();
        amountDetailsInput = findViewById(R.id.amountdetails);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validation runs first. Quantity and rate are copied into jsonObject only at save
                // time, so the values on screen at that moment are the ones returned.
                if (validateFields()) {

                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    try {
                        jsonObject.put("mcn_qty_used", dayHoursTripCounter.getQty());
                        // Stores the rate text as entered; for an empty or "0" rate,
                        // validateFields has already set unit_rate to "0".
                        jsonObject.put("mcn_rate", rateInput.getText());
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    // The caller receives the whole object as a string in the jsonObject extra and
                    // must parse it back into JSON.
                    intent.putExtra("jsonObject", jsonObject.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        accountNameView.setText(getIntent().getStringExtra("item_name"));
        // Opens the shared list picker for machines. The result extras read under MACHINE, id and
        // name, match the id_key and id_name passed here.
        machineInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddMoreDprMachinaryItemsActivity.this, CommonSelectedList.class);

                HashMap<String, String> params = new HashMap<>();
                // Uses the base-class user id, token and site id, whereas the bill picker below
                // uses the values cached in onCreate.
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                params.put("machine_category_id", "0");
                params.put("site_id", getSite_id());
                intent.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_machine");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Machine");
                startActivityForResult(intent, MACHINE);
            }
        });

        // The sub-contract bill picker returns wo_id and detail under SERVICE_NAME; detail becomes
        // the layout title and wo_id becomes machine_wo_id.
        billToSubContractLayout.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(AddMoreDprMachinaryItemsActivity.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", (mainUrl + "/app/api.php?s=get_subcontract_list"));
                intent.putExtra("params", params);
                intent.putExtra("id_key", "wo_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "detail");
                intent.putExtra("title", "Select Bill");
                startActivityForResult(intent, SERVICE_NAME);
            }
        });
    }


    /**
     * Checks the machine, then the quantity, then the rate, showing a Snackbar and returning false
     * at the first missing value. getInt also accepts a numeric string from the picker, so "17"
     * reads as 17. A JSONException is only printed, which skips the machine check and lets
     * validation continue.
     */
    public boolean validateFields() {
        try {
            if (jsonObject.getInt("mcn_machine_id") == 0) {
                Snackbar.make(findViewById(android.R.id.content), "Please select Machine", Snackbar.LENGTH_SHORT).show();
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A quantity of 0 blocks saving; this is the same counter that save copies into
        // mcn_qty_used.
        if (dayHoursTripCounter.getQty() == 0) {
            Snackbar.make(findViewById(android.R.id.content), "Please Enter No of Qty", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        // An empty rate or exactly "0" is allowed but records unit_rate as "0"; text such as
        // "0.00" does not match and leaves unit_rate unset.
        if (String.valueOf(rateInput.getText()).equalsIgnoreCase("0") | TextUtils.isEmpty(String.valueOf(rateInput.getText())))
            try {
                jsonObject.put("unit_rate", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }


        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any queued requests tagged with logTag once the screen stops; the null check
        // skips this when no queue exists.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are used only when the picker returns RESULT_OK with data, so backing out of a
        // picker leaves earlier selections as they were.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == MACHINE) {
                    machineInput.setText(data.getStringExtra("name"));
                    try {
                        // Stores the machine id as the picker's string; validateFields reads it
                        // back with getInt.
                        jsonObject.put("mcn_machine_id", data.getStringExtra("id"));
                        jsonObject.put("mcn_machine_name", data.getStringExtra("name"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (requestCode == SERVICE_NAME) {
                    billToSubContractLayout.setTitle(data.getStringExtra("detail"));
                    try {

                        jsonObject.put("machine_wo_id", data.getStringExtra("wo_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Returning true marks every touch as consumed for any view this listener is set on, so that
     * view's own onTouchEvent is not called.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

}
