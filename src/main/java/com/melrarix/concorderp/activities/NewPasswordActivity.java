/*
 * Lets a user set a new password after an OTP step, with the OTP typed in, prefilled from the
 * launching intent in test mode, or filled by otpReceived from an SMS through the OTPListener
 * callback. onCreate and onResume copy mode, server URL and user id from the application object;
 * submitData validates the three fields and posts otp, password, user_id and mode to
 * new_password.php. Code 1 opens a success dialog leading to LoginActivity, code 0 shows the
 * server's message, and network errors offer a retry. An ACTION_FINISH broadcast finishes the
 * screen, and onStop cancels requests tagged with the class name.
 */
package com.melrarix.concorderp.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import swarajsaaj.smscodereader.interfaces.OTPListener;

public class NewPasswordActivity extends CommonBaseActivity implements OTPListener {
    EditText otpField;
    EditText passwordField;
    EditText confirmPasswordField;
    String otp, password, confirmPassword, otpHint, mainUrl, mode,userId;
    String logTag = this.getClass().getSimpleName();
    RequestQueue requestQueue;
    ProgressDialog progressDialog7;
    BroadcastReceiver finishReceiver;
    MaterialRippleLayout submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);

        progressDialog7 = new ProgressDialog(this);
        progressDialog7.setCancelable(false);
        progressDialog7.setIndeterminate(true);
        progressDialog7.setMessage("Loading..");

        otpField = findViewById(R.id.otp);
        passwordField = findViewById(R.id.password);
        confirmPasswordField = findViewById(R.id.cnfpassword);
        submitButton = findViewById(R.id.submit);
        // mode has to be set before the test-mode check below; all three values come from the
        // application object, not shared preferences.
        mode = ((MyApplicationClass) getApplication()).getMode();
        mainUrl = ((MyApplicationClass) getApplication()).getMain_url();
        userId = ((MyApplicationClass) getApplication()).getUser_id();

        // The "otp" extra is applied once, at creation, not on each resume, so an OTP typed or
        // received later is not overwritten when the screen returns.
        if (mode.equals("test")){
            if (getIntent() != null&&getIntent().hasExtra("otp")){
                otp = getIntent().getStringExtra("otp");
                otpField.setText(otp);
            }
        }

        // Any broadcast with action ACTION_FINISH finishes this activity; the registration here is
        // paired with unregisterReceiver in onDestroy.
        IntentFilter intentFilter = new IntentFilter("ACTION_FINISH");
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NewPasswordActivity.this.finish();
            }
        };
        registerReceiver(finishReceiver,intentFilter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitData();
            }
        });

        findViewById(R.id.backicon).setOnClickListener(new
View.OnClickListener() {
    @Override
    public void onClick(View view) {
        onBackPressed();
    }
});
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading here picks up the values onRestoreInstanceState wrote into the application
        // object, since Android calls it before onResume.
        mode = ((MyApplicationClass) getApplication()).getMode();
        mainUrl = ((MyApplicationClass) getApplication()).getMain_url();
        userId = ((MyApplicationClass) getApplication()).getUser_id();
    }

    public void submitData() {

        // The members are filled before validation because validateFields and getParams read them,
        // not the views.
        otp = otpField.getText().toString();
        password = passwordField.getText().toString();
        confirmPassword = confirmPasswordField.getText().toString();

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        confirmPassword = confirmPasswordField.getText().toString();
        password = passwordField.getText().toString();
        System.out.println("*"+otp+"* "+otpHint);
        if (validateFields()) {

            // This progress dialog comes from the base class and is closed by whichever listener
            // runs.
            showProgressDialog("please wait...");
            String url = mainUrl + "/app/new_password.php";
            StringRequest request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        cancelProgressDialog();
                        JSONObject jsonObject = new JSONObject(response);

                        // Missing keys throw JSONException into the catch below; codes other than
                        // "1" and "0" only close the dialog without a message.
                        String resCode = jsonObject.getString("res_code");
                        String resMsg = jsonObject.getString("res_msg");
                        if (resCode.equals("1")) {
                            showAlertDialog();
                        } else if (resCode.equals("0")) {
                            Toast.makeText(NewPasswordActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // A reply that is not valid JSON is reported to the server under logTag
                        // with the raw text and shown to the user in a toast.
                        sendJsonErrorToServer(logTag, response, e.toString());
                        cancelProgressDialog();
                        GeneralUtility.log(e.toString());
                        Toast.makeText(NewPasswordActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    cancelProgressDialog();
                    // The retry action runs submitData again, re-reading and re-validating the
                    // fields rather than resending the old request.
                    showVolleyErrorSnackBar(error, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitData();
                        }
                    });
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Built by Volley when the POST body is made, so the members are read as they
                    // are at that moment; a null userId becomes an empty string, and
                    // GeneralUtility.filterParams processes the map before it is sent.
                    Map<String, String> params = new HashMap<>();
                    params.put("otp", otp);
                    params.put("password", password);
                    params.put("user_id", userId == null ? "" : userId);
                    params.put("mode", mode);


                    return GeneralUtility.filterParams(params);
                }
            };
            request.setTag(logTag);
            // A 30000 ms timeout with Volley's default retry count and backoff; a reply slower
            // than this makes Volley repeat the same POST.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);


        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }


    /**
     * Checks stop at the first failure and there is no length rule, so any non-empty matching pair
     * passes: "a" with "a" is accepted, while "secret1" with "secret2" fails only the last check
     * and marks both fields.
     */
    public boolean validateFields() {
        if (otp.isEmpty()) {
            otpField.setError("Enter OTP");
            return false;

        } else if (password.isEmpty()) {
            passwordField.setError("Enter password");
            return false;
        } else if (confirmPassword.isEmpty()) {
            confirmPasswordField.setError("Enter password again");
            return false;
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(this, "Password does not match", Toast.LENGTH_SHORT).show();
            passwordField.setError("password does not match");
            confirmPasswordField.setError("password does not match");
            return false;
        } else {
            return true;
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so its OK button, which starts
     * LoginActivity, is the only way on; the transparent window background leaves only the
     * inflated layout visible.
     */
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewPasswordActivity.this);
        LayoutInflater inflater = LayoutInflater.from(NewPasswordActivity.this);
        View dialogLayout = inflater.inflate(R.layout.password_changesuccessfull_layout, null, false);


        TextView btn = dialogLayout.findViewById(R.id.okbutton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });



        builder.setView(dialogLayout);

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

    }

    @Override
    public void otpReceived(String smsText) {
        // the OTP is the last word of the SMS text
        String[] str = smsText.split(" ");
        // Example: "Your code is 583102" splits into four words and "583102" fills the field.
        // split drops trailing empty strings, so a single trailing space still yields the code,
        // and text with no space is used whole.
        String otpNo = str[str.length-1];
        otpField.setText(otpNo);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onRestoreInstanceState can write them back into the application object,
        // from where onResume reads them again.
        outState.putString("userid", userId);
        outState.putString("mainurl", mainUrl);
        outState.putString("mode", mode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ((MyApplicationClass) getApplication()).setMode(savedInstanceState.getString("mode"));
        ((MyApplicationClass) getApplication()).setUser_id(savedInstanceState.getString("userid"));
        ((MyApplicationClass) getApplication()).setMain_url(savedInstanceState.getString("mainurl"));
    }

}
