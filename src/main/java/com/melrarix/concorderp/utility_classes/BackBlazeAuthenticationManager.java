package com.melrarix.concorderp.utility_classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Fetches the upload authorisation for the cloud photo store through the ERP server and keeps it
 * in the preferences "authorizationToken" and "uploadUrl", which ImagesAttendanceSyncBackBlaze
 * sends with each photo. A failed fetch keeps the values stored before.
 */
public class BackBlazeAuthenticationManager {

    private static final String TAG = "BackBlazeAuthenticationManager";
    private final Context context;

    public BackBlazeAuthenticationManager(Context context) {
        this.context = context;
    }

    public void syncAuthToken() {
        // the session as the attendance screen reads it
        SharedPreferences session = MyApplicationClass.getInstance().getSharedPreferences();
        String mainUrl = session.getString("main_url", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", session.getString("user_id", ""));
        params.put("token", session.getString("token", ""));

        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, mainUrl + "/app/api.php?s=backblaze_auth", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("1".equals(jsonObject.getString("res_code"))) {
                        // the same file the upload worker reads
                        SharedPreferences.Editor editor = context.getSharedPreferences("MySharedpreferences", Context.MODE_PRIVATE).edit();
                        editor.putString("authorizationToken", jsonObject.getString("authorizationToken"));
                        editor.putString("uploadUrl", jsonObject.getString("uploadUrl"));
                        editor.apply();
                    }
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error);
            }
        });
        request.setmParams(params);
        request.setShouldCache(false);
        request.setTag(TAG);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }
}
