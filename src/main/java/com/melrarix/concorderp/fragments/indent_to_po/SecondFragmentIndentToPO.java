/*
 * Collects the header of a purchase order for the indent-to-PO flow and writes each value into the
 * JSONObject returned by the hosting IndentToPoEntry's getGrninfo(). onContentReady reads session
 * values from the arguments and shared preferences, binds the views, seeds defaults such as
 * today's dates, "5" day counts and "0" placeholders, and attaches listeners. Vendor, site and
 * location fields open CommonSelectedList through startActivityForResult. onActivityResult writes
 * the chosen ids and names into the order and, for delivery site and location picks, starts a
 * Volley POST (getJsonData or getLocationData) whose reply fills the address fields and their JSON
 * keys.
 */
package com.melrarix.concorderp.fragments.indent_to_po;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.IndentToPoEntry;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CounterViewWithoutSpinner;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only works inside an IndentToPoEntry: onContentReady casts getActivity() to that class to get
 * the order JSON and both date formats, so any other host activity throws ClassCastException.
 */
public class SecondFragmentIndentToPO extends BaseCommonFragment {

    /*widgets*/
    ConcordCalenderview poDateCalendar;
    /**
     * Range-enabled picker for the order's validity period, opened by tapping mainLayout; its
     * handler fills fromDateText, toDateText and the validfrom/validto keys.
     */
    ConcordCalenderview validityCalendar;

    /**
     * Shows the start of the validity range as dd/MM/yyyy; toDateText shows the end.
     */
    TextView fromDateText;
    TextView toDateText;

    /**
     * Root layout of the step; a tap anywhere on it that no child consumes opens validityCalendar.
     */
    LinearLayout mainLayout;

    private TextInputLayout dateOut;
    private ConcordEdittext dateIn;

    private TextInputLayout vendorOut;
    private ConcordEdittext vendorIn;

    private ConcordEdittext billing_site_in;

    private ConcordEdittext delivery_site_in;

    /**
     * Opens the delivery location picker; location_1_in to location_3_in show the address lines
     * that getLocationData returns for the chosen location.
     */
    private ConcordEdittext delivery_site_location;
    private ConcordEdittext location_1_in;
    private ConcordEdittext location_2_in;
    private ConcordEdittext location_3_in;

    /**
     * Filled by getJsonData with the three address lines of the current or chosen delivery site.
     */
    private ConcordEdittext address_1_in;
    private ConcordEdittext address_2_in;
    private ConcordEdittext address_3_in;

    /**
     * Free-text fields mirrored into poData by TextWatchers, with blank input stored as "0".
     */
    private ConcordEdittext guarantee;
    private ConcordEdittext reference;

    /**
     * Bound in onContentReady; the order JSON starts with "5" for delivery and payment days and
     * their alert keys.
     */
    CounterViewWithoutSpinner deliveryDaysCounter, paymentDaysCounter;

    Handler handler;

    /*Parameter data*/
    JSONObject poData;

    /**
     * Session values sent as user_id and token with every picker launch and every POST here.
     */
    String userId;
    String token;
    /**
     * Server root that every API path here is appended to.
     */
    String baseUrl;
    /**
     * Read from shared preferences with "0" when missing; companyId goes into the site list URL,
     * and siteId and siteName drive the initial site display and address lookup.
     */
    String companyId;
    String siteId;
    String siteName;


    /**
     * Taken from the activity; the PO date picker stores with serverDateFormat and displays with
     * uiDateFormat.
     */
    SimpleDateFormat serverDateFormat;
    SimpleDateFormat uiDateFormat;

    /**
     * Fixed year-month-day pattern used for the seeded po_date and for both validity dates;
     * dayMonthYearFormat is only for the validity text views.
     */
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    protected int getLayoutId() {
        // Layout resource supplying every view looked up in onContentReady.
        return R.layout.indent_to_po_third_step;
    }

