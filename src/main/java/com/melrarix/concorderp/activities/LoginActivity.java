package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.BuildConfig;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Client code, user name and password go to the client login (BuildConfig.BASE_URL, or the
 * "erp.base_url" system property where a run points it elsewhere). Its reply names the company's
 * server and the user; VerifyOTP goes on from there.
 */
public class LoginActivity extends CommonBaseActivity {
    private static final String TAG = "LoginActivity";

    EditText clientField, usernameField, passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        clientField = findViewById(R.id.client_code);
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFields(true)) {
                    login(false);
                }
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFields(false)) {
                    login(true);
                }
            }
        });
    }

    private boolean validateFields(boolean withPassword) {
        if (TextUtils.isEmpty(clientField.getText().toString().trim())) {
            clientField.setError("Enter client code");
            return false;
        }
        if (TextUtils.isEmpty(usernameField.getText().toString().trim())) {
            usernameField.setError("Enter user name");
            return false;
        }
        if (withPassword && TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError("Enter password");
            return false;
        }
        return true;
    }

    /**
     * With forgot set, the server sends an OTP for a new password instead of checking one.
     */
    private void login(final boolean forgot) {
        showProgressDialog("Please wait...");
        final String username = usernameField.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        params.put("client", clientField.getText().toString().trim());
        params.put("username", username);
        params.put("password", passwordField.getText().toString());
        params.put("forgot", forgot ? "1" : "0");
        String url = System.getProperty("erp.base_url", BuildConfig.BASE_URL);
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.getString("res_code").equals("1")) {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("res_msg"), Toast.LENGTH_SHORT).show();
                    } else if (forgot) {
                        MyApplicationClass app = (MyApplicationClass) getApplication();
                        app.setMode(jsonObject.getString("mode"));
                        app.setMain_url(jsonObject.getString("main_url"));
                        app.setUser_id(jsonObject.getString("user_id"));
                        Intent intent = new Intent(LoginActivity.this, NewPasswordActivity.class);
                        intent.putExtra("otp", jsonObject.optString("otp"));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LoginActivity.this, VerifyOTP.class);
                        intent.putExtra("js", response);
                        intent.putExtra("main_base_url", jsonObject.getString("main_url"));
                        intent.putExtra("user", username);
                        intent.putExtra("cid", jsonObject.getString("cid"));
                        intent.putExtra("mobile_number", jsonObject.getString("mobile_number"));
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(TAG, response, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                GeneralUtility.showError(error, LoginActivity.this);
            }
        });
        request.setmParams(params);
        request.setTag(TAG);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }
}
