/*
 * Volley request whose response body is parsed into a JSONObject and handed to the listener, while
 * failures go to the error listener given to the superclass. One constructor makes a GET with no
 * form fields; the other makes a POST whose name/value pairs become the form body through
 * getParams. Both set the same retry policy and switch off Volley's debug logging.
 */
package com.ralbetec.ads.advertiser.network;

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

public final class ApiJsonRequest extends Request {
	private Response.Listener<JSONObject> listener;
	private List<BasicNameValuePair> params;
	
	public ApiJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// 0 = GET
		super(Method.GET, url, errorListener);
		
		// This is a static flag, so it turns off Volley debug logging for the whole process, not
		// just for this request.
		VolleyLog.DEBUG = false;

		this.listener = listener;
		
		params = null;
		
		// 10000 ms timeout, one retry, backoff 1.0: Volley adds timeout times the multiplier on
		// each retry, so the retry waits 20000 ms.
		setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
	}

	public ApiJsonRequest(String url, List<BasicNameValuePair> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// 1 = POST
		super(Method.POST, url, errorListener);
		
		VolleyLog.DEBUG = false;

		this.listener = listener;
		
		this.params = params;
		
		setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
	}
	
	private void notifyListener(JSONObject object) {
		this.listener.onResponse(object);
	}
	
	@Override
	protected final Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
		try {
			// Decodes using the charset from the Content-Type header; an unknown charset ends in
			// the UnsupportedEncodingException branch, and a body that is not a JSON object ends
			// as a ParseError.
			String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
			
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(networkResponse));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}
	
	@Override
	protected final Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		
		// If two pairs share a name, the later one overwrites the earlier one in the map.
		for (BasicNameValuePair parameter : this.params) {
			params.put(parameter.getName(), parameter.getValue());
		}
		
		return params;
	}
	
	@Override
	public final Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		
		return headers;
	}

	@Override
	protected final void deliverResponse(Object response) {
		// The cast is needed because the class extends the raw Request type.
		JSONObject responseJSON = (JSONObject) response;
		
		this.listener.onResponse(responseJSON);
	}
}
