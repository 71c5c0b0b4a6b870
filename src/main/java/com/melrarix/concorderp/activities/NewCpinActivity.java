/*
 * Lets a user set a new five-character cPin after an OTP step. onResume loads mode, server URL and
 * user id; the submit button runs submitData, which checks the fields with validateFields and
 * posts otp, cpin, user_id and mode to new_cpin.php on the server. A response code of 1 opens a
 * success dialog whose button starts EnterCpin, 0 shows the server's message, and a network error
 * offers a retry that calls submitData again. Requests carry the class name as their tag so onStop
 * can cancel them, and an ACTION_FINISH broadcast closes the screen while the receiver is
 * registered between onCreate and onDestroy.
 */
package com.melrarix.concorderp.activities;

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

public class NewCpinActivity extends CommonBaseActivity {

    EditText otpField, newCpinField, confirmCpinField;
    MaterialRippleLayout submitButton;
    /**
     * logTag is the simple class name; it labels JSON error reports and is the Volley tag that
     * onStop cancels by.
     */
    String otp, cpin, confirmCpin, mainUrl, userId, mode, logTag = this.getClass().getSimpleName();
    RequestQueue requestQueue;
    BroadcastReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cpin);
        otpField = findViewById(R.id.otp);
        newCpinField = findViewById(R.id.newcpin);
        submitButton = findViewById(R.id.submitpin);
        confirmCpinField = findViewById(R.id.cnfcpin);   //Confirm cPin
        findViewById(R.id.backicon).setOnClickListener(new
        View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Any broadcast with action ACTION_FINISH finishes this activity; the registration here is
        // paired with the unregisterReceiver call in onDestroy.
        IntentFilter intentFilter = new IntentFilter("ACTION_FINISH");
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NewCpinActivity.this.finish();
            }
        };
        registerReceiver(finishReceiver,intentFilter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once, so a mode put back by onRestoreInstanceState,
        // which Android runs before onResume, is used by the next submit. mainUrl and userId come
        // from shared preferences and default to an empty string when unset.
        mode = ((MyApplicationClass) getApplication()).getMode();
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");

        // Only in test mode is the OTP taken from the launching intent's "otp" extra and filled
        // in; in live mode the field is left for the user.
        if (mode.equals("test")){
            if (getIntent() != null && getIntent().hasExtra("otp")){
                otp = getIntent().getStringExtra("otp");
                otpField.setText(otp);
            }
        }else if (mode.equals("live")){

        }

    }

    public void submitData() {

        // The fields are copied into members first because validateFields and the request's
        // getParams both read these members, not the views.
        otp = otpField.getText().toString();
        confirmCpin = confirmCpinField.getText().toString();
        cpin = newCpinField.getText().toString();

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        if (validateFields()) {

            // The progress dialog opened here is closed by whichever listener runs, or by onStop
            // if the request is cancelled.
            showProgressDialog("Please wait...");
            cpin = newCpinField.getText().toString();
            confirmCpin = confirmCpinField.getText().toString();

            String url = mainUrl + "/app/new_cpin.php";
            StringRequest request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        cancelProgressDialog();
                        JSONObject jsonObject = new JSONObject(response);


                        // getString throws JSONException if either key is missing, which lands in
                        // the catch below; a code other than "1" or "0" only closes the dialog.
                        String resCode = jsonObject.getString("res_code");
                        String resMsg = jsonObject.getString("res_msg");
                        if (resCode.equals("1")) {
                            showAlertDialog();
                        } else if (resCode.equals("0")) {
                            Toast.makeText(NewCpinActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // A reply that is not valid JSON is reported to the server under logTag
                        // with the raw text, and also shown in a toast.
                        sendJsonErrorToServer(logTag, response, e.toString());
                        cancelProgressDialog();
                        GeneralUtility.log(e.toString());
                        Toast.makeText(NewCpinActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    cancelProgressDialog();
                    // The retry action calls submitData afresh, so the fields are re-read and
                    // re-validated instead of resending the old request.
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
                    // Volley calls getParams when it builds the POST body, so the members are read
                    // as they stand then; a null userId is sent as an empty string, and the map
                    // passes through GeneralUtility.filterParams before sending.
                    Map<String, String> params = new HashMap<>();
                    params.put("otp", otp);
                    params.put("cpin", cpin);
                    params.put("user_id", userId == null ? "" : userId);
                    params.put("mode", mode);


                    return GeneralUtility.filterParams(params);
                }
            };

            request.setTag(logTag);
            // A 30000 ms timeout with Volley's default retry count and backoff multiplier; a reply
            // slower than this makes Volley send the same POST again.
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
        // A cancelled request runs neither listener, so its progress dialog is closed here; the
        // submit button can send it again.
        cancelProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }


    /**
     * Checks run in order and stop at the first failure, so one field shows an error at a time.
     * Example: otp "4821" with cpin "1234" fails the length test, 4 not being 5; cpin "12345" with
     * confirmation "12354" reaches the equality test and marks both fields.
     */
    public boolean validateFields() {
        if (otp.isEmpty()) {
            otpField.setError("Enter OTP");
            return false;
        }
        else if (cpin.length()!=5){
            newCpinField.setError("cPin must be five digit long");
            Toast.makeText(this, "cPin must be five digit long", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (cpin.isEmpty()) {
            newCpinField.setError("Enter cpin");
            return false;
        } else if (confirmCpin.isEmpty()) {
            confirmCpinField.setError("Enter cpin again");
            return false;
        } else if (!cpin.equals(confirmCpin)) {
            Toast.makeText(this, "cpin does not match", Toast.LENGTH_SHORT).show();
            newCpinField.setError("cpin does not match");
            confirmCpinField.setError("cpin does not match");
            return false;
        } else {
            return true;
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so its OK button, which starts
     * EnterCpin, is the only way on. The transparent window background leaves only the inflated
     * layout visible.
     */
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewCpinActivity.this);
        LayoutInflater inflater = LayoutInflater.from(NewCpinActivity.this);
        View dialogLayout = inflater.inflate(R.layout.cpin_changesuccessfull_layout, null, false);


        TextView btn = dialogLayout.findViewById(R.id.okbutton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewCpinActivity.this, EnterCpin.class);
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three values go to the bundle so onRestoreInstanceState can write them back into
        // the application object after the activity is recreated.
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
