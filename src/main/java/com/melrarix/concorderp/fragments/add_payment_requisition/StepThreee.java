/*
 * Third step of a payment requisition: it shows the chosen account with its site and company
 * balances and collects an amount and a description. Each time the page becomes visible, onResume
 * reads the party stored in AddPayReq.party_detail. If that party's name differs from the one
 * shown, it fetches the balances through getJsonData and clears the inputs. The balance reply also
 * writes is_allow and reason back into AddPayReq, then either shows the input fields or a message
 * that replaces them. forwardButton packs the account id, name, amount and description into one
 * JSONObject for the host.
 */
package com.melrarix.concorderp.fragments.add_payment_requisition;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddPayReq;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepThreee extends BaseCommonFragment {
    AutofitTextView siteBalance, companyBalance;
    private Context mcontext;
    private TextView account_name;
    private ConcordEdittext amountdetails, description;
    private String token, main_url, user_id, accid;
    private SharedPreferences sharedPreferences;
    private View view;
    private boolean isStarted = false;
    JSONObject accountDetails, forwardJson;
    LinearLayout edittextLayout;
    /**
     * purOrderNo comes from the arguments; when non-empty, onResume fixes the description to an
     * advance against that order. totalAmount prefills the amount only when it is non-empty.
     */
    String purOrderNo = "", totalAmount = "";
    TextView reasonText;

    @Override
    protected int getLayoutId() {
        return R.layout.third_step_addpaymentrequisition;

    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        // Without a bundle, user_id, token and main_url stay null and purOrderNo stays empty.
        if (getArguments() != null) {
            user_id = getArguments().getString("user_id");
            token = getArguments().getString("token");
            main_url = getArguments().getString("main_url");
            purOrderNo = getArguments().getString("pur_order_no");
        }

        // Created once per view; forwardButton fills and returns this same object on every call.
        forwardJson = new JSONObject();
        siteBalance = (AutofitTextView) rootView.findViewById(R.id.sitebalance);
        account_name = (TextView) rootView.findViewById(R.id.account_name);
        companyBalance = (AutofitTextView) rootView.findViewById(R.id.companybalance);
        edittextLayout = (LinearLayout) rootView.findViewById(R.id.edittext_linear);
        reasonText = (TextView) rootView.findViewById(R.id.reason);
        amountdetails = (ConcordEdittext) rootView.findViewById(R.id.amountdetails);
        description = (ConcordEdittext) rootView.findViewById(R.id.description);
        // Puts the cursor in the amount field when the view is first built.
        amountdetails.requestFocus();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In a pager, visibility can change while the fragment stays resumed, so the refresh in
        // onResume is run by hand when the page is shown.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages that are built but not shown skip the refresh and the fetch.
        if (!getUserVisibleHint()) {
            return;
        }
        try {
            // account_name is null until onContentReady has run, so the refresh waits for the
            // view.
            if (getActivity() != null && account_name != null) {
                // The selected party comes from a static field on AddPayReq.
                accountDetails = AddPayReq.party_detail;
                // Names are compared case-insensitively. Coming back with the same party keeps
                // what the user typed, while a new party refetches balances and clears amount and
                // description. getParams reads accountDetails when the request is built, after
                // this assignment.
                if (!account_name.getText().toString().equalsIgnoreCase(accountDetails.getString("account_name"))) {
                    getJsonData();
                    account_name.setText(accountDetails.getString("account_name"));
                    amountdetails.setText("");
                    description.setText("");
                }
                // Runs after the clearing above, so an order number always wins: with order PO-12
                // the description becomes "Advance payment against PO-12" and is locked.
                if (!TextUtils.isEmpty(purOrderNo)) {
                    description.setText("Advance payment against " + purOrderNo);
                    description.setEnabled(false);
                }
                if (!TextUtils.isEmpty(totalAmount)) {
                    amountdetails.setText(totalAmount);
                }

            }
        } catch (JSONException e) {

            e.printStackTrace();
        }


    }

    /**
     * Posts user_id, token and acc_id to the closing-balance endpoint and shows a progress dialog
     * until a reply or error arrives.
     */
    private void getJsonData() {
        showProgressDialog();
        String closingBalanceUrl = main_url + "/app/api.php?s=spt_get_closing_bal";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, closingBalanceUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            cancelProgressDialog();
                            System.out.println(response);

                            JSONObject jsonObject = new JSONObject(response);

                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");

                            if (res_code.equals("1")) {
                                JSONArray accountjsonArray = jsonObject.getJSONArray("data");

                                // Only the first entry of data is read; an empty array throws
                                // JSONException and reaches the catch below.
                                JSONObject accountjsonObject = accountjsonArray.getJSONObject(0);

                                // Stored in static fields on AddPayReq, where other code can read
                                // them after this reply; a missing key throws and ends in the
                                // catch.
                                AddPayReq.is_allow = accountjsonObject.getString("is_allow");
                                AddPayReq.reason = accountjsonObject.getString("reason");


                                // An is_allow of N (any case) hides the inputs and shows the
                                // server's reason plus a hint to pick another party. Any other
                                // value shows the inputs and hides the reason.
                                if (AddPayReq.is_allow.equalsIgnoreCase("N")) {
                                    if (reasonText.getVisibility() == View.GONE) {
                                        reasonText.setVisibility(View.VISIBLE);
                                    }
                                    String balanceText = accountjsonObject.getString("reason");
                                    balanceText = balanceText + "\n\n" + "Go to previous step and select differrent party name to continue";
                                    reasonText.setText(balanceText);

                                    if (reasonText.getVisibility() == View.VISIBLE) {
                                        edittextLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (edittextLayout.getVisibility() == View.GONE) {
                                        edittextLayout.setVisibility(View.VISIBLE);
                                    }
                                    if (reasonText.getVisibility() == View.VISIBLE) {
                                        reasonText.setVisibility(View.GONE);
                                    }
                                }

                                // Balances are shown exactly as returned, with the currency label
                                // in front and no number formatting.
                                siteBalance.setText("Rs. " + accountjsonObject.getString("opBal"));
                                companyBalance.setText("Rs. " + accountjsonObject.getString("opBalall"));

                            } else if (res_code.equals("0")) {
                                Toast.makeText(mcontext, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                // Session expired: notify listeners and ask for the PIN again
                                Toast.makeText(mcontext, res_msg, Toast.LENGTH_SHORT).show();
                                Intent logout = new Intent("ACTION_SESSION_EXPIRED");
                                mcontext.sendBroadcast(logout);
                                Intent intent = new Intent(mcontext, EnterCpin.class);
                                mcontext.startActivity(intent);

                            }
                        } catch (JSONException e) {
                            // The raw reply is sent along with the exception; the dialog was
                            // already closed at the top of the try.
                            GeneralUtility.sendErrorReportToServer(response, e, mcontext);
                            Toast.makeText(mcontext, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                Toast.makeText(mcontext, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("user_id", user_id);
                hashMap.put("token", token);
                try {
                    // If account_id is missing, the request goes out without acc_id, because the
                    // exception is only logged.
                    hashMap.put("acc_id", accountDetails.getString("account_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GeneralUtility.filterParams(hashMap);
            }
        };
        // 30 s timeout and one retry; the default multiplier of 1 gives the retry up to 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Overwrites the four keys on the shared forwardJson and returns it. accountDetails must
     * already be set, which happens in onResume once the page has been shown. A missing account_id
     * skips the remaining puts and sends an error report.
     */
    public JSONObject forwardButton() {
        try {

            forwardJson.put("accid", accountDetails.getString("account_id"));
            forwardJson.put("account_name", account_name.getText().toString());
            forwardJson.put("amount", amountdetails.getText().toString());
            forwardJson.put("description", description.getText().toString());
        } catch (JSONException e) {
            GeneralUtility.sendErrorReportToServer("", e, mcontext);
            e.printStackTrace();
        }
        return forwardJson;
    }

}
