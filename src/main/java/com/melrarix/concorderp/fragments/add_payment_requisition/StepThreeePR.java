/*
 * Payment-requisition step that shows the chosen party's balances and collects an amount and
 * description, taking the party from the PaymentRequisitionEntry host. When the page becomes
 * visible, setUserVisibleHint compares the shown name with the host's party. On a change, it
 * fetches closing balances through getJsonData and clears the inputs. The reply fills the balance
 * views, copies them to the host, and keeps is_allow and reason for getIs_allow and getReason.
 * getSelectedAccountDetails then packs the account id, name, amount and description into one
 * JSONObject.
 */
package com.melrarix.concorderp.fragments.add_payment_requisition;

import android.content.Context;
import android.content.Intent;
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
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.PaymentRequisitionEntry;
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

public class StepThreeePR extends BaseCommonFragment {

    private TextView account_name;
    private ConcordEdittext amountdetails, description;
    /**
     * total and pur_order_no come from the arguments and prefill the form; is_allow and reason
     * hold values from the last balance reply and stay null until one arrives.
     */
    private String token, main_url, user_id, is_allow, reason, total, pur_order_no;
    AutofitTextView siteBalance, companyBalance;
    private Context mcontext;
    LinearLayout edittextLayout;
    JSONObject selectedAccountJson;
    /**
     * Set from the host each time the page turns visible; getJsonData and
     * getSelectedAccountDetails both read it, so both depend on the page having been shown once.
     */
    JSONObject partyDetails;

    @Override
    protected int getLayoutId() {
        return R.layout.third_step_addpaymentrequisition;
    }


    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        // Created once per view and reused by every getSelectedAccountDetails call.
        selectedAccountJson = new JSONObject();
        // The bundle is read without a null check, so arguments are required.
        Bundle bundle = getArguments();
        user_id = bundle.getString("user_id");
        token = bundle.getString("token");
        total = bundle.getString("total");
        pur_order_no = bundle.getString("pur_order_no");
        main_url = bundle.getString("main_url");

        siteBalance = (AutofitTextView) rootView.findViewById(R.id.sitebalance);
        account_name = (TextView) rootView.findViewById(R.id.account_name);
        companyBalance = (AutofitTextView) rootView.findViewById(R.id.companybalance);
        edittextLayout = (LinearLayout) rootView.findViewById(R.id.edittext_linear);
        amountdetails = (ConcordEdittext) rootView.findViewById(R.id.amountdetails);
        description = (ConcordEdittext) rootView.findViewById(R.id.description);

    }

    public void forwardButton() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        try {
            // account_name is null before onContentReady, so calls made before the view exists are
            // ignored, and only a visible page is refreshed.
            if (account_name != null && isVisibleToUser) {
                // The host activity must be a PaymentRequisitionEntry for this cast.
                partyDetails = ((PaymentRequisitionEntry) getActivity()).getPartyDetails();
                // Names are compared case-insensitively. The same party keeps the user's input,
                // while a different one refetches balances and clears amount and description.
                // getParams reads partyDetails when the request is built, after this assignment.
                if (!account_name.getText().toString().equalsIgnoreCase(partyDetails.getString("account_name"))) {
                    getJsonData();
                    account_name.setText(partyDetails.getString("account_name"));
                    amountdetails.setText("");
                    description.setText("");
                }
                // With an order number the description is fixed and locked, and total, if present,
                // fills the amount. For example, order PO-7 with total 5000 gives "Advance payment
                // against PO-7" and 5000. Without an order number, total is not used.
                if (!TextUtils.isEmpty(pur_order_no)) {
                    description.setText(String.format("Advance payment against %s", pur_order_no));
                    description.setEnabled(false);
                    if (total != null && !TextUtils.isEmpty(total)) {
                        amountdetails.setText(total);
                    }
                }
                // Focus moves to the amount each time the page is shown.
                amountdetails.requestFocus();
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts user_id, token and acc_id to the closing-balance endpoint; the progress dialog is
     * closed on reply or error.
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

                            switch (res_code) {
                                case "1":
                                    JSONArray accountjsonArray = jsonObject.getJSONArray("data");

                                    // Only the first data row is used; an empty array throws and
                                    // ends in the catch.
                                    JSONObject accountjsonObject = accountjsonArray.getJSONObject(0);

                                    // A reply without is_allow keeps the previous value, which is
                                    // null before any reply has carried it.
                                    if(accountjsonObject.has("is_allow")) {
                                        is_allow = accountjsonObject.getString("is_allow");
                                    }
                                    reason = accountjsonObject.getString("reason");


                                    // A null-safe check: null or any value other than N (in any
                                    // case) makes the inputs visible. For N the layout is left as
                                    // it is here, and callers read the verdict through getIs_allow
                                    // and getReason.
                                    if (!"N".equalsIgnoreCase(is_allow)) {
                                        if (edittextLayout.getVisibility() == View.GONE) {
                                            edittextLayout.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    siteBalance.setText("Rs. " + accountjsonObject.getString("opBal"));
                                    companyBalance.setText("Rs. " + accountjsonObject.getString("opBalall"));

                                    // The fragment may be detached when the reply arrives, so the
                                    // host is only updated while attached.
                                    if (getActivity() != null) {
                                        ((PaymentRequisitionEntry) getActivity()).setSite_balance("Rs. " + accountjsonObject.getString("opBal"));
                                        ((PaymentRequisitionEntry) getActivity()).setCompany_balance("Rs. " + accountjsonObject.getString("opBalall"));
                                    }

                                    break;
                                case "0":
                                    Toast.makeText(mcontext, res_msg, Toast.LENGTH_SHORT).show();
                                    break;
                                case "3":
                                    // Session expired: notify listeners and ask for the PIN again
                                    Toast.makeText(mcontext, res_msg, Toast.LENGTH_SHORT).show();
                                    Intent logout = new Intent("ACTION_SESSION_EXPIRED");
                                    mcontext.sendBroadcast(logout);
                                    Intent intent = new Intent(mcontext, EnterCpin.class);
                                    mcontext.startActivity(intent);

                                    break;
                            }
                        } catch (JSONException e) {
                            // Parsing errors go to the crash reporter as well as to a toast.
                            Crashlytics.logException(e);
                            cancelProgressDialog();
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
                // A null user_id is sent as an empty string. If account_id is missing, acc_id is
                // left out because the exception is only logged.
                hashMap.put("user_id", user_id == null ? "" : user_id);
                hashMap.put("token", token);
                try {
                    hashMap.put("acc_id", partyDetails.getString("account_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GeneralUtility.filterParams(hashMap);
            }
        };
        // 30 s timeout and one retry; with the default multiplier of 1, the retry waits up to 60
        // s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Returns the last is_allow received, or null before any reply carried one.
     */
    public String getIs_allow() {
        return is_allow;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Rewrites the four keys on the same selectedAccountJson and returns it, so references
     * returned earlier also see the new values. A missing account_id skips the remaining puts and
     * returns the object with its previous contents.
     */
    public JSONObject getSelectedAccountDetails() {
        try {

            selectedAccountJson.put("accid", partyDetails.getString("account_id"));
            selectedAccountJson.put("account_name", account_name.getText().toString());
            selectedAccountJson.put("amount", amountdetails.getText().toString());
            selectedAccountJson.put("description", description.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return selectedAccountJson;
    }
}
