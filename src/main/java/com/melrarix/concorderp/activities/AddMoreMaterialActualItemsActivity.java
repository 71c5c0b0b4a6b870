/*
 * Lets the user pick a material item and record its quantity and rate, then returns the entry to
 * the calling screen as a JSON string. A single JSONObject field is seeded with defaults in
 * onCreate and filled in step by step: picker screens launched for a result supply the item group,
 * item and bill, while the radio group and quantity counter add the contract and unit choices. The
 * save button writes quantity, rate and total before finishing with RESULT_OK. Picking an item
 * triggers a POST for that item's details, which fills in rate, units and stock balances. That
 * request is tagged so onStop can cancel it, and itemInfoPending lets onRestart send it again.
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
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoreMaterialActualItemsActivity extends CommonBaseActivity implements View.OnTouchListener {
    private static final int SELECTED_REJECTION_REASON = 400;
    JSONArray unitArray;
    ArrayList<String> unitNames;
    LinearLayout detailsLayout;
    TextInputLayout quantityOut;
    CounterView quantityCounter;
    TextView totalSaveView;
    ConcordEdittext rateInput;
    RadioGroup contractRadioGroup;
    Handler handler;
    SelectItemClickLayout billSelectLayout;
    private CompositeDisposable compositeDisposable;
    CustomLayoutForTouch addMoreLayout;
    private ConcordEdittext itemGroupIn;
    private TextInputLayout itemGroupOut;
    private ConcordEdittext itemNameIn;
    private TextInputLayout itemNameOut;
    /**
     * The record handed back to the caller on save. onCreate seeds it, and the pickers, radio
     * group, unit changes and item-info response each write their own keys into it.
     */
    private JSONObject jsonObject;
    TextView accountName;
    TextView siteBalance;
    TextView companyBalance;
    TextView noRecordsView;
    TextView clearGroupView;
    ConcordEdittext amountDetails;
    String baseUrl;
    String userId;
    String token;
    SharedPreferences sharedPrefs;
    AppCompatSpinner unitsSpinner;
    MaterialRippleLayout cancelButton;
    MaterialRippleLayout saveButton;
    /**
     * Request codes for the picker screens. ITEM_GROUP, ITEM_NAME and SERVICE_NAME are matched in
     * onActivityResult to tell the three results apart.
     */
    private final int ITEM_GROUP = 100;
    private final int MECH = 300;
    private final int SERVICE_GROUP = 500;
    private final int SERVICE_NAME = 600;
    private final int ITEM_NAME = 200;
    /**
     * "0" means no item is chosen yet. validateFields rejects that value, and choosing a new group
     * resets it to "0".
     */
    String itemId = "0";
    String selectedName = "";
    private final int TAXGST = 5400;
    String pendingUnit = "";
    String unitId = "";
    /**
     * Sent as item_group_ids when listing items, so the item picker depends on the group chosen
     * earlier. An empty value is turned back into "0" before it is sent.
     */
    private String group_id = "0";
    /**
     * Tag on every item-info request, so that onStop can cancel exactly those requests through
     * cancelAll.
     */
    String logTag = getClass().getSimpleName();
    /**
     * True from the moment getJsonData sends a request until either callback runs. A request
     * cancelled in onStop gets no callback, so the flag stays true and onRestart resends the
     * request.
     */
    private boolean itemInfoPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_multiple_materialactual_item);

        // onCreate runs before any listener can write to the record. The defaults below make sure
        // every key exists even if the user never changes the matching field.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("material_on_contract", "Y");
            jsonObject.put("material_wo_id", "0");
            jsonObject.put("item_group_id", "0");
            jsonObject.put("munit_id2", "0");
            jsonObject.put("qty_used", "0");
            jsonObject.put("mtrl_rate", "0");
            jsonObject.put("mtrl_pay_amt", "0");
            jsonObject.put("mtrl_addless", "ADD");
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        ConcordCalenderview calenderview = new ConcordCalenderview(AddMoreMaterialActualItemsActivity.this);
        calenderview.setRange_allowed(false);
        getUi_date_format("dd-MM-yyyy");
        handler = new Handler();
        accountName = findViewById(R.id.account_name);
        billSelectLayout = findViewById(R.id.bill_to_sub_contract);
        addMoreLayout = findViewById(R.id.addmore);
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs),
                Context.MODE_PRIVATE);
        // The server base URL and user id come from the base class's preferences. The pickers read
        // the token from sharedPrefs, opened just above, at the moment they are clicked.
        baseUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");

        detailsLayout = findViewById(R.id.details_linear);
        noRecordsView = findViewById(R.id.no_records_available);
        saveButton = findViewById(R.id.save);
        cancelButton = findViewById(R.id.cancel);
        siteBalance = findViewById(R.id.sitebalance);
        totalSaveView = findViewById(R.id.totalSaveButton);
        quantityOut = findViewById(R.id.quantityout);
        companyBalance = findViewById(R.id.companybalance);
        clearGroupView = findViewById(R.id.clear_group);
        unitsSpinner = findViewById(R.id.units);
        itemGroupOut = findViewById(R.id.item_group_out);
        itemGroupIn = findViewById(R.id.item_group_in);
        itemNameOut = findViewById(R.id.item_name_out);
        itemNameIn = findViewById(R.id.item_name_in);
        quantityCounter = findViewById(R.id.rec_qty);
        contractRadioGroup = findViewById(R.id.radio);
        rateInput = findViewById(R.id.rate_amt);
        Disposable disposable = RxTextView.textChanges(rateInput).debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                    }
                });
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(disposable);

        // The Yes/No choice is stored under "material_on_contract_1", separate from the seeded
        // "material_on_contract" default. Choosing No also disables the bill selector, so a bill
        // can only be picked while Yes is selected.
        contractRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.yes:
                        try {
                            jsonObject.put("material_on_contract_1", "Y");
                            billSelectLayout.setEnabled(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.no:
                        try {
                            jsonObject.put("material_on_contract_1", "N");
                            billSelectLayout.setEnabled(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        unitNames = new ArrayList<>();
        amountDetails = findViewById(R.id.amountdetails);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values are written only after validation passes. Quantity is stored as a number,
                // so getDouble can read it back. Rate is stored as the raw text, and getDouble
                // parses it. Example: quantity 2.5 and rate "40" give total 100.0. If the rate
                // text is not numeric, for example empty, getDouble throws, the exception is
                // logged, and the result is returned without "total".
                if (validateFields()) {
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    try {
                        jsonObject.put("material_wo_id", "0");
                        jsonObject.put("qty_used", quantityCounter.getQty());
                        jsonObject.put("mtrl_rate", rateInput.getText().toString());
                        jsonObject.put("total", jsonObject.getDouble("qty_used") * jsonObject.getDouble("mtrl_rate"));
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("jsonObject", jsonObject.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

        // The counter reports unit choices here. The unit id replaces the "0" default under
        // "munit_id2", and the unit's name is stored alongside it.
        quantityCounter.setEventListeners(new CounterView.EventListener() {
            @Override
            public void onUnitChanges(String name, String id) {
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }
                try {
                    jsonObject.put("txtunitname", name);
                    jsonObject.put("munit_id2", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onQuantityChanges(double value) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Shows the name passed in by the caller until an item is picked. Picking an item, and
        // then the item-info response, both overwrite it.
        accountName.setText(getIntent().getStringExtra("item_name"));
        itemGroupIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shared list picker. It receives the API URL, the POST params, and the
                // JSON keys for id and label. The result extras read in onActivityResult use the
                // same keys given here as id_key and id_name.
                Intent intent = new Intent(AddMoreMaterialActualItemsActivity.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", baseUrl + "/app/api.php?s=app_fill_item_group");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Item Group");
                startActivityForResult(intent, ITEM_GROUP);
            }
        });

        billSelectLayout.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(AddMoreMaterialActualItemsActivity.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", sharedPrefs.getString("token", ""));
                // The bill list uses "wo_id" and "detail" as its keys, so the SERVICE_NAME result
                // is read back from those extras rather than "id" and "name".
                intent.putExtra("api", baseUrl + "/app/api.php?s=get_subcontract_list");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "wo_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "detail");
                intent.putExtra("title", "Select Bill");
                startActivityForResult(intent, SERVICE_NAME);
            }
        });
        itemNameIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getStringExtra can leave group_id null or empty if the group picker returned no
                // id. TextUtils.isEmpty covers both cases, so the request always carries a value.
                if (TextUtils.isEmpty(group_id))
                    group_id = "0";
                Intent intent = new Intent(AddMoreMaterialActualItemsActivity.this, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("item_group_ids", group_id);
                params.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", baseUrl + "/app/api.php?s=app_fill_item");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "id");
                intent.putExtra("id_name", "name");
                intent.putExtra("ismulti", false);
                intent.putExtra("title", "Select Item");
                startActivityForResult(intent, ITEM_NAME);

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

    public boolean validateFields() {
        // The single "|" evaluates all three checks. An item counts as missing if its text is
        // empty or its id is "0" or empty. Quantity is checked only after an item is present, so
        // the user sees one message at a time.
        if (TextUtils.isEmpty(itemNameIn.getText().toString()) | itemId.equalsIgnoreCase("0") | TextUtils.isEmpty(itemId)) {
            Snackbar.make(findViewById(android.R.id.content), "Please select an item", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (quantityCounter.getQty() == 0.0) {
            Snackbar.make(findViewById(android.R.id.content), "Please Enter  Quantity", Snackbar.LENGTH_SHORT).show();
            return false;

        }

        // A rate of "0" or an empty rate does not block saving. It only sets "unit_rate" to "0" in
        // the record, and then validation succeeds.
        if (String.valueOf(rateInput.getText()).equalsIgnoreCase("0") | TextUtils.isEmpty(String.valueOf(rateInput.getText()))) {
            try {
                jsonObject.put("unit_rate", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Fetches details for the current itemId. The progress dialog stays up until a callback runs
     * or onStop dismisses it. Every response path, including a JSON parse failure, calls
     * cancelProgressDialog.
     */
    private void getJsonData() {
        itemInfoPending = true;
        showProgressDialog(getString(R.string.wait_loading_data));
        String loginUrl = baseUrl + "/app/api.php?s=app_fill_item_info";
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, loginUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        itemInfoPending = false;
                        try {
                            cancelProgressDialog();
                            // This local name hides the record field, which is why the
                            // item_group_name write below goes through
                            // AddMoreMaterialActualItemsActivity.this.
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            if (res_code.equals("1"))  //success
                            {


                                JSONArray data = jsonObject.getJSONArray("data");
                                // Only the first element of "data" is used. An empty array makes
                                // getJSONObject throw, and that exception is handled by the catch
                                // below.
                                JSONObject jsonObject2 = data.getJSONObject(0);

                                accountName.setText(jsonObject2.getString("item_name"));

                                rateInput.setText(jsonObject2.getString("rate"));


                                String unitNameSelected = "";

                                AddMoreMaterialActualItemsActivity.this.jsonObject.put("item_group_name", jsonObject2.getString("item_group_name"));

                                unitArray = jsonObject2.getJSONArray("units");

                                if (unitArray != null && unitArray.length() > 0) {
                                    // Every unit name is appended to unitNames. unitNameSelected
                                    // takes the name of the unit whose id matches the item's
                                    // munit_id, and if several match, the last one wins. If none
                                    // match, it stays empty and the balances show no unit suffix.
                                    for (int i = 0; i < unitArray.length(); i++) {
                                        if (jsonObject2.getString("munit_id").equalsIgnoreCase(unitArray.getJSONObject(i).getString("munit_id"))) {
                                            unitNameSelected = unitArray.getJSONObject(i).getString("munit_name");
                                        }
                                        unitNames.add(unitArray.getJSONObject(i).getString("munit_name"));

                                    }


                                } else {

                                    // With no unit list, the item's own munit_id is kept in unitId
                                    // instead.
                                    if (jsonObject2.has("munit_id")) {
                                        unitId = jsonObject2.getString("munit_id");
                                    }

                                }
                                // A stock value that is a JSON null or the text "null" is shown as
                                // "0". Example: stock_site null with matching unit name "Bag"
                                // gives "<qty label>. 0 Bag".
                                siteBalance.setText(getString(R.string.qty) + ". " + GeneralUtility.removeTrailingZeros(jsonObject2.getString("stock_site").equalsIgnoreCase("null") | jsonObject2.isNull("stock_site") ? "0" : jsonObject2.getString("stock_site")) + " " + unitNameSelected);
                                companyBalance.setText(getString(R.string.qty) + ". " + GeneralUtility.removeTrailingZeros(jsonObject2.getString("company_stock").equalsIgnoreCase("null") | jsonObject2.isNull("company_stock") ? "0" : jsonObject2.getString("company_stock")) + " " + unitNameSelected);

                                setUnitSpinner(unitArray);

                            } else if (res_code.equals("0"))  //failed
                            {
                                Toast.makeText(AddMoreMaterialActualItemsActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3"))  //invalid token
                            {
                                Toast.makeText(AddMoreMaterialActualItemsActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);
                                Intent intent1 = new Intent(AddMoreMaterialActualItemsActivity.this, EnterCpin.class);
                                startActivity(intent1);
                            }
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            cancelProgressDialog();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                itemInfoPending = false;
                cancelProgressDialog();
                // The snackbar's retry action calls getJsonData again, which sets the pending flag
                // anew and reuses the current itemId.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
            }
        })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                // The token is read fresh for each request and also stored in the token field.
                params.put("token", token = getSharedPreferences().getString("token", ""));
                params.put("item_id", itemId);
                return GeneralUtility.filterParams(params);
            }
        };


        stringRequest.setTag(logTag);
        // The request has a 30000 ms timeout, one retry and a backoff multiplier of 1.0, so the
        // retry also waits 30000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * The server's unit list goes to the quantity counter, which then reports unit choices through
     * onUnitChanges.
     */
    private void setUnitSpinner(JSONArray unitArray) {

        quantityCounter.setUnits(unitArray);

    }


    @Override
    protected void onStop() {
        super.onStop();


        // Cancelling by tag stops this screen's pending requests from delivering callbacks after
        // it stops. The dialog is dismissed by hand because no callback will do it.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);
        }
        if (itemInfoPending) {
            cancelProgressDialog();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {

                    // Changing the group clears the chosen item and sets itemId back to "0", and
                    // it hides the details. This forces a new item pick that matches the new group
                    // before save can pass.
                    case ITEM_GROUP:
                        itemGroupOut.setError(null);
                        itemGroupOut.setErrorEnabled(false);
                        detailsLayout.setVisibility(View.GONE);
                        noRecordsView.setVisibility(View.VISIBLE);
                        itemNameIn.setText("");
                        itemId = "0";
                        group_id = data.getStringExtra("id");
                        itemGroupIn.setText(data.getStringExtra("name"));

                        if (jsonObject == null)
                            jsonObject = new JSONObject();

                        try {
                            jsonObject.put("item_group_id", group_id);
                            jsonObject.put("item_group_name", data.getStringExtra("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    // Picking an item shows the details panel, records the item in the result, and
                    // starts the item-info request that fills in the rate, units and balances.
                    case ITEM_NAME:
                        detailsLayout.setVisibility(View.VISIBLE);
                        noRecordsView.setVisibility(View.GONE);
                        itemNameIn.setText(data.getStringExtra("name"));
                        accountName.setText(data.getStringExtra("name"));
                        itemNameOut.setError(null);
                        itemNameOut.setErrorEnabled(false);
                        itemId = data.getStringExtra("id");

                        if (jsonObject == null)
                            jsonObject = new JSONObject();


                        try {
                            jsonObject.put("item_id", itemId);
                            jsonObject.put("item_name", data.getStringExtra("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        getJsonData();
                        break;

                    // The chosen bill's wo_id goes into the record. The title shows the bill's
                    // "detail" text.
                    case SERVICE_NAME:
                        billSelectLayout.setTitle(data.getStringExtra("detail"));
                        try {
                            jsonObject.put("wo_id", data.getStringExtra("wo_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;


                }
            }
        }

    }

    /**
     * Every touch event passed to this listener is reported as consumed, so the event is not
     * handled any further.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
