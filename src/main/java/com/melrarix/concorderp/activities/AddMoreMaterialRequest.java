/*
 * Collects one account's amount and description as a requisition entry, after loading the
 * account's closing balances from the server each time the screen resumes. onCreate binds the
 * views, reads the account name and id from the launching intent, and registers a receiver that
 * closes this screen. onResume clears the inputs, reads the base URL and user id, and posts the
 * balance request. The response sets isAllowed and reason and fills both balance views. Either
 * action appends the entry to the static SelectPartyName.jsonArray2, and onStop cancels requests
 * tagged with the class name.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoreMaterialRequest extends CommonBaseActivity implements View.OnTouchListener {
    String token,mainUrl,userId;
    /**
     * isAllowed starts empty, so Continue is not blocked before the balance response arrives; only
     * "N", in any case, blocks it, and reason is the server text shown when it does.
     */
    String simpleClassName = getClass().getSimpleName(), reason, isAllowed = "";
    TextView siteBalanceView, companyBalanceView, accountNameView;
    String accountId;
    MaterialRippleLayout continueButton, backButton;
    CustomLayoutForTouch addMoreLayout;
    EditText amountField, descriptionField;
    SharedPreferences sharedPrefs;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver finishes this screen on either broadcast, including the
        // ACTION_SESSION_EXPIRED this screen sends itself when the server returns code 3; it is
        // registered here and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        intentFilter.addAction("ACTION_PAYMENT_SAVED");
        registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, intentFilter);

        setContentView(R.layout.activity_add_more_material_requisition);
        accountNameView = (TextView) findViewById(R.id.account_name);
        addMoreLayout = (CustomLayoutForTouch) findViewById(R.id.addmore);
        continueButton = (MaterialRippleLayout) findViewById(R.id.continuebutton);
        backButton = (MaterialRippleLayout) findViewById(R.id.backicon);
        siteBalanceView = (TextView) findViewById(R.id.sitebalance);
        companyBalanceView = (TextView) findViewById(R.id.companybalance);
        amountField = (EditText) findViewById(R.id.amountdetails);
        descriptionField = (EditText) findViewById(R.id.description);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The server can forbid adding entries, and the toast then shows its reason
                // instead of saving anything.
                if (isAllowed.equalsIgnoreCase("N")) {
                    Toast.makeText(AddMoreMaterialRequest.this, reason, Toast.LENGTH_SHORT).show();
                } else {
                    if (validateFields()) {
                        // A JSONException is only logged, so a partly filled object would still be
                        // appended below.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("accid", accountId);
                            jsonObject.put("account_name", accountNameView.getText().toString());
                            jsonObject.put("amount", amountField.getText().toString());
                            jsonObject.put("description", descriptionField.getText().toString());
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                        // The array is static and shared with the other screens, so the entry
                        // stays after this screen closes; Continue does not finish, so Back
                        // returns here with the fields cleared by onResume.
                        SelectPartyName.jsonArray2.put(jsonObject);
                        Intent i = new Intent(AddMoreMaterialRequest.this, SelectedPartynameDetails.class);
                        startActivity(i);
                    }
                }

            }
        });
        addMoreLayout.setOnTouchListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        accountNameView.setText(getIntent().getStringExtra("account_name"));
        accountId = getIntent().getStringExtra("account_id");
    }

    @Override
    protected void onResume() {
        super.onResume();
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs),
                Context.MODE_PRIVATE);
        // Clearing on every resume keeps an entry already appended from being added again
        // unchanged when the user comes back; the balances are also fetched again each time.
        amountField.setText("");
        descriptionField.setText("");
        mainUrl = getSharedPreferences().getString("main_url","");
        userId = getSharedPreferences().getString("user_id","");
        // when entering this activity, get closing balance
        getJsonData();

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the finger lift acts, and returning true consumes every event for this layout, so
        // no other touch handling reaches it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (view.getId() == R.id.addmore) {
                // if user pressed add-more button without entering amount or description
                // show error to user.
                if (validateFields()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("accid", accountId);
                        jsonObject.put("account_name", accountNameView.getText().toString());
                        jsonObject.put("amount", amountField.getText().toString());
                        jsonObject.put("description", descriptionField.getText().toString());
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                    SelectPartyName.jsonArray2.put(jsonObject);

                    Intent mainIntent = new Intent(AddMoreMaterialRequest.this, SelectPartyName.class);
                    startActivity(mainIntent);
                    // Unlike Continue, this path finishes the screen, so Back from SelectPartyName
                    // does not reopen it.
                    finish();
                }
            }
        }
        return true;
    }

    /**
     * Checks amount before description, so only the first empty field gets focus and an error;
     * TextUtils.isEmpty only tests for zero length, so a string of spaces passes and the amount is
     * not checked as a number.
     */
    public boolean validateFields() {
        if (TextUtils.isEmpty(amountField.getText().toString())) {

            amountField.requestFocus();
            amountField.setError(getString(R.string.enter_amount));
            return false;
        }
        if (TextUtils.isEmpty(descriptionField.getText().toString())) {
            descriptionField.requestFocus();
            descriptionField.setError(getString(R.string.enter_description));
            return false;
        }
        return true;
    }

    private void getJsonData() {
        // Each exit below dismisses this dialog: the response handler at its start, the JSON catch
        // and the error listener.
        showProgressDialog(getString(R.string.wait_loading_data));

        String url = mainUrl + "/app/api.php?s=spt_get_closing_bal";
        RequestQueue sr = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject main = new JSONObject(response);
                    String errorCode = main.getString("res_code");
                    String message = main.getString("res_msg");
                    // Code "1" is success, "0" shows the server message, and "3" means the session
                    // expired; any other code is ignored, leaving the balance views unchanged.
                    if (errorCode.equals("1")) {

                        JSONArray jsonArray = main.getJSONArray("data");
                        // Only the first element is read; an empty data array throws JSONException
                        // and lands in the catch below.
                        JSONObject object = jsonArray.getJSONObject(0);

                        isAllowed = object.getString("is_allow");
                        reason = object.getString("reason");

                        siteBalanceView.setText(getString(R.string.rs_) + " " +
                                object.getString("opBal"));
                        companyBalanceView.setText(getString(R.string.rs_) + " " +
                                object.getString("opBalall"));
                    } else if (errorCode.equals("0")) {
                        Toast.makeText(AddMoreMaterialRequest.this, message, Toast.LENGTH_SHORT).show();

                    } else if (errorCode.equals("3")) {
                        Toast.makeText(AddMoreMaterialRequest.this, message, Toast.LENGTH_SHORT).show();
                        // This broadcast closes every screen registered for it, this one included,
                        // before the PIN screen is opened.
                        Intent i = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(i);
                        Intent mainIntent = new Intent(AddMoreMaterialRequest.this, EnterCpin.class);
                        startActivity(mainIntent);

                    }
                } catch (JSONException e) {
                    // The raw response goes to the base class's error report together with the
                    // exception text.
                    sendJsonErrorToServer(simpleClassName,response,e.toString());
                    cancelProgressDialog();
                    Toast.makeText(AddMoreMaterialRequest.this, e.toString(), Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                Toast.makeText(AddMoreMaterialRequest.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the token is read
                // then rather than when the request was queued; a null userId is sent as an empty
                // string.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token","");
                params.put("token", token);
                params.put("acc_id", accountId);
                return GeneralUtility.filterParams(params);
            }
        };
        request.setTag(simpleClassName);
        // 30000 ms timeout with one retry; the backoff multiplier 1.0 adds 30000 × 1.0 to the
        // timeout, so the retry waits up to 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        sr.add(request);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by the class-name tag stops a late response from updating views of a stopped
        // screen; onResume sends the request again.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(simpleClassName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate so the receiver is not left registered
        // after the activity is gone.
        unregisterReceiver(broadcastReceiver);
    }
}
