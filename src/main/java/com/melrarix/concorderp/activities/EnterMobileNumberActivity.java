/*
 * Reads a visitor mobile number through a custom keypad and, once the text is exactly ten
 * characters long, asks the server about that visitor. onCreate binds the KeyboardView to the
 * ConcordEdittext, registers this activity as its TextWatcher, and reads the URL, user id and
 * token from shared preferences. onTextChanged triggers checkVisitorEntry. On res_code 0 the
 * response opens VisitorEntryForm with only the number; on res_code 1 it opens the form with the
 * first returned record; in both cases this screen then finishes. onStop cancels requests carrying
 * this class's tag.
 */
package com.melrarix.concorderp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.KeyboardView;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterMobileNumberActivity extends CommonBaseActivity implements TextWatcher {
    private String user_id,token;
    ConcordEdittext mobileNumberInput;
    private String main_url;
    InputMethodManager inputMethodManager;
    final String tag = EnterMobileNumberActivity.class.getSimpleName();
    /**
     * Rebuilt on every check and handed to the request through setmParams.
     */
    HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_mobile_number);


        mobileNumberInput = findViewById(R.id.mobile_no);
        KeyboardView kbview = (KeyboardView) findViewById(R.id.keyboardview);

        // The keypad is bound to the input, and the watcher added, only when the input view is
        // found.
        if (mobileNumberInput != null) {
            kbview.setEditText(mobileNumberInput);
            mobileNumberInput.addTextChangedListener(this);
        }
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the soft keyboard for the field, with no flags.
        inputMethodManager.showSoftInput(mobileNumberInput, 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
            if(s.length()==10) {
                checkVisitorEntry();
            }
        }
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    private void checkVisitorEntry() {
        params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("token", token);
        // The number is read from the field when the check is built, and read again when the
        // result opens the form.
        params.put("visitor_mobile", String.valueOf(mobileNumberInput.getText()));

        String URL = main_url + "/app/api.php?s=visitor_entry";

        showProgressDialog("Please wait...Checking visitor");

        ConcordNetworkRequests
                stringRequest = new ConcordNetworkRequests(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String responseCode = jsonObj.getString("res_code");
                    String response_message = jsonObj.getString("res_msg");
                    if (responseCode.equalsIgnoreCase("0")) {

                        Intent intent=new Intent(EnterMobileNumberActivity.this,VisitorEntryForm.class);
                        intent.putExtra("mobile_no", String.valueOf(mobileNumberInput.getText()));
                        startActivity(intent);
                        // The slide animation is set right after starting the form and before this
                        // screen finishes.
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        finish();

                    } else if (responseCode.equalsIgnoreCase("1")) {

                        JSONArray jsonArray = jsonObj.getJSONArray("records");
                        Intent intent=new Intent(EnterMobileNumberActivity.this, VisitorEntryForm.class);
                        // Only index 0 is passed on, as JSON text; an empty records array throws
                        // JSONException and is reported below.
                        intent.putExtra("jsonObject", String.valueOf((jsonArray.getJSONObject(0))));
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        finish();


                    } else if (responseCode.equals("3")) {
                        Toast.makeText(EnterMobileNumberActivity.this, response_message, Toast.LENGTH_SHORT).show();
                        Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(broadcastIntent);
                        Intent i = new Intent(EnterMobileNumberActivity.this, EnterCpin.class);
                        startActivity(i);
                    }
                } catch (JSONException e) {
                    // Parse failures are reported to the server; the user sees no message.
                    e.printStackTrace();
                    sendJsonErrorToServer(tag, response, e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                cancelProgressDialog();
                // The retry reruns the check with whatever number the field holds at that moment.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkVisitorEntry();
                    }
                });
            }
        });
        stringRequest.setTag(tag);
        // ConcordNetworkRequests takes its body from the map set here rather than from an
        // overridden getParams.
        stringRequest.setmParams(params);
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

        @Override
        protected void onStop() {
            super.onStop();
            // Cancels any pending visitor check once the screen is no longer visible; a cancelled
            // request runs neither callback.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
}
