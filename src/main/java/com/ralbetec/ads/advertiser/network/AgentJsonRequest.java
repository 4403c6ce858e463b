/*
 * A Volley JSON request that always uses GET and applies the caller's tag, a 10-second timeout
 * with one retry, and a fixed User-agent header. Each construction also resets the process-wide
 * HTTPS defaults through TrustAllManager.
 */
package com.ralbetec.ads.advertiser.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AgentJsonRequest extends JsonObjectRequest {
	public AgentJsonRequest(String tag, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, jsonRequest, listener, errorListener);
		TrustAllManager.installTrustAll();
		setTag(tag);
		setRetryPolicy(
				new DefaultRetryPolicy(10000, 1, 1.0F)
		);
	}
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The returned map holds only the User-agent, so it replaces Volley's default headers
		// rather than adding to them.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-agent", "ExampleAndroidGameSDK 4.0 40");
		return headers;
	}
}
