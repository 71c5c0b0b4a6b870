/*
 * Lets the user build one job-sheet line (an item with quantity, unit and rate, plus an optional
 * service group, service name and mechanic) and returns it to the calling screen as a JSON string.
 * onCreate seeds a shared JSONObject with default keys and wires each picker to CommonSelectedList
 * through startActivityForResult. onActivityResult then writes the chosen ids into that object.
 * Picking an item triggers getJsonData, which posts to the item-info endpoint and fills the rate,
 * units and stock balances. Save validates the form, completes the object and finishes with
 * RESULT_OK. onStop cancels tagged requests, and onResume resends an item load that was cut off.
 */
package com.melrarix.concorderp.activities;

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
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CounterView;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoreItemJobSheetEntry extends CommonBaseActivity implements View.OnTouchListener {

    /**
     * Request codes that onActivityResult uses to tell which picker returned; they only need to
     * differ from one another.
     */
    private static final int SELECTED_REJECTION_REASON = 400;
    private final int ITEM_GROUP = 100;
    private final int MECH = 300;
    private final int SERVICE_GROUP = 500;
    private final int SERVICE_NAME = 600;
    private final int ITEM_NAME = 200;
    private ConcordEdittext itemGroupIn;
    private TextInputLayout itemGroupOut;
    private ConcordEdittext itemNameIn;
    private TextInputLayout itemNameOut;
    private ConcordEdittext tax_gst_in;
    private TextInputLayout tax_gst_out;
    private ConcordEdittext rejection_remark;
    TextView itemNameLabel;
    TextView siteBalance;
    TextView noRecordsText;
    MaterialRippleLayout saveButton;
    LinearLayout detailsLayout;
    ConcordEdittext rateAmount;
    CounterView recQty;
    TextInputLayout quantityOut;
    TextView totalLabel;
    Handler handler;
    JSONArray units;
    SharedPreferences   sharedPrefs;
    AppCompatSpinner unitSpinner;
    MaterialRippleLayout cancelButton;
    ArrayList<String> unitNames;
    /**
     * The row being built: onCreate seeds its keys, listeners and picker results overwrite them,
     * and Save serialises it as the result.
     */
    private JSONObject jsonObject;
    String baseUrl;
    String userId;
    String token;
    TextView companyBalance;
    TextView clearGroup;
    CounterView recWeight;
    /**
     * "0" means no item is chosen; validateFields rejects it, and choosing or clearing a group
     * resets it to "0".
     */
    String itemId = "0";
    ConcordEdittext amountDetails;
    String editStatus = "";
    String errorMessage;
    SelectItemClickLayout   serviceGroup;
    SelectItemClickLayout   serviceName;
    SelectItemClickLayout   mechanic;
    String  unitCode = "";
    String   unitId = "";
    CustomLayoutForTouch addMore;
    String rejectionId =  "0";
    /**
     * "0" means no group is chosen; it is sent unchanged as item_group_ids when the item list is
     * opened.
     */
    private String group_id = "0";
    /**
     * Tags Volley requests so onStop can cancel them, and labels errors passed to
     * sendJsonErrorToServer.
     */
    String tag = this.getClass().getSimpleName();
    double totalTax = 0, totalNet = 0;
    private double total_after_discount;
    private double total_taxable;
    private double item_amount_net = 0;
    private double dis_amount = 0;
    RadioGroup    typeRadio;
    String valueKey="value";
    /**
     * itemInfoLoading is true while an item-info request is pending; onStop turns a pending load
     * into reloadItemInfo, so onResume sends it again.
     */
    boolean itemInfoLoading = false;
    boolean reloadItemInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_multiple_jobsheet_item);
        // The field has no initializer, so on first creation this builds the object before the
        // defaults are written.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        // Defaults make every key exist even if a picker is never used; for example, leaving the
        // mechanic unset returns txtmechanicid "0", and an untouched quantity stays "0".
        try {
            jsonObject.put("cmbitem_group_id", "0");
            jsonObject.put("item_id", "0");
            jsonObject.put("item_name", "");
            jsonObject.put("cmbservicegroupitem", "0");
            jsonObject.put("cmbserviceid", "0");
            jsonObject.put("txtqty", "0");
            jsonObject.put("txtunit", "0");
            jsonObject.put("txtrate", "0");
            jsonObject.put("txtvalue", "0");
            jsonObject.put("txtmechanicid", "0");
            jsonObject.put("remark", "0");
        } catch (JSONException e) {
            sendJsonErrorToServer(tag, jsonObject.toString(), e.toString());
            e.printStackTrace();
        }
        handler = new Handler();
        itemNameLabel = findViewById(R.id.account_name);
        addMore = findViewById(R.id.addmore);
        // main_url and user_id come from the inherited getSharedPreferences() and are read once
        // here, while the pickers read the token from sharedPrefs each time they are clicked.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        baseUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        detailsLayout = findViewById(R.id.details_linear);
        noRecordsText = findViewById(R.id.no_records_available);
        saveButton = findViewById(R.id.save);
        cancelButton = findViewById(R.id.cancel);
        siteBalance = findViewById(R.id.sitebalance);
        totalLabel = findViewById(R.id.totalSaveButton);
        quantityOut = findViewById(R.id.quantityout);
        companyBalance = findViewById(R.id.companybalance);
        clearGroup = findViewById(R.id.clear_group);
        unitSpinner = findViewById(R.id.units);
        itemGroupOut=findViewById(R.id.item_group_out);
        itemGroupIn = findViewById(R.id.item_group_in);
        tax_gst_in = findViewById(R.id.tax_gst_in);
        itemNameOut = findViewById(R.id.item_name_out);
        tax_gst_out = findViewById(R.id.tax_gst_out);
        itemNameIn = findViewById(R.id.item_name_in);
        rejection_remark = findViewById(R.id.rejection_remark);
        recQty = findViewById(R.id.rec_qty);
        recWeight=findViewById(R.id.rec_weight);
        typeRadio = findViewById(R.id.radio);
        serviceGroup = findViewById(R.id.service_group);
        serviceName = findViewById(R.id.service_name);
        mechanic = findViewById(R.id.mechanic);
        rateAmount = findViewById(R.id.rate_amt);
        // Choosing Other hides the service pickers and resets both service ids to "0", so an
        // earlier service pick is not returned; choosing Service only shows them again, and the
        // ids stay "0" until picked anew.
        typeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.other:
                        serviceGroup.setVisibility(View.GONE);
                        serviceName.setVisibility(View.GONE);
                        try {
                            jsonObject.put("cmbservicegroupitem", "0");
                            jsonObject.put("cmbserviceid", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.service:
                        serviceGroup.setVisibility(View.VISIBLE);
                        serviceName.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // The counter reports quantity and unit changes, which are stored as strings; Save later
        // parses txtqty back with getDouble to compute txtvalue.
        recQty.setEventListeners(new CounterView.EventListener() {
            @Override
            public void onQuantityChanges(double quantity) {
                try {
                    jsonObject.put("txtqty", String.valueOf(quantity));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUnitChanges(String unitName, String unitKey) {
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }
                try {
                    jsonObject.put("txtunit", unitKey);
                    jsonObject.put("txtunitname",unitName);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Clearing acts only when a group is set. It resets both the group and the item to "0", so
        // validateFields will demand a new item, then hides the details and shows the no-records
        // text.
        clearGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!group_id.equalsIgnoreCase("0")) {
                    itemGroupOut.setError(null);
                    itemGroupOut.setErrorEnabled(false);
                    detailsLayout.setVisibility(View.GONE);
                    noRecordsText.setVisibility(View.VISIBLE);
                    itemNameIn.setText("");
                    group_id = itemId = "0";
                    itemGroupIn.setText("");
                }
            }
        });
        unitNames = new ArrayList<>();
        amountDetails = findViewById(R.id.amountdetails);
        // An editStatus of "N" blocks saving and shows errorMessage; otherwise validateFields must
        // pass before the row is completed and returned. For example, rate text "12.5" with
        // quantity 3.0 stores txtrate "12.5" and txtvalue from round(37.5, 4).
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editStatus.equalsIgnoreCase("N")) {
                    Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_SHORT).show();
                } else if (validateFields()) {
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    try {
                        jsonObject.put("cmbitem_group_id", group_id);
                        jsonObject.put("item_id", itemId);
                        jsonObject.put("item_name", itemNameLabel.getText().toString());
                        jsonObject.put("txtrate", String.valueOf(rateAmount.getText()));
                        // getDouble parses the strings stored earlier; empty rate text cannot be
                        // parsed, so the catch runs and txtvalue keeps its previous value, while
                        // the result is still returned below.
                        jsonObject.put("txtvalue", round(jsonObject.getDouble("txtrate") * jsonObject.getDouble("txtqty"), 4));
                        jsonObject.put("remark", "0");
                    } catch (JSONException e) {
                        sendJsonErrorToServer(tag, jsonObject.toString(), e.toString());
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    // The caller gets the whole row as one JSON string under the "jsonObject"
                    // extra.
                    intent.putExtra("jsonObject", jsonObject.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The label first shows the item_name passed in by the caller; it is replaced when a
        // picked item's name or its loaded info arrives.
        itemNameLabel.setText(getIntent().getStringExtra("item_name"));


        // Each picker opens CommonSelectedList with the endpoint, the POST params, the JSON keys
        // for id and display name, single selection and a title; onActivityResult reads the chosen
        // row back under those same id and name keys.
        itemGroupIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddMoreItemJobSheetEntry.this, CommonSelectedList.class);
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("user_id", userId);
                parameters.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", baseUrl + "/app/api.php?s=app_fill_item_group");
                intent.putExtra("params", (HashMap<String, String>) parameters);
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
                Intent intent = new Intent(AddMoreItemJobSheetEntry.this, CommonSelectedList.class);
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("user_id", userId);
                parameters.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", baseUrl + "/app/api.php?s=get_service_group");
                intent.putExtra("params", (HashMap<String, String>) parameters);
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
                Intent intent = new Intent(AddMoreItemJobSheetEntry.this, CommonSelectedList.class);
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("user_id", userId);
                parameters.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", baseUrl + "/app/api.php?s=get_service_name");
                intent.putExtra("params", (HashMap<String, String>) parameters);
                intent.putExtra("id_key", "service_item_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "service_item");
                intent.putExtra("title", "Select Service Item");
                startActivityForResult(intent, SERVICE_NAME);
            }
        });

        // Unlike the other pickers, this one takes the user id, token and base URL from inherited
        // getters and adds flag=MECH to the driver endpoint's query.
        mechanic.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(AddMoreItemJobSheetEntry.this, CommonSelectedList.class);
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("user_id", getUser_id());
                parameters.put("token", getToken());
                intent.putExtra("api", getMain_url() + "/app/api.php?s=get_driver&flag=MECH");
                intent.putExtra("params", (HashMap<String, String>) parameters);
                intent.putExtra("id_key", "employee_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "employee_name");
                intent.putExtra("title", "Select Mechanic");
                startActivityForResult(intent, MECH);
            }
        });


        // An empty group_id is normalised to "0" before it is sent as item_group_ids.
        itemNameIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(TextUtils.isEmpty(group_id)) {
                    group_id="0";
                }
                Intent intent = new Intent(AddMoreItemJobSheetEntry.this, CommonSelectedList.class);
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("user_id", userId);
                parameters.put("item_group_ids", group_id);
                parameters.put("token", sharedPrefs.getString("token", ""));
                intent.putExtra("api", baseUrl + "/app/api.php?s=app_fill_item");
                intent.putExtra("params", (HashMap<String, String>) parameters);
                intent.putExtra("id_key", "id");
                intent.putExtra("id_name", "name");
                intent.putExtra("ismulti", false);
                intent.putExtra("title", "Select Item");

                startActivityForResult(intent, ITEM_NAME);

            }
        });
    }



    /**
     * reloadItemInfo is set only by onStop when an item-info load was cut off, so returning to the
     * screen repeats that load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (reloadItemInfo) {
            getJsonData();
        }
    }
    /**
     * Returns false with a Snackbar at the first failing check: no item name text or an itemId of
     * "0" or empty, then a zero quantity. Rate is not required; an empty or "0" rate only stores
     * unit_rate "0" and still passes. The single | operators evaluate every operand.
     */
    public boolean validateFields() {

        if (TextUtils.isEmpty(itemNameIn.getText().toString())|(itemId).equalsIgnoreCase("0")|TextUtils.isEmpty(itemId)){
            Snackbar.make(findViewById(android.R.id.content), "Please select an item", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (recQty.getQty()==0) {
            Snackbar.make(findViewById(android.R.id.content), "Please Enter Received Quantity", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if ((String.valueOf(rateAmount.getText())).equalsIgnoreCase("0")|TextUtils.isEmpty(String.valueOf(rateAmount.getText()))) {
            try {
                jsonObject.put("unit_rate", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
    /**
     * Loads the details of itemId from app_fill_item_info into the form. The flags are set before
     * sending so that onStop can detect a load in flight.
     */
    private void getJsonData() {
        showProgressDialog(getString(R.string.wait_loading_data));
        itemInfoLoading = true;
        reloadItemInfo = false;
        String url = baseUrl + "/app/api.php?s=app_fill_item_info";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        itemInfoLoading = false;
                        try {
                            cancelProgressDialog();
                            // This local object holds the response and hides the field, so the row
                            // below is reached as AddMoreItemJobSheetEntry.this.jsonObject.
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            // res_code "1" fills the form and "0" shows the server message. "3"
                            // also broadcasts ACTION_SESSION_EXPIRED and opens EnterCpin, and any
                            // other code changes nothing on screen.
                            if (res_code.equals("1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Only the first row of data is used.
                                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                String unit = "";
                                itemNameLabel.setText(jsonObject1.getString("item_name"));
                                rateAmount.setText(jsonObject1.getString("rate"));
                                AddMoreItemJobSheetEntry.this.jsonObject.put("item_group_name", jsonObject1.getString("item_group_name"));
                                units = jsonObject1.getJSONArray("units");
                                // Every unit name is appended to unitNames, and the unit whose
                                // munit_id matches the item's gives the label for the balances; if
                                // several match, the last one wins. getJSONArray throws when the
                                // key is missing, so the else branch runs only for an empty array,
                                // and it stores the item's munit_id in unitId.
                                if (units != null && units.length() > 0) {
                                    for (int i = 0; i < units.length(); i++) {
                                        if (jsonObject1.getString("munit_id").equalsIgnoreCase(units.getJSONObject(i).getString("munit_id"))) {
                                            unit = units.getJSONObject(i).getString("munit_name");
                                        }
                                        unitNames.add(units.getJSONObject(i).getString("munit_name"));
                                    }
                                } else if (jsonObject1.has("munit_id")) {
                                    unitId = jsonObject1.getString("munit_id");
                                }

                                // A stock value that is JSON null or the text "null" shows as 0.
                                // Each line is the qty string, ". ", the value after
                                // removeTrailingZeros, a space and the unit label, which stays
                                // empty when no unit matched.
                                siteBalance.setText(getString(R.string.qty) + ". " + GeneralUtility.removeTrailingZeros(jsonObject1.getString("stock_site").equalsIgnoreCase("null")|jsonObject1.isNull("stock_site") ? "0" : jsonObject1.getString("stock_site")) + " " + unit);
                                companyBalance.setText(getString(R.string.qty) + ". " + GeneralUtility.removeTrailingZeros(jsonObject1.getString("company_stock").equalsIgnoreCase("null")|jsonObject1.isNull("company_stock") ? "0" : jsonObject1.getString("company_stock")) + " " + unit);
                                // Hands the units to the quantity counter, whose unit choices then
                                // reach the row through onUnitChanges.
                                setUnitSpinner(units);
                            } else if (res_code.equals("0")) {
                                Toast.makeText(AddMoreItemJobSheetEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(AddMoreItemJobSheetEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);
                                intent = new Intent(AddMoreItemJobSheetEntry.this, EnterCpin.class);
                                startActivity(intent);
                            }

                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            cancelProgressDialog();
                            Toast.makeText(AddMoreItemJobSheetEntry.this, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                itemInfoLoading = false;
                cancelProgressDialog();
                // The Snackbar's retry action calls getJsonData again, which sets the flags and
                // reopens the progress dialog.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                parameters.put("token", token);
                parameters.put("item_id", itemId);
                return GeneralUtility.filterParams(parameters);
            }
        };
        stringRequest.setTag(tag);
        // Uses a 30-second timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * The units go to the CounterView, not to unitSpinner.
     */
    private void setUnitSpinner(JSONArray units1) {
        recQty.setUnits(units1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag keeps responses from reaching this screen's views after it stops,
        // since Volley does not deliver cancelled requests. An item-details load still running
        // is sent again in onResume.
        if (itemInfoLoading) {
            itemInfoLoading = false;
            reloadItemInfo = true;
            cancelProgressDialog();
        }
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one with no data is ignored, and earlier choices stay as they
        // were.
        if (resultCode == RESULT_OK) {
            if (data != null) {
            // Choosing a group clears the item and hides the details, so validateFields demands an
            // item again. The id is stored as item_group_id here, while Save writes
            // cmbitem_group_id from group_id.
            if (requestCode == ITEM_GROUP) {
                    itemGroupOut.setError(null);
                    itemGroupOut.setErrorEnabled(false);
                    detailsLayout.setVisibility(View.GONE);
                    itemNameIn.setText("");
                    itemId="0";
                    group_id = data.getStringExtra("id");
                    itemGroupIn.setText(data.getStringExtra("name"));
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    try {
                    jsonObject.put("item_group_id", group_id);
                    jsonObject.put("item_group_name",data.getStringExtra("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == ITEM_NAME) {
                    // A picked item shows the details, sets itemId, records it as itemid and then
                    // loads its info, which overwrites the label, rate, units and balances.
                    detailsLayout.setVisibility(View.VISIBLE);
                    noRecordsText.setVisibility(View.GONE);
                    itemNameIn.setText(data.getStringExtra("name"));
                    itemNameLabel.setText(data.getStringExtra("name"));
                    itemNameOut.setError(null);
                    itemNameOut.setErrorEnabled(false);
                    itemId = data.getStringExtra("id");
                if (this.jsonObject == null) {
                    this.jsonObject = new JSONObject();
                }
                try {
                    jsonObject.put("itemid", itemId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                    getJsonData();
        }else if(requestCode==SELECTED_REJECTION_REASON){
                    // Applied only when the row object exists: the chosen value is stored as
                    // reject_type and shown in rejection_remark.
                    String value = data.getStringExtra("name");
                    if (jsonObject != null) {
                        try {
                            jsonObject.put("reject_type", value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        rejection_remark.setText(value);
                    }

                } else if (requestCode == SERVICE_GROUP) {
                    // Service and mechanic picks update the picker's title and store the id under
                    // the same key that onCreate seeded with "0".
                    serviceGroup.setTitle(data.getStringExtra("service_item_group"));
                    try {
                        jsonObject.put("cmbservicegroupitem", data.getStringExtra("service_item_group_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == SERVICE_NAME) {
                    serviceName.setTitle(data.getStringExtra("service_item"));
                    try {
                        jsonObject.put("cmbserviceid", data.getStringExtra("service_item_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == MECH) {
                    mechanic.setTitle(data.getStringExtra("employee_name"));
                    try {
                        jsonObject.put("txtmechanicid", data.getStringExtra("employee_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Consumes every touch event
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
