/*
 * Crash screen that sends the crash details and a description of the device to the server's error
 * log. CustomActivityOnCrash supplies the error text from the intent that started this activity.
 * onResume reads the URL, user id and client id from preferences and, while reportSent is false,
 * calls sendErrorReportToServer. That method first builds deviceInfo through getDeviceInfo and
 * then posts it together with the error. The progress bar stays visible until a response or error
 * arrives. restart opens SplashScreen and closes this screen.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionReporter extends CommonBaseActivity {
    String mainUrl;
    String clientId;
    String userId;
    private final String TAG = ExceptionReporter.class.getSimpleName();
    JSONArray deviceInfoList;
    JSONObject deviceInfo;
    RequestQueue requestQueue;
    ProgressBar progressBar;
    /**
     * Keeps the report from being sent twice: set before the first send, and true from the start
     * when a saved state exists, so a recreated instance does not resend.
     */
    boolean reportSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_reporter);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        reportSent = savedInstanceState != null;


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Preferences are read on every resume, though only the first resume sends a report.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        clientId = getSharedPreferences().getString("client_id", "");

        if (!reportSent) {
            reportSent = true;
            // The error details are taken from the intent that CustomActivityOnCrash used to start
            // this activity.
            String error = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());
            progressBar.setVisibility(View.VISIBLE);
            sendErrorReportToServer(error);
        }

    }

    private void sendErrorReportToServer(final String errorDetails) {
        getDeviceInfo();
        HashMap<String, String> deviceMap = new HashMap<>();

        if (TextUtils.isEmpty(userId) | userId==null) {
            userId = "";
        }

        if (TextUtils.isEmpty(clientId)| clientId==null) {
            clientId = "";
        }


        String URL;

        // With no stored base URL a fixed default host is used, so a report can still be sent.
        if (mainUrl == null || mainUrl.isEmpty()) {
            URL = "http://erp.example/app/elog.php?";
        } else
            URL = mainUrl + "/app/elog.php?";

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);

                    String code = jsonObject.getString("res_code");
                    String message = jsonObject.getString("res_msg");
                    if (code.equalsIgnoreCase("1")) {
                        Toast.makeText(ExceptionReporter.this, "Error reporting successfull", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (code.equals("0")) {
                        Toast.makeText(ExceptionReporter.this, message, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // On a parse failure the device info, not the server's response, is sent as
                    // the payload of the JSON error report.
                    sendJsonErrorToServer(TAG, deviceInfo.toString(), e.toString());
                    Toast.makeText(ExceptionReporter.this, "Error reporting failed " + e.toString(), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GeneralUtility.showError(error, ExceptionReporter.this);
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();

                params.put("client", clientId);
                params.put("user_id", userId == null ? "" : userId);
                params.put("deviceinfo", deviceInfo.toString());
                params.put("error", errorDetails);

                return GeneralUtility.filterParams(params);
            }
        };

        // 30-second first timeout with one retry; Volley's backoff makes the retry wait 60
        // seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1, 1.0f));
        requestQueue.add(stringRequest);
    }


    /**
     * Builds deviceInfo as {"device_info": [...]}, where each array element is a one-key object
     * that pairs a header with the value at the same index, such as {"MODEL": Build.MODEL}. Both
     * arrays hold 15 entries and must stay aligned. An empty object is appended after them.
     */
    private void getDeviceInfo() {
        deviceInfoList = new JSONArray();
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        String[] deviceInfoHeaders = {"SERIAL", "MODEL", "ID", "Manufacture", "brand", "build_type", "user", "INCREMENTAL",
                "SDK", "BOARD", "HOST", "FINGERPRINT", "Version Code", "App Version", "App Name"};

        String[] deviceInfoValues = {Build.SERIAL, Build.MODEL, Build.ID, Build.MANUFACTURER, Build.BRAND, Build.TYPE, Build.USER, Build.VERSION.INCREMENTAL,
                Build.VERSION.SDK, Build.BOARD, Build.HOST, Build.FINGERPRINT, Build.VERSION.RELEASE, packageInfo.versionName, "Concord ERP"};

        // The loop is bounded by the values array, so the headers array must be at least as long.
        for (int i = 0; i < deviceInfoValues.length; i++) {
            JSONObject deviceObj = new JSONObject();
            try {
                deviceObj.put(deviceInfoHeaders[i], deviceInfoValues[i]);
                deviceInfoList.put(deviceObj);
            } catch (JSONException e) {
                sendJsonErrorToServer(TAG, deviceInfoList.toString(), e.toString());
                e.printStackTrace();
            }

        }
        JSONObject appInfoObj = new JSONObject();
        deviceInfoList.put(appInfoObj);

        deviceInfo = new JSONObject();
        try {
            deviceInfo.put("device_info", deviceInfoList);
        } catch (JSONException e) {
            sendJsonErrorToServer(TAG, deviceInfo.toString(), e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Opens SplashScreen and finishes this crash screen.
     */
    public void restart(View v) {
        Intent intent = new Intent(this, SplashScreen.class);
        startActivity(intent);
        finish();
    }
}
