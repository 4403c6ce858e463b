package com.ralbetec.ads.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * GET request (method 0) with a JSON body, a fixed user-agent header, a 10 s timeout and no
 * retries.
 */
public final class JsonApiRequest extends JsonObjectRequest {

    /**
     * Creates a new GET request.
     *
     * @param tag           request tag
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   JSON object passed along with the request
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener
     */
    public JsonApiRequest(String tag, String url, JSONObject jsonRequest,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, jsonRequest, listener, errorListener);
        // Replaces the default HttpsURLConnection socket factory on every construction.
        TrustAllManager.installTrustAll();
        setTag(tag);
        // 10000 ms timeout, 0 retries and multiplier 1.0, so there is exactly one attempt.
        setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                1.0F));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-agent", "AcmeAndroidGameSDK 4.0 40");
        return headers;
    }
}