    /**
     * Request codes telling onActivityResult which of the four pickers returned; they must stay
     * distinct or results would land in the wrong fields.
     */
    private final int BILLING = 300;
    private final int DELIVERY = 200;
    private final int LOCATION = 400;
    private final int VENDOR = 500;

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {

        // Requires arguments carrying user_id, token and main_url; with no arguments bundle is
        // null and the next getString call throws.
        final Bundle bundle = getArguments();
        // Fetched before anything else because the date handler, the default seeding and every
        // listener below write into this object.
        poData = ((IndentToPoEntry) getActivity()).getGrninfo();

        userId = bundle.getString("user_id");
        token = bundle.getString("token");
        baseUrl = bundle.getString("main_url");
        companyId = getSharedPreferences().getString("lastcompanyid", "0");
        siteId = getSharedPreferences().getString("lastsiteid", "0");
        siteName = getSharedPreferences().getString("site_name", "0");

        dateIn = view.findViewById(R.id.date_in);
        billing_site_in = view.findViewById(R.id.billing_site_in);
        delivery_site_in = view.findViewById(R.id.delivery_site_in);
        delivery_site_location = view.findViewById(R.id.delivery_site_location);
        location_1_in = view.findViewById(R.id.location_1_in);
        location_2_in = view.findViewById(R.id.location_2_in);
        location_3_in = view.findViewById(R.id.location_3_in);
        address_1_in = view.findViewById(R.id.address_1_in);
        address_2_in = view.findViewById(R.id.address_2_in);
        address_3_in = view.findViewById(R.id.address_3_in);

        deliveryDaysCounter = view.findViewById(R.id.delivery_days);
        paymentDaysCounter = view.findViewById(R.id.payment_days);
        reference = view.findViewById(R.id.reference);
        guarantee = view.findViewById(R.id.guarantee);

        // Must be set before the PO date handler can fire; the same two values are fetched again
        // further down.
        serverDateFormat = ((IndentToPoEntry) getActivity()).getServer_date_format();
        uiDateFormat = ((IndentToPoEntry) getActivity()).getUi_date_format();

        dateOut = view.findViewById(R.id.date_out);
        dateIn = view.findViewById(R.id.date_in);

        poDateCalendar = new ConcordCalenderview(mContext);
        validityCalendar = new ConcordCalenderview(mContext);

        fromDateText = view.findViewById(R.id.fromDateText);
        toDateText = view.findViewById(R.id.toDateText);

        mainLayout = view.findViewById(R.id.main);

        // The PO date cannot be later than today, and only a single day can be picked.
        poDateCalendar.setmaxDate(new Date());
        poDateCalendar.setRange_allowed(false);
        validityCalendar.setRange_allowed(true);

        poDateCalendar.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDayLongPress(Date date) {

            }

            @Override
            public void onRangeSelected(Date startDate, Date endDate) {

            }

            // Stores the picked day in server format and shows it in UI format; if poData is null
            // the pick is ignored and the field keeps its old text.
            @Override
            public void onDaySelected(Date date) {


                if (poData != null) {
                    try {
                        poData.put("po_date", serverDateFormat.format(date));
                        dateIn.setText(uiDateFormat.format(date));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // Seeds every key a later step may read, so the order is complete even when the user
        // changes nothing; this block has no null check, so poData must be non-null here.
        try {
            Date date = Calendar.getInstance().getTime();

            dateIn.setText(uiDateFormat.format(date));
            // The first po_date uses the fixed yyyy-MM-dd pattern, and a later calendar pick
            // replaces it in serverDateFormat.
            poData.put("po_date", isoDateFormat.format(date));

            poData.put("delivery_days", "5");
            poData.put("delivery_days_alert", "5");

            poData.put("payment_days", "5");
            poData.put("payment_days_alert", "5");

            // Validity starts as a one-day range on today until the user picks a range.
            poData.put("validfrom_date", isoDateFormat.format(date));
            poData.put("validto_date", isoDateFormat.format(date));

            // Placeholders that a LOCATION pick and the getLocationData reply overwrite.
            poData.put("delivary_location_id", "0");
            poData.put("delivary_location", "0");

            poData.put("delivery_location_address_1", "0");
            poData.put("delivery_location_address_2", "0");
            poData.put("delivery_location_address_3", "0");



        } catch (JSONException e) {
            e.printStackTrace();
        }


        mainLayout.setOnClickListener(v -> {
            validityCalendar.show();
        });


        validityCalendar.setEventHandler(new ConcordCalenderview.EventHandler() {
            @Override
            public void onDayLongPress(Date date) {

            }

            @Override
            public void onDaySelected(Date date) {


            }

            // Writes both ends of the picked range to the text views and the order; a start of the
            // 5th and end of the 9th of one month appear as 05/MM/yyyy and 09/MM/yyyy and are
            // stored as yyyy-MM-05 and yyyy-MM-09.
            @Override
            public void onRangeSelected(Date startDate, Date endDate) {

                try {

                    fromDateText.setText(dayMonthYearFormat.format(startDate));
                    toDateText.setText(dayMonthYearFormat.format(endDate));

                    poData.put("validfrom_date", isoDateFormat.format(startDate));
                    poData.put("validto_date", isoDateFormat.format(endDate));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        vendorOut = view.findViewById(R.id.vendor_out);
        vendorIn = view.findViewById(R.id.vendor_in);

        serverDateFormat = ((IndentToPoEntry) getActivity()).getServer_date_format();
        uiDateFormat = ((IndentToPoEntry) getActivity()).getUi_date_format();

        // Tapping the date field opens the single-day PO calendar.
        dateIn.setOnClickListener(view2 -> {
            poDateCalendar.show();
        });

        // CommonSelectedList gets the list API, the POST params and the JSON keys for id and
        // label; the VENDOR case reads back the extras "account_id" and "account_name", so id_key
        // and id_name must match those names.
        vendorIn.setOnClickListener(view1 -> {
            final Intent myIntent = new Intent(mContext, CommonSelectedList.class);
            final HashMap<String, String> comSelectedListField = new HashMap<String, String>();

            comSelectedListField.put("user_id", userId);
            comSelectedListField.put("token", token);

            myIntent.putExtra("api", baseUrl + "/app/api.php?s=spt_get_acc_by_site");
            myIntent.putExtra("params", comSelectedListField);
            myIntent.putExtra("id_key", "account_id");
            myIntent.putExtra("ismulti", false);
            myIntent.putExtra("id_name", "account_name");
            myIntent.putExtra("title", "Select Vendor/Customer");
            startActivityForResult(myIntent, VENDOR);
        });

        handler = new Handler();

        // Same site list as the billing picker; only the request code differs, and that code
        // decides which JSON keys the result fills.
        delivery_site_in.setOnClickListener(view1 -> {
            final Intent myIntent = new Intent(mContext, CommonSelectedList.class);
            final HashMap<String, String> comSelectedListField = new HashMap<String, String>();

            comSelectedListField.put("user_id", userId);
            comSelectedListField.put("token", token);

            myIntent.putExtra("api", baseUrl + "/app/api.php?s=app_fill_site&company_id=" + companyId);
            myIntent.putExtra("params", comSelectedListField);
            myIntent.putExtra("id_key", "id");
            myIntent.putExtra("ismulti", false);
            myIntent.putExtra("id_name", "name");
            myIntent.putExtra("title", "Select Site");
            startActivityForResult(myIntent, DELIVERY);
        });


        billing_site_in.setOnClickListener(view1 -> {
            final Intent myIntent = new Intent(mContext, CommonSelectedList.class);
            final HashMap<String, String> comSelectedListField = new HashMap<String, String>();

            comSelectedListField.put("user_id", userId);
            comSelectedListField.put("token", token);

            myIntent.putExtra("api", baseUrl + "/app/api.php?s=app_fill_site&company_id=" + companyId);
            myIntent.putExtra("params", comSelectedListField);
            myIntent.putExtra("id_key", "id");
            myIntent.putExtra("ismulti", false);
            myIntent.putExtra("id_name", "name");
            myIntent.putExtra("title", "Select Site");
            startActivityForResult(myIntent, BILLING);
        });

        // Result extras are read by the keys "location_id" and "location_name" in the LOCATION
        // case, matching id_key and id_name here.
        delivery_site_location.setOnClickListener(view1 -> {
            final Intent myIntent = new Intent(mContext, CommonSelectedList.class);
            final HashMap<String, String> comSelectedListField = new HashMap<String, String>();

            comSelectedListField.put("user_id", userId);
            comSelectedListField.put("token", token);

            myIntent.putExtra("api", baseUrl + "/app/api.php?s=get_delivery_location");
            myIntent.putExtra("params", comSelectedListField);
            myIntent.putExtra("id_key", "location_id");
            myIntent.putExtra("ismulti", false);
            myIntent.putExtra("id_name", "location_name");
            myIntent.putExtra("title", "Select Delivery Location");
            startActivityForResult(myIntent, LOCATION);
        });


        // Both site fields start with the current site's name, and its address is fetched at once;
        // site_id_regd and site_id_billing are only written once the user picks a site.
        billing_site_in.setText(siteName);
        delivery_site_in.setText(siteName);
        getJsonData(siteId);
        // Writes the text after each edit: "" or "null" in any case, such as "NULL", stores "0",
        // while "12" stores "12"; the key is absent until the first edit.
        guarantee.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if(!editable.toString().equalsIgnoreCase("null") && !TextUtils.isEmpty(editable.toString())){
                        poData.put("guarantee", editable.toString());
                    }else{
                        poData.put("guarantee", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Same rule as the guarantee watcher, stored under "reference".
        reference.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if(!editable.toString().equalsIgnoreCase("null") && !TextUtils.isEmpty(editable.toString())){
                        poData.put("reference", editable.toString());
                    }else{
                        poData.put("reference", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * POSTs user_id, token and site_id; on res_code "1" copies the first record's three address
     * lines into address_1_in to address_3_in and txt_site_address_1 to txt_site_address_3. Code
     * "0" only shows res_msg, "3" also signals session expiry, and any other code is ignored.
     */
    public void getJsonData(String siteId) {

        showProgressDialog();
        String sUrl = baseUrl + "/app/api.php?s=get_address_from_site";
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, sUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                // Dismissed before parsing, so a malformed reply still clears the dialog.
                cancelProgressDialog();
                System.out.println("response" + "   " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    final String res_code = jsonObject.getString("res_code");
                    final String res_msg = jsonObject.getString("res_msg");
                    if (res_code.equals("1")) {

                        // When "records" is not an array nothing is filled; when it is an empty
                        // array, getJSONObject(0) throws and the catch below shows the error
                        // together with the raw response.
                        if (jsonObject.get("records") instanceof JSONArray) {
                            JSONArray jsonArray = jsonObject.getJSONArray("records");

                            address_1_in.setText(jsonArray.getJSONObject(0).getString("address_1"));
                            address_2_in.setText(jsonArray.getJSONObject(0).getString("address_2"));
                            address_3_in.setText(jsonArray.getJSONObject(0).getString("address_3"));

                            poData.put("txt_site_address_1", jsonArray.getJSONObject(0).getString("address_1"));
                            poData.put("txt_site_address_2", jsonArray.getJSONObject(0).getString("address_2"));
                            poData.put("txt_site_address_3", jsonArray.getJSONObject(0).getString("address_3"));
                        }

                    } else if (res_code.equals("0")) {
                        Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                        // On an expired session, broadcasts ACTION_SESSION_EXPIRED and opens
                        // EnterCpin so the user can re-enter the PIN.
                        Intent i = new Intent("ACTION_SESSION_EXPIRED");
                        mContext.sendBroadcast(i);
                        Intent intent = new Intent(mContext, EnterCpin.class);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    cancelProgressDialog();
                    Toast.makeText(mContext, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures and timeouts are only logged; the fields keep their previous
                // addresses.
                System.out.println("Error  " + error.toString());
                cancelProgressDialog();
            }
        }) {

            // Volley form-encodes this map as the POST body; site_id comes from the method
            // parameter, not the field, so a delivery site pick sends the chosen id.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", token);
                params.put("site_id", siteId);
                return params;
            }
        };

        sr.setTag("ContentValues");
        // 30 000 ms timeout with one retry; with multiplier 1.0 the retry's timeout doubles to 60
        // 000 ms, so a dead server takes about 90 s to reach onErrorResponse.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(sr);

    }

    /**
     * Same request and response handling as getJsonData, but sends location_id and fills
     * location_1_in to location_3_in and delivery_location_address_1 to
     * delivery_location_address_3, replacing the seeded "0" values.
     */
    public void getLocationData(String locationId) {

        showProgressDialog();
        String sUrl = baseUrl + "/app/api.php?s=get_location_add";
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, sUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                cancelProgressDialog();
                System.out.println("response" + "   " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    final String res_code = jsonObject.getString("res_code");
                    final String res_msg = jsonObject.getString("res_msg");
                    if (res_code.equals("1")) {

                        if (jsonObject.get("records") instanceof JSONArray) {
                            JSONArray jsonArray = jsonObject.getJSONArray("records");

                            location_1_in.setText(jsonArray.getJSONObject(0).getString("address_1"));
                            location_2_in.setText(jsonArray.getJSONObject(0).getString("address_2"));
                            location_3_in.setText(jsonArray.getJSONObject(0).getString("address_3"));

                            poData.put("delivery_location_address_1", jsonArray.getJSONObject(0).getString("address_1"));
                            poData.put("delivery_location_address_2", jsonArray.getJSONObject(0).getString("address_2"));
                            poData.put("delivery_location_address_3", jsonArray.getJSONObject(0).getString("address_3"));
                        }

                    } else if (res_code.equals("0")) {
                        Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent("ACTION_SESSION_EXPIRED");
                        mContext.sendBroadcast(i);
                        Intent intent = new Intent(mContext, EnterCpin.class);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    cancelProgressDialog();
                    Toast.makeText(mContext, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.println("Error  " + error.toString());
                cancelProgressDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("token", token);
                params.put("location_id", locationId);
                return params;
            }
        };

        sr.setTag("ContentValues");
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(sr);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a null result Intent leaves every field and key unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (data != null) {

                switch (requestCode) {

                    case VENDOR:
                        try {
                            // Stores both the vendor id and name; the text field shows only the
                            // name.
                            vendorIn.setText(data.getStringExtra("account_name"));
                            poData.put("vendor_id", data.getStringExtra("account_id"));
                            poData.put("vendor_name", data.getStringExtra("account_name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    // A billing site pick updates only the display and site_id_regd; no address
                    // lookup runs.
                    case BILLING:

                        try {
                            billing_site_in.setText(data.getStringExtra("name"));
                            poData.put("site_id_regd", data.getStringExtra("id"));
                            System.out.println("Billing->" + data.getStringExtra("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    // Starts an async address fetch for the chosen site, whose reply later
                    // overwrites txt_site_address_*, then stores the id under site_id_billing and
                    // the name under delivary_location.
                    case DELIVERY:
                        try {
                            delivery_site_in.setText(data.getStringExtra("name"));
                            getJsonData(data.getStringExtra("id"));
                            poData.put("site_id_billing", data.getStringExtra("id"));
                            poData.put("delivary_location", data.getStringExtra("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    // Also writes delivary_location, so whichever of the delivery site and
                    // location picks comes last decides that key.
                    case LOCATION:
                        try {
                            delivery_site_location.setText(data.getStringExtra("location_name"));
                            getLocationData(data.getStringExtra("location_id"));
                            poData.put("delivary_location_id", data.getStringExtra("location_id"));
                            poData.put("delivary_location", data.getStringExtra("location_name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;


                }

            }
        }
    }


    public void goForward() {

    }
}
