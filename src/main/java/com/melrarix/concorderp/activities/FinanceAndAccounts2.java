/*
 * Builds a finance menu of six buttons that open other screens, then shows or hides each button
 * from page rights the server grants to the current user. In onResume, the rights JSON cached in
 * shared preferences is reused, or it is fetched by getPageRights, stored, and applied by
 * drawPage. drawPage also starts the two count requests when it shows the payment-requisition or
 * purchase button, and their responses fill the two count labels. Every request carries the same
 * tag, so onStop cancels them all. A server response code "3" broadcasts ACTION_SESSION_EXPIRED,
 * which the receiver registered in onCreate answers by finishing this activity.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-refresh listener, so pulling down runs onRefresh and re-requests both
 * counts.
 */
public class FinanceAndAccounts2 extends CommonBaseActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * These labels change only when a count request returns res_code "1"; otherwise they keep
     * their layout text.
     */
    TextView payReqCountText, purchaseCountText;
    MaterialRippleLayout paymentRequisitionButton,  purchaseButton,showExpensesButton,addPaymentRequisitionButton,amountDebitCreditButton,ledgerButton;
    String userId, token, mainUrl;
    MaterialRippleLayout backIcon;
    /**
     * The simple class name serves as the Volley request tag cancelled in onStop and as the label
     * on error reports sent to the server.
     */
    String tag = getClass().getSimpleName();
    /**
     * Shared by both count responses, so it holds whichever count arrived last, not one per label.
     */
    String rowsCount;
    /**
     * Assigned only in onResume; getPageRights, its response handler and drawPage all read it, so
     * they depend on onResume having run first.
     */
    SharedPreferences sharedPrefs;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Lives from onCreate to onDestroy, so a session-expired broadcast from any screen, including
     * this one, finishes the activity even while it is stopped.
     */
    BroadcastReceiver sessionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_and_accounts2);
        backIcon = (MaterialRippleLayout) findViewById(R.id.backicon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        payReqCountText = findViewById(R.id.payreqcount);
        purchaseCountText= findViewById(R.id.purchase_count);

        paymentRequisitionButton = (MaterialRippleLayout) findViewById(R.id.paymentr);
        purchaseButton = (MaterialRippleLayout) findViewById(R.id.purchase);
        showExpensesButton = (MaterialRippleLayout) findViewById(R.id.showexpenses);
        addPaymentRequisitionButton = (MaterialRippleLayout) findViewById(R.id.addpaymentrequisition);
        amountDebitCreditButton = (MaterialRippleLayout) findViewById(R.id.ammountdebitcredit);
        ledgerButton = (MaterialRippleLayout) findViewById(R.id.ledger);

        swipeRefresh = findViewById(R.id.swipeView);
        swipeRefresh.setOnRefreshListener(FinanceAndAccounts2.this);
        final IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        sessionReceiver =new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();

            }
        };
        // Paired with unregisterReceiver in onDestroy; the receiver stays registered for the whole
        // activity lifetime, not just while visible.
        registerReceiver(sessionReceiver,intentFilter);

        // These values are replaced in onResume from the application object before any request is
        // built, because requests start only from drawPage or onRefresh.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        // Each click handler below only starts another screen; whether its button can be seen is
        // decided later by drawPage.
        addPaymentRequisitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FinanceAndAccounts2.this, PaymentRequisitionEntry.class);
                startActivity(intent);
            }
        });

        amountDebitCreditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FinanceAndAccounts2.this, AmountDebitCredit.class);
                startActivity(intent);
            }
        });

        paymentRequisitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FinanceAndAccounts2.this, PaymentRequisitionActivity.class);
                startActivity(intent);
            }
        });

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FinanceAndAccounts2.this, PurchaseAndContractBill.class);
                startActivity(intent);
            }
        });

        showExpensesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FinanceAndAccounts2.this, DailyEntryForm.class);
                startActivity(intent);
            }
        });

        ledgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FinanceAndAccounts2.this, LedgerActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * POSTs to the pending_req endpoint with getcnt=1 and shows the returned "rowscnt" in
     * payReqCountText. For example, {"res_code":"1","res_msg":"ok","rowscnt":"4"} sets the label
     * to "4". Runs from drawPage when the payment-requisition button is shown, and from onRefresh.
     */
    private void getJsonData() {
        String url = mainUrl + "/app/api.php?s=pending_req&getcnt=1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            String resCode = responseObject.getString("res_code");
                            String resMsg = responseObject.getString("res_msg");
                            if (resCode.equals("1")) {

                                rowsCount = responseObject.getString("rowscnt");
                                payReqCountText.setText(rowsCount);
                            } else if (resCode.equals("0")) {
                                // For res_code "0", the server message is only toasted and the
                                // count label is left unchanged.
                                Toast.makeText(FinanceAndAccounts2.this, resMsg, Toast.LENGTH_SHORT).show();
                            } else if (resCode.equals("3")) {
                                Toast.makeText(FinanceAndAccounts2.this, resMsg, Toast.LENGTH_SHORT).show();
                                // The broadcast also reaches this activity's own receiver, so the
                                // screen finishes even though this branch has no finish() call,
                                // unlike the purchase handler.
                                Intent in1 = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(in1);
                                Intent intent = new Intent(FinanceAndAccounts2.this, EnterCpin.class);
                                startActivity(intent);

                            }


                        } catch (JSONException e) {
                           // A body that is not JSON, or that lacks res_code, res_msg or rowscnt,
                           // lands here. The raw response and the parse error are reported to the
                           // server, and the label keeps its old text.
                           sendJsonErrorToServer(tag, response, e.toString());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network, timeout and HTTP errors are only reported; the user sees
                        // nothing and the count is not cleared.
                        sendErrorReportToServer(tag, error.toString());

                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // A null user id is sent as an empty string. The token is passed as read in
                // onResume.
                params.put("user_id", userId == null ? "" : userId);
                params.put("token", token);

                return GeneralUtility.filterParams(params);
            }
        };

        // Without this tag, cancelAll in onStop would miss this request, and its callbacks could
        // still touch this screen's views after it stops.
        stringRequest.setTag(tag);
        // Gives each attempt a 30 000 ms timeout and keeps Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Same flow as getJsonData, but against the acc_bill_pass_for_pay endpoint, and the count goes
     * to purchaseCountText.
     */
    private void getJsonDataForPurches() {
        String url = mainUrl + "/app/api.php?s=acc_bill_pass_for_pay&getcnt=1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            String resCode = responseObject.getString("res_code");
                            String resMsg = responseObject.getString("res_msg");
                            if (resCode.equals("1")) {

                                rowsCount = responseObject.getString("rowscnt");
                                purchaseCountText.setText(rowsCount);
                            } else if (resCode.equals("0")) {
                                Toast.makeText(FinanceAndAccounts2.this, resMsg, Toast.LENGTH_SHORT).show();
                            } else if (resCode.equals("3")) {
                                Toast.makeText(FinanceAndAccounts2.this, resMsg, Toast.LENGTH_SHORT).show();
                                Intent in1 = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(in1);
                                Intent intent = new Intent(FinanceAndAccounts2.this, EnterCpin.class);
                                startActivity(intent);
                                // The broadcast sent above already reaches this activity's
                                // receiver; this call finishes the activity directly as well.
                                finish();

                            }


                        } catch (JSONException e) {
                            sendJsonErrorToServer(tag, response, e.toString());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sendErrorReportToServer(tag, error.toString());

                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                params.put("token", token);

                return GeneralUtility.filterParams(params);
            }
        };

        stringRequest.setTag(tag);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);

    }

    @Override
    protected void onStop() {
        // Cancelled Volley requests deliver neither a response nor an error, so no handler runs
        // after this point for requests tagged with this class name.
        super.onStop();
        // Checks that the application-wide queue exists before cancelling.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }


    /**
     * A public method taking a View fits an android:onClick layout attribute. It opens the same
     * screen as amountDebitCreditButton.
     */
    public void accountdebitcredit(View view) {
        Intent i = new Intent(this, AmountDebitCredit.class);
        startActivity(i);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connection values come from the application object here and override those read from
        // preferences in onCreate.
        mainUrl = ((MyApplicationClass) getApplication()).getMain_url();
        token = ((MyApplicationClass) getApplication()).getToken();
        userId = ((MyApplicationClass) getApplication()).getUser_id();

        // The same preferences file holds the cached rights, the selected "lastsiteid" and the
        // "user_type" read by drawPage.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);

        // Cached page rights are reused only while they belong to the currently selected site
        if (!sharedPrefs.contains("finance_page_rights")) {
            // The department id comes from the launching intent's extra and is sent unchanged as
            // department_id.
            getPageRights(getIntent().getStringExtra("department_id"));
        } else {
            try {
                // The cached string must parse as JSON and contain "lastsiteid", which
                // getPageRights stamps into it. Otherwise a JSONException is logged and neither
                // drawPage nor a refetch runs.
                JSONObject mainObj = new JSONObject(sharedPrefs.getString("finance_page_rights", ""));
                // Compared case-insensitively. For example, a cached "lastsiteid" of "12" with a
                // current site of "12" draws from the cache, while a current site of "15" fetches
                // fresh rights.
                if (mainObj.getString("lastsiteid").equalsIgnoreCase(sharedPrefs.getString("lastsiteid", ""))) {
                    drawPage();
                } else {
                    getPageRights(getIntent().getStringExtra("department_id"));

                }

            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {
        getJsonData();
        getJsonDataForPurches();
        // The spinner is stopped at once, before either count response arrives, because the
        // requests run asynchronously.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Asks the server which finance pages this user may open for the given department and the
     * current site. On success the full response is cached and applied through drawPage.
     */
    public void getPageRights(final String dept_id) {
        String url = mainUrl + "/app/api.php?s=app_chk_page_rights";
        // The dialog is cancelled in the success, parse-error and network-error paths.
        showProgressDialog("Please wait...Loading data");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cancelProgressDialog();
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            String resCode = responseObject.getString("res_code");
                            String resMsg = responseObject.getString("res_msg");
                            if (resCode.equals("1")) {
                                // Stamps the site the rights were fetched for, so onResume can
                                // detect that the site has since changed.
                                responseObject.put("lastsiteid", sharedPrefs.getString("lastsiteid", ""));
                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                editor.putString("finance_page_rights", responseObject.toString());
                                // drawPage reads the rights back from preferences, so the response
                                // must be stored before it is called.
                                editor.commit();
                                drawPage();
                            } else if (resCode.equals("0")) {
                                // For code "0", the cache and the buttons are left as they were,
                                // and only the message is shown.
                                Toast.makeText(FinanceAndAccounts2.this, resMsg, Toast.LENGTH_SHORT).show();
                            } else if (resCode.equals("3")) {
                                Toast.makeText(FinanceAndAccounts2.this, resMsg, Toast.LENGTH_SHORT).show();
                                Intent in1 = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(in1);
                                Intent intent = new Intent(FinanceAndAccounts2.this, EnterCpin.class);
                                startActivity(intent);
                                finish();

                            }


                        } catch (JSONException e) {
                            sendJsonErrorToServer(tag, response, e.toString());
                            cancelProgressDialog();
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the dialog is closed but nothing is reported or
                        // cached, so the buttons keep their current visibility.
                        cancelProgressDialog();

                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                params.put("token", token);
                params.put("department_id", dept_id);
                // Read when the request is sent; the response handler reads "lastsiteid" again
                // when it stamps the cache.
                params.put("site_id", sharedPrefs.getString("lastsiteid", ""));

                return GeneralUtility.filterParams(params);
            }
        };

        stringRequest.setTag(tag);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * For each of the six keys under "data": a value of "1" shows the button. For a user_type of
     * "SUPERADMIN" (any case), "2" hides it and anything else shows it. For other users, a value
     * other than "1" leaves the button as it was. For example, "0" shows the button for a
     * SUPERADMIN and changes nothing for anyone else.
     */
    public void drawPage() {
        try {
            JSONObject mainObj = new JSONObject(sharedPrefs.getString("finance_page_rights", ""));
            // A missing "data" object throws and skips all the buttons. For a SUPERADMIN an absent
            // key shows its button, as any value but "2" does.
            JSONObject dataObject = mainObj.getJSONObject("data");


            // Every block below has the same shape; only the key, the button and the optional
            // count request differ.
            if (dataObject.has("pay_req_entry")) {
                if (dataObject.getString("pay_req_entry").equalsIgnoreCase("1")) {
                    addPaymentRequisitionButton.setVisibility(View.VISIBLE);
                } else {
                    if (sharedPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                        if (dataObject.getString("pay_req_entry").equalsIgnoreCase("2")) {
                            addPaymentRequisitionButton.setVisibility(View.GONE);
                        } else {
                            addPaymentRequisitionButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                if (sharedPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                    if (dataObject.optString("pay_req_entry").equalsIgnoreCase("2")) {
                        addPaymentRequisitionButton.setVisibility(View.GONE);
                    } else {
                        addPaymentRequisitionButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (dataObject.has("pay_req_approval")) {
                if (dataObject.getString("pay_req_approval").equalsIgnoreCase("1")) {
                    paymentRequisitionButton.setVisibility(View.VISIBLE);
                    // The pending-requisition count is fetched only when this button is made
                    // visible, so users without the right send no count request from here.
                    getJsonData();
                } else {
                    if (sharedPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                        if (dataObject.getString("pay_req_approval").equalsIgnoreCase("2")) {
                            paymentRequisitionButton.setVisibility(View.GONE);
                        } else {
                            paymentRequisitionButton.setVisibility(View.VISIBLE);
                            getJsonData();
                        }
                    }
                }
            } else {
                if (sharedPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                    if (dataObject.optString("pay_req_approval").equalsIgnoreCase("2")) {
                        paymentRequisitionButton.setVisibility(View.GONE);
                    } else {
                        paymentRequisitionButton.setVisibility(View.VISIBLE);
                        getJsonData();
                    }
                }
            }
            if (dataObject.has("pur_n_contract_appr")) {
                if (dataObject.getString("pur_n_contract_appr").equalsIgnoreCase("1")) {
                    purchaseButton.setVisibility(View.VISIBLE);
                    // As with the requisition block, the purchase count is requested only when its
                    // button is shown.
                    getJsonDataForPurches();

                } else {
                    if (sharedPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                        if (dataObject.getString("pur_n_contract_appr").equalsIgnoreCase("2")) {
                            purchaseButton.setVisibility(View.GONE);
                        } else {
                            purchaseButton.setVisibility(View.VISIBLE);
                            getJsonDataForPurches();
                        }
                    }
                }
            } else {
                if (sharedPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                    if (dataObject.optString("pur_n_contract_appr").equalsIgnoreCase("2")) {
                        purchaseButton.setVisibility(View.GONE);
                    } else {
                        purchaseButton.setVisibility(View.VISIBLE);
                        getJsonDataForPurches();
                    }
                }
            }


            // Ledger, debit/credit and expenses rights only change visibility and start no
            // request.
            if (dataObject.has("ledger")) {
                if (dataObject.getString("ledger").equalsIgnoreCase("1")) {
                    ledgerButton.setVisibility(View.VISIBLE);
                } else {
                    if (sharedPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                        if (dataObject.getString("ledger").equalsIgnoreCase("2")) {
                            ledgerButton.setVisibility(View.GONE);
                        } else {
                            ledgerButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                if (sharedPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                    if (dataObject.optString("ledger").equalsIgnoreCase("2")) {
                        ledgerButton.setVisibility(View.GONE);
                    } else {
                        ledgerButton.setVisibility(View.VISIBLE);
                    }
                }
            }


            if (dataObject.has("amount_dr_cr")) {
                if (dataObject.getString("amount_dr_cr").equalsIgnoreCase("1")) {
                    amountDebitCreditButton.setVisibility(View.VISIBLE);
                } else {
                    if (sharedPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                        if (dataObject.getString("amount_dr_cr").equalsIgnoreCase("2")) {
                            amountDebitCreditButton.setVisibility(View.GONE);
                        } else {
                            amountDebitCreditButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                if (sharedPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                    if (dataObject.optString("amount_dr_cr").equalsIgnoreCase("2")) {
                        amountDebitCreditButton.setVisibility(View.GONE);
                    } else {
                        amountDebitCreditButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The key is spelled "show_expences" and must match the server's key exactly.
            if (dataObject.has("show_expences")) {
                if (dataObject.getString("show_expences").equalsIgnoreCase("1")) {
                    showExpensesButton.setVisibility(View.VISIBLE);
                } else {
                    if (sharedPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                        if (dataObject.getString("show_expences").equalsIgnoreCase("2")) {
                            showExpensesButton.setVisibility(View.GONE);
                        } else {
                            showExpensesButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                if (sharedPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                    if (dataObject.optString("show_expences").equalsIgnoreCase("2")) {
                        showExpensesButton.setVisibility(View.GONE);
                    } else {
                        showExpensesButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure stops at the first bad read, so any buttons after it keep their
            // earlier visibility.
            Crashlytics.logException(e);
            e.printStackTrace();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate; skipping it would leave the
        // receiver registered after the activity is gone.
        unregisterReceiver(sessionReceiver);
    }
}
