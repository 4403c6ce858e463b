/*
 * Sends a list of name-value pairs as a form POST and hands the reply to the caller's listener as
 * a JSONObject. While sending, Volley calls getParams and getHeaders. It then calls
 * parseNetworkResponse on a worker thread and passes the parsed object to deliverResponse. Bad
 * encoding or bad JSON becomes a ParseError, which Volley routes to the error listener.
 */
package com.ralbetec.ads.network;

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

/**
 * POST (method 1) form request whose response is parsed as a JSONObject, with a 10 s timeout and
 * one attempt.
 */
public final class FormPostRequest extends Request<JSONObject> {

  /**
   * The pairs are kept as given until Volley asks for the form body.
   */
  private List<BasicNameValuePair> params;
  /**
   * May be null, and then successful responses are dropped.
   */
  private Response.Listener listener;

  public FormPostRequest(String tag, String link, List<BasicNameValuePair> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(Method.POST, link, errorListener);
    // Replaces the process-wide default HTTPS socket factory each time a request is built.
    TrustAllManager.installTrustAll();
    this.params = params;
    this.listener = listener;
    setTag(tag);
    setRetryPolicy(new DefaultRetryPolicy(
            10000,
            0,
            1.0F));
  }

  private void notifyListener(JSONObject response) {
    if (listener != null) {
      listener.onResponse(response);
    }
  }

  @Override
  public Map<String, String> getParams() throws AuthFailureError {
    Map<String, String> requestParams = new HashMap<String, String>();
    // A repeated name keeps only its last value, so the pairs a=1 then a=2 send a=2. HashMap also
    // keeps no field order.
    for (BasicNameValuePair pair : params) {
      requestParams.put(pair.getName(), pair.getValue());
    }
    return requestParams;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("User-agent", "AcmeAndroidGameSDK 4.0 40");
    return headers;
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    try {
      // Decodes with the charset from the response headers, or Volley's default when none is
      // given.
      String jsonString = new String(response.data,
              HttpHeaderParser.parseCharset(response.headers));
      return Response.success(new JSONObject(jsonString),
              HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      return Response.error(new ParseError(e));
    } catch (JSONException je) {
      return Response.error(new ParseError(je));
    }
  }

  @Override
  protected void deliverResponse(JSONObject data) {
    if (listener != null) {
      listener.onResponse(data);
    }
  }
}
