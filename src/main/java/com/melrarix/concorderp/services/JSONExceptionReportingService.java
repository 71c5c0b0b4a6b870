package com.melrarix.concorderp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService that posts a client-side error report (tag, raw JSON, message) together with
 * stored device info.
 */
public class JSONExceptionReportingService extends IntentService {

    SharedPreferences preferences;
    private JSONObject jsonObject;

    public JSONExceptionReportingService() {
        super("JSONExceptionReportingService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            final String response = intent.getStringExtra("json"), error_msg = intent.getStringExtra("error"),
                    tag = intent.getStringExtra("tag");
            sendErrorReportToServer(response, error_msg, tag);
        }
    }

    public void sendErrorReportToServer(final String response, final String error_msg, final String tag) {
        if (preferences == null)
            getSharedPreference();

        // Parsed once and then cached. If "device_info" is missing or not JSON, it stays null and
        // parsing is tried again on the next call.
        if (jsonObject == null) {
            try {
                jsonObject = new JSONObject(preferences.getString("device_info", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final String main_url = preferences.getString("main_url", ""), user_id =
                preferences.getString("user_id", ""), client = preferences.getString("client_id", "");
        // Empty client or user ids are sent as "0".
        final String error = "\nClass name:-" + tag + "\nJSON Data:-" + response + "\nError:-" + error_msg + "\n",
                client_id = TextUtils.isEmpty(client) ? "0" : client;
        String userid = TextUtils.isEmpty(user_id) ? "0" : user_id;

        // Falls back to a fixed host when no main_url is stored.
        final String url = main_url.isEmpty() ? "http://concord.example/app/elog.php?" :
                main_url + "/app/elog.php?";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // res_code "1" is ignored, "0" shows res_msg as a toast, and any other value
                    // does nothing.
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code"), res_msg = jsonObject.getString("res_msg");
                    if (res_code.equalsIgnoreCase("1")) {

                    } else if (res_code.equals("0")) {
                        Toast.makeText(JSONExceptionReportingService.this, res_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("client", client_id);
                params.put("user_id", userid == null ? "" : userid);
                params.put("deviceinfo", jsonObject == null ? "" : jsonObject.toString());
                params.put("error", error);
                return GeneralUtility.filterParams(params);
            }
        };

        // Tagged with the caller's tag so requests can be cancelled by it.
        stringRequest.setTag(tag);
        // 30 s timeout with default retries. A backoff multiplier of 1.0 keeps each retry at 30 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        requestQueue.add(stringRequest);
    }

    private void getSharedPreference() {
        preferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
    }
}
