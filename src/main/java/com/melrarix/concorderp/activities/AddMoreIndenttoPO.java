/*
 * Collects an amount and a description against one account, asks the server whether entries are
 * allowed for it, and queues the entry into a list shared with SelectPartyName. The account name
 * and id arrive as intent extras. Every onResume clears the inputs and posts to the
 * closing-balance endpoint, whose reply fills the two balance views and sets allowFlag and reason.
 * The continue button and the touch layout both validate and append the same JSON object, then
 * move on to a details screen or back to party selection. A broadcast receiver closes the screen
 * on session expiry or a saved payment, and onStop cancels this screen's pending requests.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMoreIndenttoPO extends CommonBaseActivity implements View.OnTouchListener {
    TextView accountNameView, siteBalanceView, companyBalanceView;
    EditText amountEdit, descriptionEdit;
    CustomLayoutForTouch touchLayout;
    MaterialRippleLayout continueLayout, backLayout;
    String accountId;
    SharedPreferences sharedPrefs;
    String mainUrl, userId, token;
    /**
     * allowFlag starts empty, so before a balance reply arrives nothing blocks continuing; reason
     * holds the text shown once the flag reads "N".
     */
    String allowFlag = "", reason;
    /**
     * Serves as the Volley request tag and as the screen name in JSON error reports, so onStop
     * cancels only requests tagged by this class.
     */
    String className = getClass().getSimpleName();
    BroadcastReceiver broadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either action finishes this screen, and this screen sends the session-expired action
        // itself when the server replies with code 3.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        intentFilter.addAction("ACTION_PAYMENT_SAVED");

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // The receiver is registered in onCreate and unregistered in onDestroy, so it lives as
        // long as the activity instance.
        registerReceiver(broadcastReceiver, intentFilter);
        setContentView(R.layout.activity_add_more_indent_to_po);
        accountNameView = findViewById(R.id.account_name);
        touchLayout = findViewById(R.id.addmore);
        continueLayout = findViewById(R.id.continuebutton);
        backLayout = findViewById(R.id.backicon);
        siteBalanceView = findViewById(R.id.sitebalance);
        companyBalanceView = findViewById(R.id.companybalance);
        amountEdit = findViewById(R.id.amountdetails);
        descriptionEdit = findViewById(R.id.description);
        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison ignores case, so "n" also blocks; any other value, including the
                // initial empty string, lets the entry through.
                if (allowFlag.equalsIgnoreCase("N")) {
                    Toast.makeText(AddMoreIndenttoPO.this, reason, Toast.LENGTH_SHORT).show();
                } else {
                    if (validateFields()) {

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("accid", accountId);
                            jsonObject.put("account_name", accountNameView.getText().toString());
                            jsonObject.put("amount", amountEdit.getText().toString());
                            jsonObject.put("description", descriptionEdit.getText().toString());
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                        // Appends to a static array owned by SelectPartyName, so entries outlive
                        // this screen and build up across visits; each valid press adds one more
                        // object.
                        SelectPartyName.jsonArray2.put(jsonObject);
                        Intent intent = new Intent(AddMoreIndenttoPO.this, SelectedPartynameDetails.class);
                        startActivity(intent);
                    }
                }
            }
        });
        touchLayout.setOnTouchListener(this);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both values come from the launching intent; accountId is later sent as acc_id and stored
        // in the entry as accid.
        accountNameView.setText(getIntent().getStringExtra("account_name"));
        accountId = getIntent().getStringExtra("account_id");
    }

    @Override
    protected void onResume() {
        super.onResume();
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        // The inputs are cleared on every resume, so returning from the details screen starts a
        // fresh entry, and the balance request below runs again to refresh allowFlag.
        amountEdit.setText("");
        descriptionEdit.setText("");
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        getJsonData();

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the finger-up event acts, and true is returned for every event, so the layout
        // consumes the whole gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (view.getId()) {
                case R.id.addmore:


                    if (validateFields()) {


                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("accid", accountId);
                            jsonObject.put("account_name", accountNameView.getText().toString());
                            jsonObject.put("amount", amountEdit.getText().toString());
                            jsonObject.put("description", descriptionEdit.getText().toString());
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                        SelectPartyName.jsonArray2.put(jsonObject);
                        Intent intent = new Intent(this, SelectPartyName.class);
                        startActivity(intent);
                        // Unlike the continue button, this path finishes the screen after opening
                        // party selection, so back navigation does not return here.
                        finish();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Checks the amount before the description and stops at the first empty field, focusing it and
     * showing its error; a field holding only spaces counts as filled, because isEmpty tests for
     * length zero.
     */
    public boolean validateFields() {
        if (TextUtils.isEmpty(amountEdit.getText().toString())) {
            amountEdit.requestFocus();
            amountEdit.setError(getString(R.string.enter_amount));
            return false;
        } else if (TextUtils.isEmpty(descriptionEdit.getText().toString())) {
            descriptionEdit.requestFocus();
            descriptionEdit.setError(getString(R.string.enter_description));
            return false;
        }
        return true;
    }

    private void getJsonData() {
        showProgressDialog(getString(R.string.wait_loading_data));
        String apiUrl = mainUrl + "/app/api.php?s=spt_get_closing_bal";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is closed before parsing so it also disappears when parsing
                    // throws; the catch closes it again.
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    // res_code "1" means success, "0" shows the server message, and "3" treats the
                    // session as expired; any other code leaves the screen unchanged with the
                    // dialog closed.
                    if (res_code.equals("1")) {
                        // Only the first element of data is read; getString throws if is_allow,
                        // reason, opBal or opBalall is missing, which lands in the catch and
                        // leaves allowFlag as it was.
                        JSONObject jsonObject1 = jsonObject.getJSONArray("data").getJSONObject(0);
                        allowFlag = jsonObject1.getString("is_allow");
                        reason = jsonObject1.getString("reason");
                        siteBalanceView.setText(getString(R.string.rs_) + " " + jsonObject1.getString("opBal"));
                        companyBalanceView.setText(getString(R.string.rs_) + " " + jsonObject1.getString("opBalall"));
                    } else if (res_code.equals("0")) {
                        Toast.makeText(AddMoreIndenttoPO.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(AddMoreIndenttoPO.this, res_msg, Toast.LENGTH_SHORT).show();
                        // This broadcast also reaches this screen's own receiver, so the screen
                        // finishes while the PIN screen opens.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(AddMoreIndenttoPO.this, EnterCpin.class);
                        startActivity(intent1);
                    }
                } catch (JSONException e) {
                    // The raw response and the exception text are passed on with the class name
                    // before the user sees the error.
                    sendJsonErrorToServer(className, response, e.toString());
                    cancelProgressDialog();
                    Toast.makeText(AddMoreIndenttoPO.this, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                Toast.makeText(AddMoreIndenttoPO.this, error.toString(), Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId == null ? "" : userId);
                map.put("token", token = getSharedPreferences().getString("token", ""));
                map.put("acc_id", accountId);

                return GeneralUtility.filterParams(map);
            }
        };
        stringRequest.setTag(className);
        // Allows 30000 ms per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by the class tag stops an in-flight balance request, so its listener does not
        // update a stopped screen.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }


}
