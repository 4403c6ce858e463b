/*
 * Volley string request preset with an ad SDK user agent header, a 10-second timeout and no
 * retries.
 */
package com.ralbetec.ads.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class AdsStringRequest extends StringRequest {

    private AdsStringRequest(String tag, String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        // Each construction replaces the process-wide default HTTPS socket factory.
        TrustAllManager.installTrustAll();
        setTag(tag);
        setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                1.0F));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-agent", "AcmeAndroidAdsSDK");
        return headers;
    }
}
