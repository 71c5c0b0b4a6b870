/*
 * Shows one running bill's detail screen, fetched by bill id from the server, and lets a permitted
 * user approve or reject it. onCreate wires the views and toggles. It also decides whether the
 * accept and reject buttons appear, using the intent's status and user_allow extras and the stored
 * user_type. onResume reads the bill extras, base URL and user id and then calls getJsonData, so
 * the bill is reloaded each time the screen comes back to the front. getJsonData fills the work
 * lines, approvers, dates, subtotals and tax rows from one POST response, and raBillApproval posts
 * the status chosen by the accept or reject button. Both requests treat res_code 3 as an expired
 * session and open EnterCpin.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunningBillsDetailActivity extends CommonBaseActivity implements View.OnTouchListener {
    TextView accountNameView, billNoView, referenceView, packageView, workNameView, amountView;
    TextView fullDetailView, taxTotalView, subTotalSelfView, subTotalSubView, netBillView;
    MaterialRippleLayout acceptButton, rejectButton;
    /**
     * Simple class name, used as the Volley tag on the load request so onStop can cancel it, and
     * as the source label passed to sendJsonErrorToServer.
     */
    String accountName, billNo, tag = this.getClass().getSimpleName();
    String billId, token, mainUrl, userId, taxName;
    public static JSONArray jsonArray;
    LinearLayout approvedByTwoContainer;
    LinearLayout approvedByOneContainer, buttonsLayout,expandDetail,workLayout,taxLayout;
    ArrayList<JSONObject> itemsList, otherItemsList;
    public static AlertDialog alertDialog;
    ScrollView scrollView;CustomLayoutForTouch customTouchLayout;
    TextView approvedDateOne, approvedDateTwo, approvedByTwo, approvedByOne;
    ToggleButton downArrow;ToggleButton downWork;
    /**
     * Running sum of the signed tax rows from data_below. It only changes while tax rows are being
     * added, so a reload that finds taxLayout already filled shows the same total instead of
     * doubling it.
     */
    double taxTotal = 0,taxAmount;
    SharedPreferences sharedPrefs;
    public static String action = "ACTION_PAY_REQ";
    /**
     * approvalStatus is set to "1" by accept and "0" by reject just before raBillApproval, which
     * sends it as the status parameter.
     */
    String status, userAllow, approvalStatus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_bills_detail);

        // Any broadcast of this action, including the one getJsonData sends on res_code 3, closes
        // this screen.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, filter);

        //All of the IDs
        accountNameView = (TextView) findViewById(R.id.account_name);
        billNoView = (TextView) findViewById(R.id.billno);
        referenceView = (TextView) findViewById(R.id.referenceno);
        packageView = (TextView) findViewById(R.id.packageno);
        workNameView = (TextView) findViewById(R.id.nameofwork);
        amountView = (TextView) findViewById(R.id.amount);
        fullDetailView = (TextView) findViewById(R.id.full_detail);
        taxTotalView = (TextView) findViewById(R.id.tax_total);
        subTotalSelfView = (TextView) findViewById(R.id.subtotalself);
        subTotalSubView = (TextView) findViewById(R.id.subtotalforsubcontrac);
        acceptButton = (MaterialRippleLayout) findViewById(R.id.acceptButton);
        rejectButton = (MaterialRippleLayout) findViewById(R.id.rejectButton);
        netBillView = (TextView) findViewById(R.id.netbillamount);
        expandDetail =(LinearLayout)findViewById(R.id.expand_detail);
        workLayout = (LinearLayout)findViewById(R.id.linearLayout) ;
        taxLayout = (LinearLayout)findViewById(R.id.lineartax) ;
        scrollView = (ScrollView)findViewById(R.id.scrolling) ;
        customTouchLayout = (CustomLayoutForTouch) findViewById(R.id.coustom) ;
        downArrow = (ToggleButton) findViewById(R.id.down_arrow);
        downWork = (ToggleButton)findViewById(R.id.down_work) ;


        approvedDateOne = (TextView) findViewById(R.id.approveddateone);
        approvedDateTwo = (TextView) findViewById(R.id.approveddatetwo);
        approvedByTwo = (TextView) findViewById(R.id.approvedbytwo);
        approvedByOne = (TextView) findViewById(R.id.approvedbyone);
        approvedByTwoContainer = (LinearLayout) findViewById(R.id.linearapprovebytwo);
        approvedByOneContainer = (LinearLayout) findViewById(R.id.linearapprovebyone);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttons);   /// accept and reject btn id


        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approvalStatus = "1";
                raBillApproval();
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approvalStatus = "0";
                raBillApproval();
            }
        });

        // onResume replaces both values with the ones from getSharedPreferences() before
        // getJsonData runs, and the approval request can only start from a click after that.
        mainUrl = ((MyApplicationClass) getApplication()).getMain_url();
        userId = ((MyApplicationClass) getApplication()).getUser_id();

        // Tapping the work row flips downWork by hand and shows either the expanded detail or the
        // one-line work name, so the two views are always opposite each other.
        workLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!downWork.isChecked()){
                    //when drawe is closed
                   downWork.setChecked(true);
                    expandDetail.setVisibility(View.VISIBLE);
                    workNameView.setVisibility(View.INVISIBLE);
                }else if(downWork.isChecked()){
                    downWork.setChecked(false);
                    expandDetail.setVisibility(View.GONE);
                    workNameView.setVisibility(View.VISIBLE);

                }

            }
        });


        // Same hand-driven toggle as the work row, here opening or closing the scroll view through
        // downArrow.
        customTouchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!downArrow.isChecked()){
                    //when drawe is closed
                    downArrow.setChecked(true);
                    scrollView.setVisibility(View.VISIBLE);
                }else if(downArrow.isChecked()){
                    downArrow.setChecked(false);
                    scrollView.setVisibility(View.GONE);

                }

            }
        });

        // A ToggleButton flips its own checked state before its click listener runs, so isChecked
        // is already the new state and only has to be mirrored onto the scroll view.
        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(downArrow.isChecked()){
                    scrollView.setVisibility(View.VISIBLE);

                }
                else  {
                    scrollView.setVisibility(View.GONE);

                }

            }});


        // Same as downArrow: the new checked state is mirrored onto the expanded detail and the
        // work name.
        downWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(downWork.isChecked()){

                    expandDetail.setVisibility(View.VISIBLE);
                    workNameView.setVisibility(View.INVISIBLE);

                }
                else  {
                    expandDetail.setVisibility(View.GONE);
                    workNameView.setVisibility(View.VISIBLE);

                }

            }});


        // The buttons keep the layout's visibility unless this block makes them visible, which
        // only happens for a status containing pending or hold, ignoring case.
        status = getIntent().getStringExtra("status");
        userAllow = getIntent().getStringExtra("user_allow");

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);

        // The single | evaluates both contains checks, and either match is enough.
        if (status.toLowerCase().contains("pending") | status.toLowerCase().contains("hold")) {
            boolean isUserAllow;

            userAllow = getIntent().getExtras().getString("user_allow");
            // Any user_allow other than "0", ignoring case, counts as allowed.
            if (userAllow.equalsIgnoreCase("0"))
                isUserAllow = false;
            else
                isUserAllow = true;

            // A user_type containing admin, ignoring case, shows the buttons even when user_allow
            // is "0".
            if (sharedPreferences.getString("user_type", "").toLowerCase().contains("admin") |
                    isUserAllow) {
                buttonsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extract data from intent to show data to view
        if (getIntent() != null) {
            billNo = getIntent().getStringExtra("billno");
            billId = getIntent().getStringExtra("billid");
            accountName = getIntent().getStringExtra("accname");
            accountNameView.setText(accountName);
            billNoView.setText(billNo);
        }
        // These are the values the requests are built with, overriding those set in onCreate.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
         sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);

        // Runs on every resume, so coming back from the see-more screen fetches the bill again;
        // the taxLayout guard in getJsonData keeps tax rows from being added twice.
        getJsonData();
    }

    //OnClick Events

    public void popupseemoredetails(View view) {
        // Opens the see-more screen for this bill, passing billNo and billId under the
        // bill_numberstr and billidstr keys.
        Intent intent = new Intent(RunningBillsDetailActivity.this, RuningBillsSeeMoreDetailsActivity.class);
        intent.putExtra("bill_numberstr", billNo);
        intent.putExtra("billidstr", billId);
        startActivity(intent);

    }

    /**
     * Posts token, user id and bill id to the prj_rabill_pend_d endpoint and fills the screen from
     * the data, data_last and data_below arrays. A progress dialog covers the request and is
     * dismissed on the success, parse-failure and network-error paths.
     */
    public void getJsonData() {
        // Reset data
        itemsList = new ArrayList<JSONObject>();
        otherItemsList = new ArrayList<JSONObject>();

        showProgressDialog(getString(R.string.wait_loading_data));

        String url = mainUrl + "/app/api.php?s=prj_rabill_pend_d";
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    // Dismissed before parsing, so a malformed response still clears the dialog.
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    GeneralUtility.log("RA Bill " + response);

                    if (res_code.equals("1")) {
                        //assigning different arrays
                      JSONArray mainArray = jsonObject.getJSONArray("data");
                        //mainArray loop
                        for (int i = 0; i < mainArray.length(); i++) {
                            String approve1, approve2;
                            // Each element adds its line to the same views, so every work item
                            // is shown.
                            JSONObject childJSONObject = mainArray.getJSONObject(i);
                            // A field the server sends as the text "null" or as empty is skipped,
                            // and the view keeps its previous text.
                            if (!childJSONObject.getString("cost_ref_no").equalsIgnoreCase("null") &&
                                    !TextUtils.isEmpty(childJSONObject.getString("cost_ref_no")))
                                referenceView.setText((i == 0 ? "" : referenceView.getText() + "\n") + getString(R.string.refrence_no) + childJSONObject.getString("cost_ref_no"));
                            if (!childJSONObject.getString("cost_package_no").equalsIgnoreCase("null") &&
                                    !TextUtils.isEmpty(childJSONObject.getString("cost_package_no")))
                                packageView.setText((i == 0 ? "" : packageView.getText() + "\n") + getString(R.string.package_no) + childJSONObject.getString("cost_package_no"));
                            Double amount = 0.0;
                            amount = Double.valueOf(childJSONObject.getString("amount"));
                            // When i == 0 the text is replaced, which also clears text from an
                            // earlier load; later elements are appended on a new line. For
                            // example, amounts "500" and "250.5" show as two lines ending in 500.0
                            // and 250.5.
                            amountView.setText((i == 0 ? "" : amountView.getText() + "\n") + getString(R.string.rs_) + amount);
                            workNameView.setText((i == 0 ? "" : workNameView.getText() + "\n") + childJSONObject.getString("work"));
                            // fullDetailView always holds the whole list of work names built so
                            // far, for the expanded view opened from the work row.
                            fullDetailView.setText(workNameView.getText());


                            // for approved by shows who approve first and who approved second
                            if (!childJSONObject.getString("appr_emp1").equalsIgnoreCase("null")) {
                                approve1 = childJSONObject.getString("appr_emp1");
                                approvedByOne.setText(approve1);
                            }
                            if (!childJSONObject.getString("appr_emp2").equalsIgnoreCase("null")) {
                                approve2 = childJSONObject.getString("appr_emp2");
                                approvedByTwo.setText(approve2);
                            }
                            // Each element overwrites the approver names and can only hide the
                            // containers, never show them. So the last non-"null" names remain,
                            // and a "null" in any element hides that row.
                            if (childJSONObject.getString("appr_emp1").equalsIgnoreCase("null")) {
                                approvedByOneContainer.setVisibility(View.GONE);
                            }
                            if (childJSONObject.getString("appr_emp2").equalsIgnoreCase("null")) {
                                approvedByTwoContainer.setVisibility(View.GONE);
                            }


                            /*
                            Applying date format from yyyy-mm-dd to dd-mm-yyyy for gettting
                            response date like 2019-03-02 -> 02-03-2019*/

                            if (!childJSONObject.getString("app_date1").equalsIgnoreCase("null")) {

                                String approveDateTime1 = childJSONObject.getString("app_date1");
                                // The part after the first space is compared with midnight.
                                // "2019-03-02 00:00:00" passes only "2019-03-02" to DateReverse,
                                // while any other time passes the full date-time string.
                                String time = approveDateTime1.split(" ")[1];
                                if (time.equals("00:00:00")) {
                                    String approve1date = approveDateTime1.split(" ")[0];
                                    approvedDateOne.setText(DateReverse.reverseDateyyyytodd(approve1date));
                                } else {
                                    approvedDateOne.setText(DateReverse.reverseDateyyyytodd(approveDateTime1));
                                }
                            }

                            if (!childJSONObject.getString("app_date2").equalsIgnoreCase("null")) {

                                String approveDateTime2 = childJSONObject.getString("app_date2");
                                // Same midnight rule as the first approval date.
                                String time = approveDateTime2.split(" ")[1];
                                if (time.equals("00:00:00")) {
                                    String approve2date = approveDateTime2.split(" ")[0];
                                    approvedDateTwo.setText(DateReverse.reverseDateyyyytodd(approve2date));
                                } else {
                                    approvedDateTwo.setText(DateReverse.reverseDateyyyytodd(approveDateTime2));
                                }
                            }

                        }



                        // data_last is read by position: element 0 fills the self subtotal,
                        // element 1 the subcontractor subtotal and element 2 the net bill, each
                        // taken from field2.
                        JSONArray dataLastArray = jsonObject.getJSONArray("data_last");  //array for json
                     // The pattern "0" prints whole numbers using DecimalFormat's default
                     // half-even rounding, so 1234.5 shows as 1234 and 1235.5 as 1236.
                     DecimalFormat decimalFormat=new DecimalFormat("0");
                        Double selfTotal=Double.parseDouble(dataLastArray.getJSONObject(0).getString("field2"));
                        Double subTotal=Double.parseDouble(dataLastArray.getJSONObject(1).getString("field2"));
                        Double netBill=Double.parseDouble(dataLastArray.getJSONObject(2).getString("field2"));

                        String selfTotalRounded=decimalFormat.format(selfTotal);
                        String subRounded=decimalFormat.format(subTotal);
                        String netRounded=decimalFormat.format(netBill);


                        subTotalSelfView.setText(selfTotalRounded);
                        subTotalSubView.setText(subRounded);
                        netBillView.setText(netRounded);



                        JSONArray dataBelowArray = jsonObject.getJSONArray("data_below");  //array for json

                        //dataBelow loop

                        if (taxLayout.getChildCount()==0) {
                            for (int i = 0; i < dataBelowArray.length(); i++) {
                                JSONObject taxChildObject = dataBelowArray.getJSONObject(i);

                                LayoutInflater inflater = LayoutInflater.from(RunningBillsDetailActivity.this); //adding inflator programmatically
                                // Inflated without a parent; addView below attaches each row under
                                // the earlier ones, in data_below order.
                                View convertview = inflater.inflate(R.layout.tax_detail_recycleview, null, false); //adding inflator programmatically


                                TextView taxes = (TextView) convertview.findViewById(R.id.taxes);//adding inflator programmatically
                                TextView amount_taxes = (TextView) convertview.findViewById(R.id.amount_taxes);//adding inflator programmatically
                                taxName=taxChildObject.getString("field1");
                                taxes.setText(taxChildObject.getString("field1"));                //adding inflator programmatically
                                // A field2 that is not a number is still shown as text in the row,
                                // because the text is set from the raw string, not from the parsed
                                // value.
                                try {
                                    taxAmount=Double.parseDouble(taxChildObject.getString("field2"));
                                }   catch(NumberFormatException nfe){

                                }

                                amount_taxes.setText(taxChildObject.getString("field2"));               //adding inflator programmatically
                                taxLayout.addView(convertview);//adding inflator programmatically

                                // The sign comes from the second character of field1: '+' adds
                                // field2, '-' subtracts it, and any other character leaves the
                                // total alone. For example, a '+' row of 150.5 followed by a '-'
                                // row of 20 gives 130.5.
                                if ((taxName.charAt(1))=='+'){
                                    taxTotal=taxTotal+taxAmount;
                                }
                                if ((taxName.charAt(1))=='-'){
                                    taxTotal=taxTotal-taxAmount;
                                }







                            }

                        }
                        // The pattern ##.## keeps up to two decimals and drops trailing zeros, so
                        // 130.5 prints as 130.5, 130.456 as 130.46 and 130.0 as 130.
                        DecimalFormat df = new DecimalFormat("##.##");
                        taxTotalView.setText(df.format(taxTotal));



                    } else if (res_code.equals("0")) {
                        // res_code 0 only shows the server's message; the views keep whatever they
                        // already held.
                        Toast.makeText(RunningBillsDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(RunningBillsDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        // The broadcast closes this activity through the receiver registered in
                        // onCreate, and reaches any other receiver registered for the action,
                        // before the PIN screen is started.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);

                        intent = new Intent(RunningBillsDetailActivity.this, EnterCpin.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    // sendJsonErrorToServer gets the class tag, the raw response and the exception
                    // text; the toast also shows the raw response.
                    sendJsonErrorToServer(tag, response, e.toString());
                    cancelProgressDialog();
                    Toast.makeText(RunningBillsDetailActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    GeneralUtility.log(e.toString());
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDialog();
                // The snackbar's retry action calls getJsonData again, which resets the lists and
                // shows a new progress dialog.
                showVolleyErrorSnackBar(volleyError, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> paramV = new HashMap<>();
                // The token is read from preferences when Volley builds the request body, and is
                // also stored in the token field.
                paramV.put("token", token = getSharedPreferences().getString("token", ""));
                paramV.put("user_id", userId == null ? "" : userId);
                paramV.put("bill_id", billId);
                return GeneralUtility.filterParams(paramV);
            }
        };
        // The tag lets onStop cancel this load if the screen leaves the foreground before the
        // response arrives.
        jsonRequest.setTag(tag);
        // Volley adds timeout times multiplier on each retry, so the first attempt waits 30000 ms
        // and the single retry waits 60000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(jsonRequest);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancels only requests tagged with this class's simple name.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    // accept and reject request click to server
    public void raBillApproval() {
        // Posts the same token, user id and bill id plus approvalStatus to the
        // prj_rabill_pend_2_appr endpoint.
        showProgressDialog(getString(R.string.wait_loading_data));

        String url = mainUrl + "/app/api.php?s=prj_rabill_pend_2_appr";
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralUtility.log(response + " Change");
                try {
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (res_code.equals("1")) {
                        // On success the dashboard is opened, but this activity is not finished.
                        Toast.makeText(RunningBillsDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(RunningBillsDetailActivity.this, NewDashboardActivity.class);
                        startActivity(intent);

                    } else if (res_code.equals("0")) {
                        Toast.makeText(RunningBillsDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        // Unlike the load request, res_code 3 here opens the PIN screen and
                        // finishes this activity without sending the session-expired broadcast.
                        Toast.makeText(RunningBillsDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(RunningBillsDetailActivity.this, EnterCpin.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    // The dialog was already dismissed at the start of the try, so this branch
                    // only reports and shows the error.
                    sendJsonErrorToServer(tag, response, e.toString());

                    Toast.makeText(RunningBillsDetailActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    GeneralUtility.log(e.toString());
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDialog();
                showVolleyErrorSnackBar(volleyError, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying resends the approvalStatus held at that moment, so a retry
                        // after a network error repeats the same accept or reject.
                        raBillApproval();
                    }
                });

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> paramV = new HashMap<>();
                paramV.put("token", token = getSharedPreferences().getString("token", ""));
                paramV.put("user_id", userId == null ? "" : userId);
                paramV.put("bill_id", billId);
                paramV.put("status", approvalStatus);
                return GeneralUtility.filterParams(paramV);
            }
        };
        // No tag is set on this request, so onStop's cancelAll(tag) leaves a pending approval
        // running.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(jsonRequest);
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean onTouch(View v, MotionEvent event) {
        // This local shadows the static action field. The switch has no cases, and returning true
        // consumes every event on any view this listener is attached to.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            switch (v.getId()){

            }

        }
//        ignore MotionEvents
        return true;
    }
}
