/*
 * Collects one job-card line from the user (an item with its quantity, unit, rate, discount and
 * tax, plus work side, party, service, date and time) and returns it to the calling screen as a
 * JSON string. One JSONObject field is seeded with defaults in onCreate, then filled in by the
 * picker results in onActivityResult, the unit and discount listeners and the date and time
 * dialogs. Picking an item triggers getJsonData, which loads the item's name, rate, units and
 * stock balances from the server. calculateTotal recomputes the discount, tax and total whenever
 * the rate, quantity, discount or tax changes. The save button validates the form, copies those
 * totals into the row and finishes with RESULT_OK.
 */
package com.melrarix.concorderp.activities;

import android.app.TimePickerDialog;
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
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CounterView;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.custom_views.EdittextWithRadioButtons;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also registered as a touch listener, and its onTouch consumes every event.
 */
public class AddMoreItemJobCardEntry extends CommonBaseActivity implements View.OnTouchListener {
    private static final int SELECTED_REJECTION_REASON = 400;

    /**
     * Request codes sent to startActivityForResult; onActivityResult tells the pickers apart by
     * these values, so each must stay distinct from the others.
     */
    private final int ITEM_GROUP = 100;
    private final int MECH = 300;

    /**
     * Server base URL and user id are read once in onCreate; most picker URLs and getJsonData are
     * built from them.
     */
    String mainUrl;
    String userId;
    ArrayList<String> unitNames;
    TextView accountNameView;
    LinearLayout detailsLayout;
    Handler handler;
    TextView noRecordsView;
    String itemId = "0";
    String selectionStatus = "";
    MaterialRippleLayout saveButton;
    SelectItemClickLayout dateLayout;
    AppCompatSpinner unitSpinner;
    MaterialRippleLayout cancelButton;
    TextView siteBalanceView;
    TextView totalTextView;
    TextInputLayout quantityLayout;
    TextView companyBalanceView;
    String validationMessage;
    RadioGroup sideRadioGroup;
    ConcordEdittext rateInput;
    ConcordEdittext amountDetails;
    SelectItemClickLayout timeLayout;
    TextView clearGroupView;
    SelectItemClickLayout serviceGroup;
    SelectItemClickLayout serviceName;
    JSONArray unitsArray;
    private final int SERVICE_GROUP = 500;
    private final int SERVICE_NAME = 600;
    private final int ITEM_NAME = 200;
    SelectItemClickLayout partyName;
    private TextInputLayout itemGroupOut;
    private ConcordEdittext itemGroupIn;
    private ConcordEdittext itemNameIn;
    private ConcordEdittext tax_gst_in;
    SharedPreferences sharedPrefs;
    private TextInputLayout itemNameOut;
    private TextInputLayout tax_gst_out;
    String selectedTaxId;
    private final int TAXGST = 5400;
    private CompositeDisposable compositeDisposable;
    CustomLayoutForTouch addMoreLayout;
    String token;
    String unitName = "";
    private ConcordEdittext rejection_remark;
    CounterView receivedQtyView;
    String unitId = "";
    CounterView receivedWeightView;
    EdittextWithRadioButtons discountInput;
    String fallbackId = "0";
    private String group_id = "0";
    /**
     * The simple class name is used to tag every request this screen sends, so that onStop can
     * cancel all of them with one cancelAll call.
     */
    String requestTag = getClass().getSimpleName();
    /**
     * The row returned to the caller. Every key it sends back starts as a default in onCreate and
     * is overwritten as fields are chosen, so keys the user never touches still reach the caller.
     */
    private JSONObject jsonObject;
    /**
     * These totals are written only by calculateTotal and are read back by the save handler.
     * Saving therefore sends whatever the most recent recalculation produced.
     */
    private double item_amount_net = 0;
    private double dis_amount = 0;
    private double total_after_discount;

