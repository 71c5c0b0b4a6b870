package com.melrarix.concorderp.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * StringRequest whose form fields are handed in with setmParams before it is queued.
 */
public class ConcordNetworkRequests extends StringRequest {

    private Map<String, String> mParams = new HashMap<>();

    public ConcordNetworkRequests(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void setmParams(Map<String, String> mParams) {
        this.mParams = mParams;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return GeneralUtility.filterParams(mParams);
    }
}
