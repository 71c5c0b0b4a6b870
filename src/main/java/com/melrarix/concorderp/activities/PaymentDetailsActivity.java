/*
 * Shows one payment requisition, whose header values come from the launching intent's extras, and
 * lets an admin or an allowed user approve, hold or reject it. onCreate fills the header views and
 * calls getJsonData, which posts the requisition id and turns the reply into PaymentDetailsBean
 * rows, picks shownRow and pay_req_dt_id, then calls setPopup to fill balances, approvers and
 * remarks. A decision moves from the radio group (hold first asks for a date in onDaySelected) to
 * selectEmployee, then onActivityResult stores employee_ids. Approve then opens the pay-mode sheet
 * in approvePayReq, while hold and reject go straight to confirmpayreq. The fields selectedAction,
 * holdDate, employee_ids, pay_mode and pay_req_dt_id must be set along that path before
 * confirmpayreq reads them.
 */
package com.melrarix.concorderp.activities;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.koonat.easyfont.EditText;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.DownloadDocumentsListviewAdapter;
import com.melrarix.concorderp.adapters.recycleradapterdemo;
import com.melrarix.concorderp.beans.OneDayActivityLogItem;
import com.melrarix.concorderp.beans.PaymentDetailsBean;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.events.PaymentDetailsDoneClickedEvent;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;
import com.transitionseverywhere.TransitionManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter and calendar callbacks so that a hold chosen from either source opens the
 * same calendar and then continues through onDaySelected.
 */
