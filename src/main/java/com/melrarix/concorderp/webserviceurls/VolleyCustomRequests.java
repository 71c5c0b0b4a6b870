/*
 * Volley request that hands the raw response body to the listener as bytes and sends the supplied
 * parameters after passing them through GeneralUtility.filterParams. Cache metadata is taken from
 * the response headers.
 */
package com.melrarix.concorderp.webserviceurls;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.util.HashMap;
import java.util.Map;

public class VolleyCustomRequests extends Request<byte[]> {
    Response.Listener<byte[]> responseListener;
    HashMap<String,String> params;
    public VolleyCustomRequests(int method, String url, Response.Listener<byte[]> listener,
                                Response.ErrorListener errorListener,HashMap<String, String> params) {
        super(method, url, errorListener);
        this.responseListener = listener;
        this.params=params;
    }
    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The body is not decoded; the cache entry is built from the response's HTTP headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        responseListener.onResponse(response);
    }
    @Override
    protected Map<String, String> getParams()  throws AuthFailureError {
        // Volley calls this to build the form body for requests that carry one, such as POST.
        return GeneralUtility.filterParams(params);
    }
}
