/*
 * A Volley POST that sends a list of name-value pairs as form fields and parses the reply as one
 * JSON object. Volley's default body encoding reads getParams, so the fields go out URL-encoded. A
 * bad charset or a body that is not JSON becomes a ParseError, which is delivered to the error
 * listener. Each construction also resets the process-wide HTTPS defaults through TrustAllManager.
 */
package com.ralbetec.ads.advertiser.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class PostParamsRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;
    private List<BasicNameValuePair> params;

    public PostParamsRequest(String tag, String url, List<BasicNameValuePair> params,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        TrustAllManager.installTrustAll();
        // The same list object is kept, not a copy, and it is read only when the body is built.
        this.params = params;
        this.listener = listener;
        setTag(tag);
        setRetryPolicy(
                new DefaultRetryPolicy(10000, 1, 1.0F)
        );
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
            // when none is given. The cache entry is derived from the response headers.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        notifyListener(response);
    }

    private void notifyListener(JSONObject response) {
        // With a null listener, a successful reply is dropped without any callback.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
    
    @Override
    public final Map<String, String> getParams() throws AuthFailureError {
        // A later pair overwrites an earlier one with the same name. HashMap order also means the
        // encoded fields need not follow the list order.
        Map<String, String> params = new HashMap<String, String>();
        for (BasicNameValuePair nvp: this.params) {
            params.put(nvp.getName(), nvp.getValue());
        }
        
        return params;
    }
    
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // Only the User-agent is returned, so Volley's default headers are replaced.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-agent", "ExampleAndroidGameSDK 4.0 40");
        return headers;
    }
}
