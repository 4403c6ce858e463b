/*
 * Keeps one static Volley RequestQueue shared by every instance and subclass, and wraps URLs in
 * ApiJsonRequest objects placed on it. The queue must exist before addJsonRequest or cancelAll
 * runs, so an instance has to be constructed, or getRequestQueue called with a context, first.
 */
package com.ralbetec.ads.advertiser.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RequestHelper {
	private static RequestQueue requestQueue;
	
	public RequestHelper(Context context) {
		// Each new instance replaces the shared queue; requests already on the old queue can no
		// longer be reached through cancelAll.
		requestQueue = Volley.newRequestQueue(context);
	}
	
	private static void initRequestQueue(Context context) {
		requestQueue = Volley.newRequestQueue(context);
	}
	
	/**
	 * Reuses the existing queue and creates one from the context only when none exists; with no
	 * queue and a null context it throws.
	 */
	public static RequestQueue getRequestQueue(Context context) {
		if (requestQueue != null) {
			return requestQueue;
		} else if (context != null) {
			requestQueue = Volley.newRequestQueue(context);
			if (requestQueue != null) {
				return requestQueue;
			} else {
				throw new IllegalStateException("RequestQueue cannot not initialized");
			}
		} else {
			throw new IllegalStateException("RequestQueue cannot not initialized with context is null");
		}
	}
	
	protected static void addJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		ApiJsonRequest jsonRequest = new ApiJsonRequest(url, listener, errorListener);
		requestQueue.add(jsonRequest);
	}
	
	private static void addFormRequest(String url, List<BasicNameValuePair> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		ApiJsonRequest jsonRequest = new ApiJsonRequest(url, params, listener, errorListener);
		requestQueue.add(jsonRequest);
	}
	
	protected static void cancelAll() {
		// The filter accepts every request, so everything pending on the queue is cancelled, not
		// just requests from one caller.
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public final boolean apply(Request<?> request) {
				return true;
			}
		});
	}
}
