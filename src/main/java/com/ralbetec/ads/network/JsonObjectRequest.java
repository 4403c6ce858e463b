/*
 * A Volley request that parses the whole response body as one JSONObject and passes it to a single
 * listener. Network errors and parse failures go to the error listener held by the Volley
 * superclass. The two GET constructors and the POST constructor each set a retry policy of one
 * attempt with no retries; POST form fields come from the name-value list.
 */
package com.ralbetec.ads.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The raw Request type is why deliverResponse takes Object and casts it.
 */
public final class JsonObjectRequest extends Request {

    private Response.Listener<JSONObject> listener;
    /**
     * Set only by the POST constructor; the GET constructors leave it null.
     */
    private List<BasicNameValuePair> params;

    public JsonObjectRequest(String url,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {

        // 0 = GET
        super(Method.GET, url, errorListener);
        VolleyLog.DEBUG = true;
        
        this.listener = listener;
        this.params = null;
    
        // DefaultRetryPolicy(initial timeout in ms, max retries, backoff): a single 10,000 ms
        // attempt with no retry, so the backoff multiplier has no effect.
        setRetryPolicy(new DefaultRetryPolicy(
                1 * 10 * 1000,
                0,
                1.0F));
    }
    
    public JsonObjectRequest(String url,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, int timeout) {

        // 0 = GET
        super(Method.GET, url, errorListener);
        VolleyLog.DEBUG = true;
        
        this.listener = listener;
        this.params = null;
        
        Log.i("", "timeout in " + timeout + " seconds");
    
        // Seconds to milliseconds: for example, a timeout of 15 gives 15,000 ms for the single
        // attempt.
        setRetryPolicy(new DefaultRetryPolicy(
                1 * timeout * 1000,
                0,
                1.0F));
    }

    public JsonObjectRequest(String url,
            List<BasicNameValuePair> params,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {

        // 1 = POST
        super(Method.POST, url, errorListener);
        VolleyLog.DEBUG = true;
        
        this.listener = listener;
        this.params = params;
    
        setRetryPolicy(new DefaultRetryPolicy(
                1 * 10 * 1000,
                0,
                1.0F));
    }

    private void deliverJson(JSONObject response) {
    	listener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; Volley's parser falls back to
            // ISO-8859-1 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Any body that is not a JSON object, such as an HTML error page, becomes a ParseError
            // for the error listener instead of reaching the success listener.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        
        // Volley calls this to build the POST form body from the pairs given to the POST
        // constructor; a repeated name keeps its last value.
        for (BasicNameValuePair item : this.params) {
            params.put(item.getName(), item.getValue());
        }

        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        // Each request carries this fixed user-agent header and no other header set by this class.
        headers.put("User-agent", "SampleAndroidAdsSDK");
        
        return headers;
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse returns success only with a JSONObject.
        JSONObject json = (JSONObject) response;
        listener.onResponse(json);
    }
}
