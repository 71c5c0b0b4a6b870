package com.melrarix.concorderp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.KeyboardView;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Unlocks the app with the five digit cPin. The first run, with no server saved yet, goes to
 * LoginActivity. A cPin the server accepts starts a session: its values are saved in the shared
 * preferences and next_activity (or the dashboard) opens. SplashScreen's update check
 * (update_response) is shown first: a newer version is announced, a forced one blocks the cPin.
 */
public class EnterCpin extends CommonBaseActivity {
    private static final String TAG = "EnterCpin";
    private static final String[] SESSION_KEYS = {"token", "user_type", "employee_id", "employee_name", "department_id",
            "department_name", "name", "lastcompanyid", "lastsiteid", "lastfinyearid", "company_name", "site_name",
            "login_year", "from_year", "to_year", "cash_balance", "bank_balance"};

    EditText hiddenPin;
    KeyboardView keyboardView;
    String mainUrl, userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        if (TextUtils.isEmpty(mainUrl) || TextUtils.isEmpty(userId)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_enter_cpin);

        ((TextView) findViewById(R.id.username)).setText(getSharedPreferences().getString("username", ""));
        hiddenPin = findViewById(R.id.hiddenedittext);
        keyboardView = findViewById(R.id.keyboardview);
        keyboardView.setEditText(hiddenPin);
        hiddenPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 5) {
                    verifyCpin(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.forgot_cpin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotCpin();
            }
        });
        showUpdate(getIntent().getStringExtra("update_response"));
    }

    /**
     * update_info_pace's reply: update_available "1" tells the user that a new version is out;
     * with force_update "1" the message cannot be dismissed and only closes the app.
     */
    private void showUpdate(String updateResponse) {
        if (TextUtils.isEmpty(updateResponse)) {
            return;
        }
        try {
            JSONObject update = new JSONObject(updateResponse);
            if (update.optString("update_available").equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Update")
                        .setMessage(update.getString("res_msg") + " (" + update.getString("latest_version") + ")");
                if (update.optString("force_update").equals("1")) {
                    builder.setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishAffinity();
                        }
                    });
                } else {
                    builder.setPositiveButton(R.string.ok, null);
                }
                builder.show();
            }
        } catch (JSONException e) {
            sendJsonErrorToServer(TAG, updateResponse, e.toString());
        }
    }

    private void verifyCpin(final String cpin) {
        showProgressDialog("Please wait...Verifying cPin.");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("cpin", cpin);
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, mainUrl + "/app/api.php?s=verify_cpin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("res_code").equals("1")) {
                        startSession(jsonObject);
                    } else {
                        hiddenPin.setText("");
                        Toast.makeText(EnterCpin.this, jsonObject.getString("res_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(TAG, response, e.toString());
                    hiddenPin.setText("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                hiddenPin.setText("");
                GeneralUtility.showError(error, EnterCpin.this);
            }
        });
        request.setmParams(params);
        request.setTag(TAG);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

    private void startSession(JSONObject session) throws JSONException {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        for (String key : SESSION_KEYS) {
            editor.putString(key, session.optString(key, "0"));
        }
        editor.commit();
        MyApplicationClass app = (MyApplicationClass) getApplication();
        app.setToken(session.getString("token"));
        app.setMain_url(mainUrl);
        app.setUser_id(userId);

        Intent intent = new Intent(this, NewDashboardActivity.class);
        String nextActivity = getIntent().getStringExtra("next_activity");
        if (!TextUtils.isEmpty(nextActivity)) {
            try {
                intent = new Intent(this, Class.forName("com.melrarix.concorderp.activities." + nextActivity));
                intent.putExtra("params", getIntent().getStringExtra("params"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        startActivity(intent);
        finish();
    }

    /**
     * The server sends an OTP for a new cPin; in "test" mode it comes back in the reply and is
     * handed to NewCpinActivity.
     */
    private void forgotCpin() {
        showProgressDialog("Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, mainUrl + "/app/api.php?s=forgot_cpin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("res_code").equals("1")) {
                        ((MyApplicationClass) getApplication()).setMode(jsonObject.getString("mode"));
                        Intent intent = new Intent(EnterCpin.this, NewCpinActivity.class);
                        intent.putExtra("otp", jsonObject.optString("otp"));
                        startActivity(intent);
                    } else {
                        Toast.makeText(EnterCpin.this, jsonObject.getString("res_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(TAG, response, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                GeneralUtility.showError(error, EnterCpin.this);
            }
        });
        request.setmParams(params);
        request.setTag(TAG);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }
}