public class PaymentDetailsActivity extends CommonBaseActivity implements View.OnTouchListener, recycleradapterdemo.EventListener,
        ConcordCalenderview.EventHandler {
    /**
     * Request code for the employee picker started in selectEmployee, and the value that
     * onActivityResult checks before it acts on a result.
     */
    final int requestCode = 100;
    MaterialRippleLayout cancelButton;
    TextView approvedByTwoDateView;
    TextView approvedByOneDateView;
    TextView toolbarTextView;
    TextView onHoldText;
    TextView approvedByTwoView;
    TextView approvedByOneView;
    TextView rejectedText;
    TextView paymodeView;
    TextView paidAmountView;
    TextView approvedText;
    TextView approvedAmountView;
    TextView priorityView;
    TextView reqAmountView;
    TextView dateView;
    TextView pendingTextView;
    TextView siteNameView;
    TextView empNameView;
    TextView companyBalanceView;
    TextView siteBalanceView;
    ArrayList<PaymentDetailsBean> paymentDetails;
    View listViewDemoView;
    EditText reqAmountInput;
    RadioGroup actionGroup;
    String createdBy;
    String holdDate;
    /**
     * Row index passed to onApprovalStatusChanged.
     */
    int approvalIndex = -1;
    private int notification_id = 100;
    /**
     * Sent as pay_req_id by getJsonData, so it selects which requisition's rows the server
     * returns.
     */
    public String payreqid;
    public String priority;
    public String finalPend_at_level;
    public String reqno;

    private TextView title;
    private TextView created_by;
    private String employee_ids;
    /**
     * Tags every Volley request made here so that onStop can cancel them all at once with
     * cancelAll(tag).
     */
    String tag = getClass().getSimpleName();
    public String main_url;
    public String user_id;
    public String token;
    /**
     * From the user_allow extra; onCreate treats any value other than "0" as permission to act on
     * the requisition.
     */
    public String user_allow;

    /**
     * Static, so every instance shares it; getJsonData replaces it with an empty array, and
     * acceptData reads it.
     */
    public static JSONArray jsonArray;
    public static final int progress_bar_type = 0;
    private ProgressDialog pDialog;
    /**
     * Intent action set on the new screen that acceptData starts.
     */
    public static String action = "ACTION_PAY_REQ";
    private SimpleDateFormat sdf;
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetDialog payModeDialog;
    private ListView listView;
    private DownloadDocumentsListviewAdapter bottomListAdapter;
    ConcordEdittext adminRemarkInput;
    /**
     * Starts as the status extra and is then replaced by "approve", "hold" or "reject" from the
     * radio group; getStatusCode and onActivityResult both switch on this exact lower-case text.
     */
    String selectedAction = "";
    String placeholder = "";
    ConcordEdittext remarkInput;
    /**
     * Empty until a radio button in the pay-mode sheet is checked; approve is refused while it
     * stays empty.
     */
    private String pay_mode = "";
    /**
     * Detail row id of shownRow, copied in getJsonData and sent inside detail_records by
     * confirmpayreq.
     */
    private String pay_req_dt_id;
    /**
     * Row whose approvers, balances and remarks setPopup shows; chosen in getJsonData's loop.
     */
    private PaymentDetailsBean shownRow;
    /**
     * Remark typed in the pay-mode sheet, stored when confirm or done is tapped and sent for
     * approve and reject.
     */
    private String remark_text = "";

    /*
    * This field store document file name(if present)
    * */
    private TextView documents;
    /**
     * File names taken from the first row's filename2 links; stays null while no document has been
     * seen.
     */
    private ArrayList<String> documentNames;
    ConcordEdittext hodRemarkInput;
    TextInputLayout adminRemarkLayout;
    TextInputLayout hodRemarkLayout;
    TextInputLayout remarkLayout;
    LinearLayout container;
    RelativeLayout mainLayout;
    ConcordCalenderview calendarView;
    InputMethodManager inputMethodManager;
    View topShadow;
    private AlertDialog alertDialog;
    /**
     * Header values read from the launching intent's extras; each is null when its extra is
     * missing.
     */
    public String reqamt;
    public String date;
    public String apprAmount;
    public String paidamt;
    public String paymode;
    public String empname;
    public String sitename;
    public String status;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        // getJsonData and confirmpayreq send this broadcast when the server answers res_code 3, so
        // this receiver closes the screen together with any other screen listening for the same
        // action.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // Single-day calendar used for the hold date; range selection is off, so only
        // onDaySelected is expected to continue the flow.
        calendarView = new ConcordCalenderview(this);
        calendarView.setEventHandler(this);
        calendarView.setRange_allowed(false);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, filter);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        actionGroup = (RadioGroup) findViewById(R.id.radioGroup);
        topShadow = findViewById(R.id.top_shadow);
        documents = (TextView) findViewById(R.id.documents);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getIntent() != null && getIntent().getExtras() != null) {
            sitename = getIntent().getExtras().getString("sitename");
            empname = getIntent().getExtras().getString("empname");
            reqamt = getIntent().getExtras().getString("reqamt");
            date = getIntent().getExtras().getString("date");
            apprAmount = getIntent().getExtras().getString("apprAmount");
            paidamt = getIntent().getExtras().getString("paidamt");
            paymode = getIntent().getExtras().getString("paymode");
            priority = getIntent().getExtras().getString("priority");
            reqno = getIntent().getExtras().getString("reqno");
            createdBy = getIntent().getExtras().getString("created_by");
            payreqid = getIntent().getExtras().getString("patReqId");
            finalPend_at_level = getIntent().getExtras().getString("pend_at_level");
            status = getIntent().getExtras().getString("status");
            // Seeding selectedAction with the status means that, until a radio button is checked,
            // neither getStatusCode nor onActivityResult matches it.
            selectedAction = status;
            user_allow = getIntent().getExtras().getString("user_allow");
            /*
            * Show the approve/hold/reject actions to admins or allowed users while the request is pending or on hold*/
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
            String status = this.status;
            // Calls toLowerCase on status and equalsIgnoreCase on user_allow, so both extras must
            // be present whenever extras exist. A status such as "Pending" or "On Hold" matches
            // after lower-casing.
            if (status.toLowerCase().contains("pending") | status.toLowerCase().contains("hold")) {
                boolean isDocAtReqLevel = !user_allow.equalsIgnoreCase("0");

                String user_type = sharedPreferences.getString("user_type", "");
                // Either condition is enough to show the actions; for example user_type "Super
                // Admin" matches because the check is a lower-case substring test.
                if (user_type.toLowerCase().contains("admin") | isDocAtReqLevel) {
                    TransitionManager.beginDelayedTransition(mainLayout);
                    actionGroup.setVisibility(View.VISIBLE);
                    topShadow.setVisibility(View.VISIBLE);
                }
            }
        }

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.empName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each case sets selectedAction before anything else, because onActivityResult later
        // decides what to do from that field. Hold opens the calendar first, and onDaySelected
        // calls selectEmployee once a date is picked.
        actionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.approve:
                        selectedAction = "approve";
                        selectEmployee();
                        break;
                    case R.id.hold:
                        selectedAction = "hold";
                        calendarView.show();
                        break;
                    case R.id.reject:
                        selectedAction = "reject";
                        selectEmployee();
                        break;
                }
            }
        });
        remarkInput = (ConcordEdittext) findViewById(R.id.remark_in);
        reqAmountView = (TextView) findViewById(R.id.req_amount);
        hodRemarkInput = (ConcordEdittext) findViewById(R.id.hod_remark_in);
        adminRemarkInput = (ConcordEdittext) findViewById(R.id.admin_remark_in);
        adminRemarkLayout = (TextInputLayout) findViewById(R.id.admin_remark_out);
        hodRemarkLayout = (TextInputLayout) findViewById(R.id.hod_remark_out);
        remarkLayout = (TextInputLayout) findViewById(R.id.remark_out);
        approvedByOneView = (TextView) findViewById(R.id.approvedbyone);
        approvedByTwoView = (TextView) findViewById(R.id.approvedbytwo);
        approvedByOneDateView = (TextView) findViewById(R.id.approvedbyonedate);
        approvedByTwoDateView = (TextView) findViewById(R.id.approvedbytwodate);
        siteNameView = (TextView) findViewById(R.id.siteName);
        siteBalanceView = (TextView) findViewById(R.id.site_balance);
        companyBalanceView = (TextView) findViewById(R.id.company_balance);
        created_by = (TextView) findViewById(R.id.created_by);
        empNameView = (TextView) findViewById(R.id.empName);
        reqAmountInput = (EditText) findViewById(R.id.reqAmount);
        // Tapping the focused amount field selects its whole text, so typing replaces the amount
        // rather than adding to it.
        reqAmountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reqAmountInput.hasFocus()) {
                    reqAmountInput.selectAll();
                }
            }
        });
        // Opens CashAccountActivity for the account, passing the site_id and acc_id extras from
        // the launching intent.
        empNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentDetailsActivity.this, CashAccountActivity.class);
                intent.putExtra("title", String.valueOf(empNameView.getText()));
                intent.putExtra("site_ids", getIntent().getExtras().getString("site_id"));
                intent.putExtra("acc_id", getIntent().getExtras().getString("acc_id"));
                startActivity(intent);
            }
        });
        reqAmountInput.clearFocus();
        dateView = (TextView) findViewById(R.id.date);
        approvedAmountView = (TextView) findViewById(R.id.approvedamount);
        paidAmountView = (TextView) findViewById(R.id.paidamount);
        paymodeView = (TextView) findViewById(R.id.paymode);
        priorityView = (TextView) findViewById(R.id.priority);
        pendingTextView = (TextView) findViewById(R.id.pendingtext);
        approvedText = (TextView) findViewById(R.id.approvedtext);
        rejectedText = (TextView) findViewById(R.id.rejectedtext);
        toolbarTextView = (TextView) findViewById(R.id.toolbarText);
        cancelButton = (MaterialRippleLayout) findViewById(R.id.cancel);
        onHoldText = (TextView) findViewById(R.id.onholdtext);
        // Grey label followed by the employee name in dark text, rendered as HTML by Html.fromHtml
        // below.
        String createdby = "<font color=#888888>" + getString(R.string.by) + " </font> <font color=#444444>" + empname + "</font>";

        listViewDemoView = LayoutInflater.from(this).inflate(R.layout.listviewdemo, null, false);

        siteNameView.setText(getString(R.string.site_ac) + sitename);
        empNameView.setText(Html.fromHtml(createdby));
        created_by.setText(Html.fromHtml(createdBy));
        // Pattern "0" keeps no decimals and rounds, so a reqamt of "1500.75" is shown and
        // pre-filled as "1501"; parseDouble throws if reqamt is not numeric.
        DecimalFormat format = new DecimalFormat("0");
        if (reqamt != null) {

            String value = format.format(Double.parseDouble(reqamt));
            reqAmountInput.setText(value);
            reqAmountInput.setSelection(String.valueOf(reqAmountInput.getText()).length());
            reqAmountView.setText(String.format("%s%s", getString(R.string.rs_), value));
            reqAmountView.setPaintFlags(reqAmountView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            reqAmountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drops only the first character of the shown text, which removes a prefix of
                    // one character, and clears the input when the text has two characters or
                    // fewer. The cursor is then placed after the last character.
                    reqAmountInput.setText(reqAmountView.getText().length() > 2 ? reqAmountView.getText().
                            toString().substring(1) : "");
                    reqAmountInput.setSelection(String.valueOf(reqAmountInput.getText()).length());
                }
            });
        }
        empNameView.setPaintFlags(empNameView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        approvedAmountView.setText(GeneralUtility.removeZeroesDecimal(apprAmount));
        paidAmountView.setText(GeneralUtility.removeZeroesDecimal(paidamt));
        paymodeView.setText(paymode);
        toolbarTextView.setText(getString(R.string.req_no) + reqno);
        if (priority != null) {
            // Only "1" shows Yes and any other value shows No; a null priority leaves the view as
            // the layout set it.
            if (priority.equals("1")) {
                priorityView.setText(R.string.Yes);
            } else {
                priorityView.setText(R.string.No);
            }
        }

        // These must be read before getJsonData, because its URL uses main_url and its getParams
        // reads token and user_id when the request is sent.
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        if (container != null) {
            container.removeAllViews();
        }
        // Loads the detail rows; the outcome reaches the views only through the response listener
        // and setPopup.
        getJsonData();


        if (alertDialog != null)
            alertDialog.dismiss();
    }

    /**
     * Opens CommonSelectedList for a multi-select of employees from the spt_get_advice_by API. The
     * picked ids come back as employee_id in onActivityResult under requestCode 100. The token is
     * re-read from preferences here, and the token field is updated to match.
     */
    private void selectEmployee() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id != null ? user_id : "");
        params.put("token", token = getSharedPreferences().getString("token", ""));
        Intent intent = new Intent(this, CommonSelectedList.class);
        intent.putExtra("api", main_url + "/app/api.php?s=spt_get_advice_by");
        intent.putExtra("params", params);
        intent.putExtra("id_key", "employee_id");
        intent.putExtra("ismulti", true);
        intent.putExtra("id_name", "employee_name");
        intent.putExtra("title", "Select Employee");
        startActivityForResult(intent, requestCode);
    }


    /**
     * Posts pay_req_id with the session values to pay_req_d. On res_code 1 it sets up the
     * documents link from the first row, builds one bean per row, picks shownRow and then calls
     * setPopup. Res_code 0 shows the server message, and 3 ends the session. Every response or
     * error path cancels the progress dialog shown at the start.
     */
    public void getJsonData() {
        showProgressDialog("");
        // Clears the shared static array and the row list before each load so that rows from a
        // previous call are not kept.
        jsonArray = new JSONArray();
        paymentDetails = new ArrayList<>();
        String url = main_url + "/app/api.php?s=pay_req_d";
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        String res_cod;
                        try {
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            res_cod = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            switch (res_cod) {
                                case "1":
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    // Only the first row's filename2 array decides the documents
                                    // link. getJSONArray throws when the key is missing, and that
                                    // lands in the JSONException handler below.
                                    JSONObject object1 = array.getJSONObject(0);

                                    /*
                                    * Now at this moment we have to check whether this payment requisition has documents attached or not*/
                                    JSONArray arrayFileName = object1.getJSONArray("filename2");
                                    if (arrayFileName.length() == 0) {
                                        documents.setVisibility(View.GONE);
                                    } else if (arrayFileName.length() > 0) {
                                        // The link is made visible only when no names were stored
                                        // before, that is on the first load that finds documents.
                                        if (documentNames == null) {
                                            documents.setVisibility(View.VISIBLE);
                                        }
                                        documentNames = new ArrayList<>();
                                        for (int i = 0; i < arrayFileName.length(); i++) {

                                            /*
                                            * Now arrayFileName contains links we need to extract the file name*/
                                            Uri uri = Uri.parse(arrayFileName.getString(i));
                                            String fileName = uri.getLastPathSegment();
                                            documentNames.add(fileName);
                                        }
                                        // The listener reads the documentNames field when tapped,
                                        // so it shows the names from the latest parse.
                                        documents.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                /*
                                                * Now show them to the BottomSheet*/
                                                showBottomList(documentNames);
                                            }
                                        });
                                    }

                                    // Re-reads the same data array for the full pass over every
                                    // row.
                                    array = jsonObject.getJSONArray("data");
                                    // The screen shows and acts on the first row still pending or
                                    // on hold (row 0 when none is).
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        PaymentDetailsBean bean = new PaymentDetailsBean();
                                        bean.setAccount_name(object.getString("account_name"));
                                        bean.setReq_amt(object.getString("req_amt"));
                                        bean.setApp_status(object.getString("app_status"));
                                        // A missing key shows as 0 in the HTML balance label.
                                        bean.setClsbalcr("<font color=#888888>Cl Bal Cr:: </font> <font color=#000000>" + (object.has("dr") ? object.getString("dr") : "0") + "</font>");
                                        bean.setClsbaldr("<font color=#888888>Cl Bal Dr:: </font> <font color=#000000>" + (object.has("cr") ? object.getString("cr") : "0") + "</font>");
                                        bean.setPdfurl(object.getString("PDF"));
                                        bean.setRemarks(object.getString("remarks").trim());
                                        // remark1 and remark2 each hold a JSON text that is parsed
                                        // again to read its own remarks field; an absent or null
                                        // key gives an empty remark, and setPopup then keeps the
                                        // remark field hidden.
                                        bean.setHod_remark(object.has("remark1") && !object.isNull("remark1") ?
                                                new JSONObject(object.getString("remark1")).getString("remarks") : "");
                                        bean.setAdmin_remark(object.has("remark2") && !object.isNull("remark2") ?
                                                new JSONObject(object.getString("remark2")).getString("remarks") : "");
                                        bean.setApp_amt(object.getString("app_amt"));
                                        bean.setPay_req_dt_id(object.getString("pay_req_dt_id"));
                                        bean.setVoucherno(object.getString("voucherno"));
                                        bean.setAct_paid_paid(object.getString("act_paid_paid"));
                                        // Without an approver name, the pending-by-HOD or
                                        // pending-by-admin text is shown instead.
                                        bean.setApprovedbyone(object.has("approve_by1") && !object.isNull("approve_by1") ?
                                                object.getString("approve_by1") : getString(R.string.pending_by_hod));
                                        bean.setApprovedbytwo(object.has("approve_by2") && !object.isNull("approve_by2") ?
                                                object.getString("approve_by2") : getString(R.string.pending_by_admin));
                                        bean.setApprovedonedate(object.has("approve_date1") && !object.isNull("approve_date1") ?
                                                object.getString("approve_date1") : "");
                                        bean.setApprovedtwodate(object.has("approve_date2") && !object.isNull("approve_date2") ?
                                                object.getString("approve_date2") : "");
                                        bean.setNarration(object.getString("remarks"));

                                        bean.setSite_balance(object.has("site_bal") ? object.getString("site_bal") : "0");
                                        bean.setCompany_balance(object.has("company_bal") ? object.getString("company_bal") : "0");

                                        /*
                                        * Here we need pay_req_dt_id for api url*/

                                        if (shownRow == null || !shownRow.getApp_status().matches("pending|hold") && bean.getApp_status().matches("pending|hold")) {
                                            shownRow = bean;
                                            pay_req_dt_id = object.getString("pay_req_dt_id");
                                        }
                                        paymentDetails.add(bean);
                                    }
                                    // Runs once after every row is parsed, when shownRow is final.
                                    setPopup();
                                    break;
                                case "0":
                                    Toast.makeText(PaymentDetailsActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                    break;
                                // The broadcast also reaches the receiver registered in onCreate,
                                // which finishes this screen, and EnterCpin is then started.
                                case "3":
                                    // either session is not set on the server or it has expired.
                                    Toast.makeText(PaymentDetailsActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                    sendBroadcast(intent);
                                    Intent intentSession = new Intent(PaymentDetailsActivity.this, EnterCpin.class);
                                    startActivity(intentSession);
                                    break;
                            }
                        } catch (JSONException e) {
                            cancelProgressDialog();
                            Crashlytics.logException(e);
                            Toast.makeText(PaymentDetailsActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GeneralUtility.showError(error, PaymentDetailsActivity.this);
                cancelProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("user_id", user_id == null ? "" : user_id);
                params.put("pay_req_id", payreqid);

                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(tag);
        // Waits 30 seconds, retries once, and keeps the same timeout on the retry because the
        // backoff multiplier is 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1));
        queue.add(stringRequest);
    }

    /**
     * Builds the bottom sheet and its adapter only on the first call and reuses them afterwards,
     * so the names passed on that first call are the ones listed. Tapping an item downloads that
     * file, and tapping the title closes the sheet.
     */
    private void showBottomList(final ArrayList<String> fileNames) {
        if (fileNames != null && fileNames.size() > 0) {
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_view);

                title = (TextView) bottomSheetDialog.findViewById(R.id.title);
                title.setText(getString(R.string.attached_documents));
                listView = (BottomSheetListView) bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                bottomListAdapter = new DownloadDocumentsListviewAdapter(this, fileNames);
                listView.setAdapter(bottomListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long pos) {
                        download_file(fileNames.get(i));
                    }
                });
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.cancel();
                    }
                });
            }
            bottomSheetDialog.show();
        } else {
            // A null or empty list shows a snackbar instead of the sheet.
            Snackbar.make(findViewById(android.R.id.content), R.string.no_document_attached, Snackbar.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch on a view that uses this listener.
        return true;
    }

    /**
     * Removes rows whose pay_req_dt_id occurs again later in the array, keeping the last copy. For
     * ids A, B, A: i=2 has no later rows, i=1 (B) has no match, and i=0 (A) matches index 2, so
     * index 0 is removed, leaving B, A. If a row's id can't be read, id1 stays null and
     * equals(null) never matches, so that row is kept. When rows remain, this screen is started
     * again with them as JSON.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void acceptData() {

        // The i < length test keeps the index in range after a removal shortens the array.
        for (int i = jsonArray.length() - 1; i < jsonArray.length() && i >= 0; i--) {
            String id1 = null;
            try {
                id1 = jsonArray.getJSONObject(i).getString("pay_req_dt_id");
            } catch (JSONException e) {
                sendJsonErrorToServer(tag, jsonArray.toString(), e.toString());
                e.printStackTrace();
            }
            for (int j = i + 1; j < jsonArray.length(); j++) {
                try {
                    if (jsonArray.getJSONObject(j).getString("pay_req_dt_id").equals(id1)) {
                        jsonArray.remove(i);
                        break;
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, jsonArray.toString(), e.toString());
                    e.printStackTrace();
                }
            }
        }
        if (jsonArray != null && jsonArray.length() != 0) {
            Intent intent = new Intent(PaymentDetailsActivity.this, PaymentDetailsActivity.class);
            intent.putExtra("jsonArray", jsonArray.toString());
            intent.setAction(action);
            startActivity(intent);
        }
    }

    /**
     * A sticky subscriber that runs on the main thread, so an event posted before registration is
     * still delivered when onStart registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onMessageEvent(PaymentDetailsDoneClickedEvent event) {
        // Acts only while an alert dialog exists and the screen is not finishing; the dialog is
        // cancelled before acceptData runs.
        if (alertDialog != null && !isFinishing()) {
            alertDialog.cancel();
            acceptData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber is registered twice, so this check lets onStart
        // run again after onStop without error.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        /*
        * Call this method to stop http calls when user goes out of this screen*/
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null)
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
    }

    /**
     * Fills the detail views from shownRow. shownRow is set whenever any row was parsed, because
     * the first row always satisfies its null check.
     */
    public void setPopup() {
        if (paymentDetails != null && paymentDetails.size() > 0) {
            final PaymentDetailsBean bean1 = shownRow;

            approvedByOneView.setText(bean1.getApprovedbyone());
            approvedByTwoView.setText(bean1.getApprovedbytwo());
            // Balances are shown unsigned with a side label: "0.00" stays as it is, "-250.00"
            // becomes "250.00 Dr" and "250.00" becomes "250.00 Cr". A missing balance, which
            // defaults to "0", is not equal to "0.00" and so shows as "0 Cr".
            siteBalanceView.setText(Html.fromHtml("<b>Site:</b> " + (bean1.getSite_balance().equalsIgnoreCase("0.00") ? "0.00" : bean1.getSite_balance().startsWith("-") ?
                    bean1.getSite_balance().substring(1) + " Dr" : bean1.getSite_balance() + " Cr")));
            companyBalanceView.setText(Html.fromHtml("<b>Company:</b> " + (bean1.getCompany_balance().equalsIgnoreCase("0.00") ? "0.00" : bean1.getCompany_balance().startsWith("-") ?
                    bean1.getCompany_balance().substring(1) + " Dr" : bean1.getCompany_balance() + " Cr")));

            // Converts server timestamps to day, month name and year. An empty date, as for an
            // approval not yet made, fails to parse, and since both lines share one try, a failure
            // on the first also skips the second.
            try {
                approvedByOneDateView.setText(getUi_date_format("dd MMM yyyy").format(getServer_date_format("yyyy-MM-dd HH:mm:ss").
                        parse(bean1.getApprovedonedate())));
                approvedByTwoDateView.setText(getUi_date_format("dd MMM yyyy").format(getServer_date_format("yyyy-MM-dd HH:mm:ss").parse(bean1.getApprovedtwodate())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each remark field is shown only when its text is non-empty, so remarks that are
            // absent stay hidden.
            if (!TextUtils.isEmpty(bean1.getRemarks())) {
                remarkLayout.setVisibility(View.VISIBLE);
                remarkInput.setText(bean1.getRemarks());
            }
            if (!TextUtils.isEmpty(bean1.getAdmin_remark())) {
                adminRemarkLayout.setVisibility(View.VISIBLE);
                adminRemarkInput.setText(bean1.getAdmin_remark());
            }
            if (!TextUtils.isEmpty(bean1.getHod_remark())) {
                hodRemarkLayout.setVisibility(View.VISIBLE);
                hodRemarkInput.setText(bean1.getHod_remark());
            }
        }
    }

    /**
     * Builds the horizontal download progress dialog only for progress_bar_type and returns null
     * for any other id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setMessage(getString(R.string.download_file_please_wait));
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Hands the file to the system DownloadManager, which shows a notification while the download
     * runs and after it completes; the download has a title but no explicit destination is set.
     */
    public void download_file(String file_name) {

        DownloadManager downloadmanager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        // A trailing comma is stripped, so "bill.pdf," becomes "bill.pdf".
        if (file_name.endsWith(",")) {
            file_name = file_name.substring(0, file_name.length() - 1);
        }
        // Uri.encode escapes characters such as spaces, so "my bill.pdf" is requested as
        // "my%20bill.pdf" under upload_vchrdoc.
        Uri uri = Uri.parse(main_url + "/upload_vchrdoc/" + Uri.encode(file_name));


        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(uri.getLastPathSegment());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadmanager.enqueue(request);

    }


    @Override
    public void onAttachmentClicked(int index) {

    }

    @Override
    public void onEnteredRemark(int index, String remark) {
        // no operation to be performed here
    }

    /**
     * Records which row changed; only a hold opens the calendar, which then continues through
     * onDaySelected.
     */
    @Override
    public void onApprovalStatusChanged(int index, int bulkActionId) {
        approvalIndex = index;
        if (bulkActionId == R.id.hold) {
            calendarView.show();
        }
    }

    @Override
    public void onSanctionQtyChanged(int index, String sanctionQty) {
    }

    /**
     * Closes the calendar, formats the date to millisecond precision as holdDate, and then asks
     * for employees. A hold therefore always has its date set before onActivityResult can reach
     * confirmpayreq.
     */
    @Override
    public void onDaySelected(Date date) {
        calendarView.hideDialog();
        // The formatter is built once and reused for later selections.
        if (sdf == null) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        }
        holdDate = sdf.format(date);
        selectEmployee();
    }

    @Override
    public void onDayLongPress(Date date) {

    }

    @Override
    public void onRangeSelected(Date startDate, Date endDate) {

    }

    /*
    * Open Select pay mode method*/
    private void approvePayReq() {
        // Does nothing until the employee picker has returned ids. The sheet is built only on the
        // first call and then shown again as it is; setCancelable(false) keeps it open unless the
        // delete icon, confirm or done closes it.
        if (employee_ids != null) {
            if (payModeDialog == null) {
                payModeDialog = new BottomSheetDialog(this);
                payModeDialog.setContentView(R.layout.select_payment_mode_bottomsheet);
                ImageView delete = (ImageView) payModeDialog.findViewById(R.id.imageView_delete);
                ImageView done = (ImageView) payModeDialog.findViewById(R.id.imageView_done);
                TextView sheetTitle = (TextView) payModeDialog.findViewById(R.id.title);
                final android.widget.EditText remark = (android.widget.EditText) payModeDialog.findViewById(R.id.remark);
                MaterialRippleLayout confirm = (MaterialRippleLayout) payModeDialog.findViewById(R.id.btn_confirm);

                RadioGroup payMode = (RadioGroup) payModeDialog.findViewById(R.id.radiogroup_payment_mode);
                payMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // Maps the checked button to the pay_mode text sent to the server.
                        switch (i) {
                            case R.id.cash:
                                pay_mode = "Cash";
                                break;
                            case R.id.rtgs:
                                pay_mode = "RTGS";
                                break;
                            case R.id.neft:
                                pay_mode = "NEFT";
                                break;
                            case R.id.cheque:
                                pay_mode = "Cheque";
                                break;
                            case R.id.credit:
                                pay_mode = "Credit";
                                break;
                        }
                    }
                });
                // Confirm and done behave the same: both store the remark, and for approve they go
                // on only once a pay mode is chosen.
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        remark_text = remark.getText().toString();
                        if (selectedAction.equalsIgnoreCase("approve")) {
                            if (pay_mode != null && !TextUtils.isEmpty(pay_mode)) {
                                payModeDialog.dismiss();
                                confirmpayreq();
                            } else {
                                Toast.makeText(PaymentDetailsActivity.this, "Please select Pay Mode to Continue", Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            confirmpayreq();
                        }
                    }
                });
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        remark_text = remark.getText().toString();
                        if (selectedAction.equalsIgnoreCase("approve")) {
                            if (pay_mode != null && !TextUtils.isEmpty(pay_mode)) {
                                payModeDialog.dismiss();
                                confirmpayreq();
                            } else {
                                Toast.makeText(PaymentDetailsActivity.this, "Please select Pay Mode to Continue", Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            confirmpayreq();
                        }

                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payModeDialog.dismiss();
                    }
                });
                payModeDialog.setCancelable(false);
            }
            payModeDialog.show();
        }
    }

    /**
     * Posts the decision to pay_req_pend_2_approve as detail_records, shaped as
     * {"record":[{pay_req_dt_id, status, app_amt, remark or hold_date}]}, together with
     * employee_ids and pay_mode. For example, an approve of 1501 sends status "1", app_amt "1501"
     * and the sheet's remark. On success it opens the approve/reject slip and finishes.
     */
    private void confirmpayreq() {
        String url = main_url + "/app/api.php?s=pay_req_pend_2_approve";
        /*
        * First make a JSONObject containing request parameters*/
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("pay_req_dt_id", pay_req_dt_id);
            object.put("status", getStatusCode(selectedAction));
            // The amount is sent exactly as typed in the amount field.
            object.put("app_amt", reqAmountInput.getText().toString());
            // Only approve and reject carry the remark; any other action sends holdDate instead.
            if (selectedAction.equalsIgnoreCase("approve") | selectedAction.equalsIgnoreCase("reject")) {
                /*
                * Approve and reject carry a remark, hold carries the hold date*/
                object.put("remark", remark_text);
            } else {
                object.put("hold_date", holdDate);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(object);
        /*
        * Now make another JSONObject with array values*/
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("record", array);
        } catch (JSONException e) {
            sendJsonErrorToServer(tag, jsonObject1.toString(), e.toString());
            e.printStackTrace();
        }
        final HashMap<String, String> params = new HashMap<>();
        // Re-reads the token from preferences at send time and updates the token field to match.
        params.put("token", token = getSharedPreferences().getString("token", ""));
        params.put("user_id", user_id != null ? user_id : "");
        params.put("employee_ids", employee_ids);
        params.put("pay_mode", pay_mode);
        params.put("detail_records", jsonObject1.toString()); // Now fill detail_records parameter

        showProgressDialog("");
        ConcordNetworkRequests stringRequest = new ConcordNetworkRequests(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        /*
                        * First cancel progressDialog*/
                        cancelProgressDialog();
                        // A reply that contains the mail warning text next to the done object is
                        // not plain JSON, so it is treated as success here before the JSON parse
                        // below is tried.
                        if (response != null && response.contains("Mail Sending Problem to")
                                && response.contains("{\t\"res_code\": 1,\t\"res_msg\": \"done\"}")) {
                            Toast.makeText(PaymentDetailsActivity.this, "Record updated successfully", Toast.LENGTH_SHORT).show();
                            try {
                                Intent intent = new Intent(PaymentDetailsActivity.this, PaymentRequisitionApproveRejectSlip.class);
                                intent.putExtra("pr_no", reqno);
                                intent.putExtra("site_name", sitename);
                                intent.putExtra("company_balance", String.valueOf(companyBalanceView.getText()));
                                intent.putExtra("site_balance", String.valueOf(siteBalanceView.getText()));
                                intent.putExtra("account_name", empname);
                                // The slip receives the single record that was just submitted, as
                                // JSON text.
                                intent.putExtra("account_details", String.valueOf(array.getJSONObject(0)));
                                startActivity(intent);
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String res_cod;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                res_cod = jsonObject.getString("res_code");
                                String res_msg = jsonObject.getString("res_msg");
                                switch (res_cod) {
                                    case "1":
                                        Toast.makeText(PaymentDetailsActivity.this, "Record updated successfully", Toast.LENGTH_SHORT).show();
                                        // On success a time-stamped line is also written to the
                                        // local activity log when the database is available.
                                        OfflineEntries appDatabase = OfflineEntries.getAppDatabase(PaymentDetailsActivity.this);
                                        String logString = "Approved payment Requisition number " + reqno;
                                        OneDayActivityLogItem item = new OneDayActivityLogItem(logString, getUi_date_format("hh:mm:ss a").format(new Date()));
                                        if (appDatabase != null) {
                                            appDatabase.logListDao().insertSingleItem(item);
                                        }
                                        Intent intent = new Intent(PaymentDetailsActivity.this, PaymentRequisitionApproveRejectSlip.class);
                                        intent.putExtra("pr_no", reqno);
                                        intent.putExtra("site_name", sitename);
                                        intent.putExtra("account_name", empname);
                                        intent.putExtra("company_balance", String.valueOf(companyBalanceView.getText()));
                                        intent.putExtra("site_balance", String.valueOf(siteBalanceView.getText()));
                                        intent.putExtra("account_details", String.valueOf(array.getJSONObject(0)));
                                        startActivity(intent);
                                        finish();
                                        break;
                                    case "0":
                                        Toast.makeText(PaymentDetailsActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                        break;
                                    // Unlike getJsonData's handling of res_code 3, this screen
                                    // also finishes itself after starting EnterCpin.
                                    case "3":
                                        // either session is not set on the server or it has expired.
                                        Toast.makeText(PaymentDetailsActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                        Intent intentSession = new Intent("ACTION_SESSION_EXPIRED");
                                        sendBroadcast(intentSession);
                                        Intent intent1 = new Intent(PaymentDetailsActivity.this, EnterCpin.class);
                                        startActivity(intent1);
                                        finish();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // Shows the network error with an action that does nothing, then reports the error
                // text to the server.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                sendErrorReportToServer("common", error.toString());
            }
        });
        stringRequest.setmParams(GeneralUtility.filterParams(params));
        stringRequest.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Maps an action to the server status code: approve gives "1", reject "2", hold "10", and any
     * other text, such as the seeded status, gives "".
     */
    private String getStatusCode(String action) {
        String code = "";
        switch (action) {
            case "approve":
                code = "1";
                break;
            case "reject":
                code = "2";
                break;
            case "hold":
                code = "10";
                break;
        }
        return code;
    }

    /**
     * Acts only on an OK result for requestCode 100 that carries data. The chosen ids replace
     * employee_ids, and the next step depends on selectedAction; any value other than the three
     * actions does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == this.requestCode && data != null) {
            employee_ids = data.getStringExtra("employee_id");
            switch (selectedAction) {
                case "approve":
                    approvePayReq();
                    break;
                case "hold":
                    confirmpayreq();
                    break;
                case "reject":
                    confirmpayreq();
                    break;
            }
        }
    }

}