    private SimpleDateFormat simpleDateFormat;
    private double total_taxable;
    String taxCalcBy = "value";
    /**
     * Tax rate parsed from the chosen tax name; it stays 0 until a tax with a numeric part after
     * "-" is picked.
     */
    private double tax_value_selected=0;
    double taxAmount;
    /**
     * Set true when the item-info request is sent and false when its response or error arrives.
     * onStop does not clear it, so a request cancelled there is still marked pending when
     * onRestart checks.
     */
    private boolean itemInfoPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_multiple_jobcard_item);

        // Each key is seeded before any view is wired, so the listeners below can call put without
        // a null check. For example, "work_side" starts as "IN" to match the inside radio button.
        if (jsonObject == null) jsonObject = new JSONObject();
        try {
            jsonObject.put("work_side", "IN");//for inside outside work
            jsonObject.put("cmbitem_name", "");
            jsonObject.put("cmbitem_group_id", "0");
            jsonObject.put("cmbserviceitem", "0");
            jsonObject.put("item_name", "");
            jsonObject.put("cmbservicegroupitem", "0");
            jsonObject.put("cmbserviceid", "0");
            jsonObject.put("txtqty", "0");
            jsonObject.put("txtunit", "0");
            jsonObject.put("txtrate", "0");
            jsonObject.put("txtvalue", "0");
            jsonObject.put("txtmechanicid", "0");
            jsonObject.put("remark", "0");
            jsonObject.put("InHour", "0");
            jsonObject.put("InMin", "0");
            jsonObject.put("remark", "");
            jsonObject.put("disc_amt", "0");
            jsonObject.put("disc_perc", "0");
            jsonObject.put("row_vat_tax_id", "0");
            jsonObject.put("cmbqtycal", "value");
            jsonObject.put("disc_calby", "Value");
            jsonObject.put("vartxtqty", "0");
            jsonObject.put("vartxtunit", "0");
            jsonObject.put("vartxtrate", "0");
            jsonObject.put("varchksaved", "0");
            jsonObject.put("vartxtvalue", "0");
            jsonObject.put("vartxtmechanicid", "0");
            jsonObject.put("varmr_id", "0");
            jsonObject.put("varmr_detail_id", "0");
            jsonObject.put("vartrans_id", "0");
            jsonObject.put("varremark", "0");
            jsonObject.put("mech_count", "0");
            jsonObject.put("var_party_name", "0");
            // The whole seed block shares one catch, so a failure there logs the exception and
            // skips the remaining defaults.
            jsonObject.put("chksaved", "1");
            jsonObject.put("txtsubtotal", "0");
            jsonObject.put("tax_rate", "0");
            // The work date defaults to today in the server format (yyyy-MM-dd), while the label
            // at the top of the screen shows today in the UI format.
            try {
                jsonObject.put("work_done_date",getServer_date_format("yyyy-MM-dd").format(new Date()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        //initiate calender
        final ConcordCalenderview calendarView = new ConcordCalenderview(this);
        // Range selection is switched off, so only onDaySelected does any work; the other two
        // handlers are empty.
        calendarView.setRange_allowed(false);
        simpleDateFormat = getUi_date_format("dd-MM-yyyy");
        handler = new Handler();
        accountNameView = findViewById(R.id.account_name);
        dateLayout = findViewById(R.id.select_date);
        timeLayout = findViewById(R.id.select_time);
        addMoreLayout = findViewById(R.id.addmore);
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        this.mainUrl = getSharedPreferences().getString("main_url", "");
        this.userId = getSharedPreferences().getString("user_id", "");
        detailsLayout = findViewById(R.id.details_linear);
        this.noRecordsView = findViewById(R.id.no_records_available);
        saveButton = findViewById(R.id.save);
        cancelButton = findViewById(R.id.cancel);
        siteBalanceView = findViewById(R.id.sitebalance);
        totalTextView = findViewById(R.id.totalSaveButton);
        quantityLayout = findViewById(R.id.quantityout);
        companyBalanceView = findViewById(R.id.companybalance);
        clearGroupView = findViewById(R.id.clear_group);
        unitSpinner = findViewById(R.id.units);
        itemGroupOut = findViewById(R.id.item_group_out);
        itemGroupIn = findViewById(R.id.item_group_in);
        tax_gst_in = findViewById(R.id.tax_gst_in);
        itemNameOut = findViewById(R.id.item_name_out);
        tax_gst_out = findViewById(R.id.tax_gst_out);
        itemNameIn = findViewById(R.id.item_name_in);
        rejection_remark = findViewById(R.id.rejection_remark);
        receivedQtyView = findViewById(R.id.rec_qty);
        receivedWeightView = findViewById(R.id.rec_weight);
        sideRadioGroup = findViewById(R.id.radio);
        serviceGroup = findViewById(R.id.service_group);
        serviceName = findViewById(R.id.service_name);
        partyName = (SelectItemClickLayout) findViewById(R.id.party_name);
        rateInput = findViewById(R.id.rate_amt);
        discountInput = findViewById(R.id.disc);

        // The time picker opens at 0:00 in 24-hour mode. The chosen hour and minute replace the
        // "0" string defaults with ints.
        timeLayout.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                TimePickerDialog timePickerDialog = new TimePickerDialog(AddMoreItemJobCardEntry.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Values are not zero-padded, so 9 hours and 5 minutes shows as "9:5".
                        timeLayout.setTitle(selectedHour + ":" + selectedMinute);
                        try {
                            jsonObject.put("InHour", selectedHour);
                            jsonObject.put("InMin", selectedMinute);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, 0, true);

                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        // The label shows the date in dd-MM-yyyy, while onDaySelected stores the chosen day as
        // yyyy-MM-dd in "work_done_date".
        dateLayout.setTitle(simpleDateFormat.format(new Date()));
        dateLayout.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                calendarView.show();
            }
        });
        calendarView.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDaySelected(Date date) {
                dateLayout.setTitle(getUi_date_format("dd-MM-yyyy").format(date));
                try {
                    jsonObject.put("work_done_date", getServer_date_format("yyyy-MM-dd").format(date));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDayLongPress(Date date) {

            }

            @Override
            public void onRangeSelected(Date date, Date date2) {
            }
        });
        // Rate edits recalculate the total only after typing pauses for 500 ms. debounce emits on
        // a background scheduler, so observeOn moves the call back to the main thread before
        // calculateTotal touches the total view.
        Disposable disposable = RxTextView.textChanges(rateInput)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        calculateTotal();
                    }
                });

        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(disposable);

        // Inside work hides the party picker and outside work shows it, keeping the stored
        // "work_side" in step with the visible fields.
        sideRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.inside_service:
                        try {
                            jsonObject.put("work_side", "IN");
                            partyName.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.outside_service:
                        try {
                            jsonObject.put("work_side", "OUT");
                            partyName.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        // Clearing acts only when a group is set (group_id is not "0"). It also resets the item
        // id, name and details, since the item list depends on the group and validateFields
        // rejects an item id of "0".
        clearGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //clear the item group and item name
                if (!group_id.equalsIgnoreCase("0")) {
                    itemGroupOut.setError(null);
                    itemGroupOut.setErrorEnabled(false);
                    detailsLayout.setVisibility(View.GONE);
                    noRecordsView.setVisibility(View.VISIBLE);
                    itemNameIn.setText("");
                    itemId = "0";
                    group_id = "0";
                    itemGroupIn.setText("");
                }
            }
        });

        unitNames = new ArrayList<String>();


        amountDetails = (ConcordEdittext) findViewById(R.id.amountdetails);

        // A selectionStatus of "N" blocks saving and shows validationMessage instead; otherwise
        // validateFields decides whether the row is returned.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionStatus.equalsIgnoreCase("N")) {
                    Snackbar.make(findViewById(android.R.id.content), validationMessage, Snackbar.LENGTH_SHORT).show();
                } else {
                    if (validateFields()) {
                        if (jsonObject == null) jsonObject = new JSONObject();
                        try {
                            jsonObject.put("cmbitem_group_id", group_id);
                            jsonObject.put("item_id", itemId);
                            jsonObject.put("item_name", accountNameView.getText().toString());
                            // The rate is sent exactly as typed, while the amounts below come from
                            // the last calculateTotal run.
                            jsonObject.put("txtrate", String.valueOf(rateInput.getText()));
                            jsonObject.put("txtvalue", "0");
                            jsonObject.put("disc_perc", discountInput.getValue());
                            jsonObject.put("disc_amt", dis_amount);
                            jsonObject.put("txtmechanicid", "0");
                            jsonObject.put("remark", "0");
                            jsonObject.put("disc_calby",discountInput.getType());
                            // "txtvalue" was set to "0" two lines above and is replaced at the end
                            // of this block by item_amount_net, the rate times the quantity before
                            // discount and tax.
                            jsonObject.put("txtqty", receivedQtyView.getQty());
                            jsonObject.put("tax_amount", taxAmount);
                            jsonObject.put("txtsubtotal", total_taxable);
                            jsonObject.put("txtvalue", item_amount_net);
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                        // The caller receives the row as a string extra named "jsonObject"
                        // together with RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("jsonObject", jsonObject.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        // Any change to the discount text or its option recalculates the total. The "disc_calby"
        // value set here is replaced on save by discountInput.getType().
        discountInput.setEventListener(new EdittextWithRadioButtons.EventListener() {
            @Override
            public void onTextChange(String value) {
                calculateTotal();
            }

            // Only the "quantity" option, compared case-insensitively, writes "qty" here; other
            // options leave the stored value as it was.
            @Override
            public void onOptionsSelected(String quantity) {
                if (jsonObject!=null){
                    if (quantity.equalsIgnoreCase("quantity")){
                        try {
                            jsonObject.put("disc_calby","qty");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                calculateTotal();



            }
        });
        // A quantity change recalculates the total, and a unit change records both the unit's name
        // and its value in the row.
        receivedQtyView.setEventListeners(new CounterView.EventListener() {
            @Override
            public void onQuantityChanges(double qty) {
                calculateTotal();
            }

            @Override
            public void onUnitChanges(String name, String value) {
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }

                try {
                    jsonObject.put("txtunitname", name);
                    jsonObject.put("txtunit", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        // Finishing without setResult returns RESULT_CANCELED, so the caller receives no row.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The heading starts from the "item_name" extra and is replaced once an item is picked or
        // its info loads.
        accountNameView.setText(getIntent().getStringExtra("item_name"));
        // Each picker opens CommonSelectedList with an API URL, POST params, the JSON keys to use
        // as id and label, single-select mode and a title. The chosen values come back under those
        // same key names; for example, the group picker returns "id" and "name".
        itemGroupIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddMoreItemJobCardEntry.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", mainUrl + "/app/api.php?s=app_fill_item_group");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Item Group");
                startActivityForResult(intent, ITEM_GROUP);
            }
        });
        serviceGroup.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(AddMoreItemJobCardEntry.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", mainUrl + "/app/api.php?s=get_service_group");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "service_item_group_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "service_item_group");
                intent.putExtra("title", "Select Service Group");
                startActivityForResult(intent, SERVICE_GROUP);
            }
        });
        serviceName.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(AddMoreItemJobCardEntry.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", mainUrl + "/app/api.php?s=get_service_name");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "service_item_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "service_item");
                intent.putExtra("title", "Select Service Item");
                startActivityForResult(intent, SERVICE_NAME);
            }
        });
        // Unlike the other pickers, this one takes user id, token and base URL from the base-class
        // getters rather than from the fields read in onCreate.
        partyName.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(AddMoreItemJobCardEntry.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                intent.putExtra("api", getMain_url() + "/app/api.php?s=party_name_for_job_card");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "account_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "account_name");
                intent.putExtra("title", "Select Party");
                startActivityForResult(intent, MECH);
            }
        });
        itemNameIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty group id is normalized to "0", so the item request always sends a
                // non-empty "item_group_ids".
                if (TextUtils.isEmpty(group_id)) {
                    group_id = "0";
                }
                Intent intent = new Intent(AddMoreItemJobCardEntry.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("item_group_ids", group_id);
                params.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", mainUrl + "/app/api.php?s=app_fill_item");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("id_name", "name");
                intent.putExtra("ismulti", false);
                intent.putExtra("title", "Select Item");
                startActivityForResult(intent, ITEM_NAME);
            }
        });
        // The tax list comes from the cash_payment_list endpoint with mode "TAX". The chosen
        // "tax_name" is later parsed for its rate.
        tax_gst_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddMoreItemJobCardEntry.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("mode", "TAX");
                params.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", mainUrl + "/app/api.php?s=cash_payment_list");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "tax_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "tax_name");
                intent.putExtra("title", "Select TAX/GST");
                startActivityForResult(intent, TAXGST);
            }
        });

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // The item-info request that onStop cancelled is sent again.
        if (itemInfoPending) {
            getJsonData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Checks run in order and stop at the first failure with a Snackbar: first the item, then the
     * quantity. An empty or zero rate does not block saving; it only records "unit_rate" as "0".
     */
    public boolean validateFields() {
        // The single "|" evaluates every check. A missing item name, an id of "0" or an empty id
        // each fails validation.
        if ((TextUtils.isEmpty(itemNameIn.getText().toString())|(itemId.equalsIgnoreCase("0")|(TextUtils.isEmpty(itemId))))) {
            Snackbar.make(findViewById(android.R.id.content), "Please select an item", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        // Only an exact zero is rejected, so a negative quantity from the counter would pass this
        // check.
        if (receivedQtyView.getQty() == 0 ) {
            Snackbar.make(findViewById(android.R.id.content), "Please Enter Received Quantity", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (String.valueOf(rateInput.getText()).equalsIgnoreCase("0")|TextUtils.isEmpty(String.valueOf(rateInput.getText()))){
            try {
                jsonObject.put("unit_rate","0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * POSTs the current itemId to app_fill_item_info and fills the heading, rate, stock balances
     * and units from the first element of "data". The params are built when Volley sends the
     * request, so the item id and token are read at that moment rather than when this method is
     * called.
     */
    private void getJsonData() {
        itemInfoPending = true;
        showProgressDialog(getString(R.string.wait_loading_data));
        String url = mainUrl + "/app/api.php?s=app_fill_item_info";
        final RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                itemInfoPending = false;
                try {
                    // The progress dialog is dismissed before parsing, so a malformed reply still
                    // clears it; the catch below dismisses it again.
                    cancelProgressDialog();
                    JSONObject object = new JSONObject(s);
                    String resCode = object.getString("res_code");
                    String resMsg = object.getString("res_msg");
                    if (resCode.equals("1")) {
                        JSONArray dataArray = object.getJSONArray("data");
                        // Only the first entry of "data" is read, and an empty array throws a
                        // JSONException that is caught below.
                        JSONObject dataObject = dataArray.getJSONObject(0);
                        accountNameView.setText(dataObject.getString("item_name"));
                        // Setting the rate text fires the debounced watcher, which recalculates
                        // the total about 500 ms later.
                        rateInput.setText(dataObject.getString("rate"));
                        jsonObject.put("item_group_name",dataObject.getString("item_group_name"));
                        String unitName = "";
                        // When a unit's "munit_id" matches the item's, its name becomes the label
                        // for both stock lines, and the last match wins. Every unit's name is
                        // appended to unitNames.
                        unitsArray = dataObject.getJSONArray("units");
                        if ((unitsArray != null && unitsArray.length() > 0)) {
                            for (int i = 0; i < unitsArray.length(); i++) {
                                if (dataObject.getString("munit_id").equalsIgnoreCase(unitsArray.getJSONObject(i).getString("munit_id"))) {
                                    unitName = unitsArray.getJSONObject(i).getString("munit_name");
                                }
                                unitNames.add(unitsArray.getJSONObject(i).getString("munit_name"));

                            }
                        } else {
                            // With no units listed, only the item's own "munit_id" is kept in
                            // unitId, and the stock lines show no unit name.
                            if (dataObject.has("munit_id")) {
                                unitId = dataObject.getString("munit_id");
                            }
                        }
                        // A stock value that is JSON null or the text "null" is shown as "0". The
                        // line is the R.string.qty label, then ". ", then the number with trailing
                        // zeros removed, then the unit name.
                        siteBalanceView.setText(getString(R.string.qty) + ". " + GeneralUtility.removeTrailingZeros(dataObject.getString("stock_site").equalsIgnoreCase("null")|dataObject.isNull("stock_site") ? "0" : dataObject.getString("stock_site")) + " " + unitName);
                        companyBalanceView.setText(getString(R.string.qty) + ". " + GeneralUtility.removeTrailingZeros(dataObject.getString("company_stock").equalsIgnoreCase("null")|dataObject.isNull("company_stock") ? "0" : dataObject.getString("company_stock")) + " " + unitName);
                        // The full units array goes to the quantity counter, whose unit changes
                        // come back through onUnitChanges.
                        setUnitSpinner(unitsArray);
                    } else if (resCode.equals("0")) {
                        Toast.makeText(AddMoreItemJobCardEntry.this, resMsg, Toast.LENGTH_SHORT).show();
                    } else if (resCode.equals("3")) {
                        Toast.makeText(AddMoreItemJobCardEntry.this, resMsg, Toast.LENGTH_SHORT).show();
                        Intent actionIntent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(actionIntent);
                        Intent intent = new Intent(AddMoreItemJobCardEntry.this, EnterCpin.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // On a network error the Snackbar's action calls getJsonData again, which marks the
            // request pending and shows the progress dialog once more.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                itemInfoPending = false;
                cancelProgressDialog();
                showVolleyErrorSnackBar(volleyError, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                // The token is re-read from shared preferences on every send, so a retry uses the
                // current stored value.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("item_id", itemId);
                return GeneralUtility.filterParams(params);
            }
        };
        // The tag lets onStop cancel this request. The retry policy waits 30000 ms, retries once
        // and keeps the same timeout for the retry (backoff multiplier 1).
        stringRequest.setTag(requestTag);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        queue.add(stringRequest);
    }

    /**
     * Units go straight to the quantity counter, which owns the unit choices on this screen.
     */
    private void setUnitSpinner(JSONArray array) {
        receivedQtyView.setUnits(array);

    }

    /**
     * Leaving the screen cancels every request tagged with this class name. If the item info was
     * still loading, the progress dialog is closed, since a cancelled request calls neither of its
     * listeners.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
        }
        if (itemInfoPending) {
            cancelProgressDialog();
        }
    }


    /**
     * Results are handled only when they are RESULT_OK with data; a cancelled picker leaves the
     * form unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Choosing a group clears the chosen item and hides its details, so an item from the
            // previous group cannot stay selected.
            if (requestCode == ITEM_GROUP) {
                itemGroupOut.setError(null);
                itemGroupOut.setErrorEnabled(false);
                detailsLayout.setVisibility(View.GONE);
                this.noRecordsView.setVisibility(View.VISIBLE);
                itemNameIn.setText("");
                itemId = "0";
                group_id = data.getStringExtra("id");
                itemGroupIn.setText(data.getStringExtra("name"));
                if (jsonObject == null) jsonObject = new JSONObject();
                try {
                    jsonObject.put("item_group_id", group_id);
                    jsonObject.put("item_group_name", data.getStringExtra("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == ITEM_NAME) {
                // Choosing an item shows the details area, stores the id and name, then loads the
                // item's rate, units and stock through getJsonData.
                detailsLayout.setVisibility(View.VISIBLE);
                this.noRecordsView.setVisibility(View.GONE);
                itemNameIn.setText(data.getStringExtra("name"));
                accountNameView.setText(data.getStringExtra("name"));
                itemNameOut.setError(null);
                itemNameOut.setErrorEnabled(false);
                itemId = data.getStringExtra("id");
                if (jsonObject == null) jsonObject = new JSONObject();
                try {
                    jsonObject.put("cmbitem_name", itemId);
                    jsonObject.put("cmbitem_name_str", data.getStringExtra("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getJsonData();
            } else if (requestCode == SERVICE_GROUP) {
                // Service group, service item and party results only update their label and one
                // key in the row; none of them changes the total.
                serviceGroup.setTitle(data.getStringExtra("service_item_group"));
                try {
                    jsonObject.put("cmbservicegroupitem", data.getStringExtra("service_item_group_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (requestCode == SERVICE_NAME) {
                serviceName.setTitle(data.getStringExtra("service_item"));
                try {
                    jsonObject.put("cmbserviceitem", data.getStringExtra("service_item_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == MECH) {
                partyName.setTitle(data.getStringExtra("account_name"));
                try {
                    jsonObject.put("txtpartyid1", data.getStringExtra("account_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestCode==TAXGST){
                // The rate is taken as the text after the first "-". For example, "GST-18" stores
                // "18" in "tax_rate" and sets tax_value_selected to 18.0. With no "-", indexOf
                // gives -1, so "tax_rate" holds the whole name.
                String tax_name_selected = data.getStringExtra("tax_name");
                tax_gst_in.setText(tax_name_selected);
                selectedTaxId = data.getStringExtra("tax_id");
                if (jsonObject==null){
                    jsonObject = new JSONObject();
                }
                try {
                    jsonObject.put("row_vat_tax_id", selectedTaxId);
                    jsonObject.put("tax_value_selected_string", tax_name_selected);
                    jsonObject.put("tax_rate", tax_name_selected.substring(tax_name_selected.indexOf("-")+1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A name containing "-" sets tax_value_selected; the text after it must parse as a
                // number for parseDouble to succeed. A name without "-" carries no rate, so it
                // leaves no tax. The total is recomputed either way.
                if (tax_name_selected.contains("-")){
                    String value = tax_name_selected.substring(tax_name_selected.indexOf("-")+1);
                    tax_value_selected = Double.parseDouble(value);
                } else {
                    tax_value_selected = 0;
                }
                calculateTotal();

            }
        }


    }


    /**
     * Net amount is rate × quantity. Discount is either that percentage of the amount ("Value") or
     * an amount per unit ("Quantity"); tax is then added to the discounted amount. Worked example:
     * rate 50, quantity 4 gives 200. A 10 "Value" discount gives 20, leaving 180. An 18 tax gives
     * 32.4, for a total of 212.4.
     */
    private void calculateTotal() {
        // This starting value is used only when the discount type matches neither case below; both
        // cases replace it.
        total_after_discount = 1;
        total_taxable = 0;

        // An empty rate or discount counts as "0", so a blank field yields a zero amount or no
        // discount rather than an error.
        String rate = TextUtils.isEmpty(String.valueOf(rateInput.getText())) ? "0" : String.valueOf(rateInput.getText());
        String discount = TextUtils.isEmpty(discountInput.getValue()) ? "0" : discountInput.getValue();
        double rate_double, discount_percentage;
        try {
            rate_double = Double.parseDouble(rate);
            discount_percentage = Double.parseDouble(discount);
        } catch (NumberFormatException e) {
            // Text that parseDouble rejects, such as a lone "." or "-", leaves the shown total as
            // it was.
            e.printStackTrace();
            return;
        }
        double qty = receivedQtyView.getQty();
        item_amount_net = rate_double*qty;
        // The discount type comes from the same widget whose value is parsed above, and the cases
        // are matched exactly, including case.
        switch (discountInput.getType()) {
            case "Value":
                dis_amount = discount_percentage*item_amount_net/100;
                dis_amount=round(dis_amount,4);
                total_after_discount = item_amount_net  - dis_amount;
                break;
            case "Quantity":
                // The discount is the entered value for each unit. For example, 2 with a quantity
                // of 4 takes 8 off, so an amount of 200 becomes 192.
                dis_amount = discount_percentage * qty;
                dis_amount=round(dis_amount,4);
                total_after_discount = item_amount_net  - dis_amount;
                break;
        }
        // Tax is recomputed only once a rate has been picked from the tax list, and a zero rate
        // leaves no tax. Nothing in this class reassigns taxCalcBy, so the by-value branch is the
        // one taken here.
        if (tax_value_selected!=0){
            switch (taxCalcBy){
                case "value":
                    taxAmount = (total_after_discount) * (tax_value_selected)/100;
                    break;
                case "stock quantity":
                    taxAmount = qty * tax_value_selected;
                    break;
            }

        } else {
            taxAmount = 0;
        }
        // The total shown, and later sent as "txtsubtotal", includes the tax.
        total_taxable = total_after_discount + taxAmount;
        total_taxable = round(total_taxable,4);
        totalTextView.setText(String.valueOf(total_taxable));
    }

    /**
     * Returning true reports every touch delivered through this listener as consumed, so views
     * that use it do not handle those touches themselves.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
