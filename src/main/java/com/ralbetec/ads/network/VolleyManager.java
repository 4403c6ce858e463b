/*
 * Holds one process-wide Volley RequestQueue and an ImageLoader backed by a BitmapLruCache, both
 * in static fields. initialize must run before the add and cancel methods, which use the queue
 * field without a null check; getRequestQueue can instead create the queue lazily from a Context.
 * Subclasses such as AdsApi reach the queue through the protected add methods, and every request
 * is a JsonObjectRequest.
 */
package com.ralbetec.ads.network;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class VolleyManager {

    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    /**
     * Calling this again replaces both the queue and the loader with new ones.
     */
    public static void initialize(Context context) {
        requestQueue = Volley.newRequestQueue(context, -1);
        // computeCacheSize returns kilobytes, the unit BitmapLruCache is given here.
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(computeCacheSize(context)));
    }
    
    /**
     * Returns the existing queue, or creates one from the given Context. A null Context with no
     * queue yet throws IllegalStateException.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue != null) {
            return requestQueue;
        } else if (context != null) {
            requestQueue = Volley.newRequestQueue(context, -1);
            if (requestQueue == null) {
                throw new IllegalStateException(
                        "RequestQueue cannot not initialized");
            }
            return requestQueue;
        } else {
            throw new IllegalStateException(
                    "RequestQueue cannot not initialized with context is null");
        }
    }

    /**
     * Throws until initialize has run, because only initialize creates the loader.
     */
    public static ImageLoader getImageLoader() {
        if (imageLoader != null) {
            return imageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }

    /**
     * Uses the 10-second, no-retry policy of the GET constructor.
     */
    protected static void addGetRequest(String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(url, listener,
                errorListener);
        requestQueue.add(jsonObjRequest);
    }
    
    protected static void addGetRequestWithTimeout(String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, int timeout) {
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(url, listener,
                errorListener, timeout);
        requestQueue.add(jsonObjRequest);
    }

    @SuppressWarnings("unused")
    private static void addPostRequest(String url,
            List<BasicNameValuePair> nameValuePairs,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(url,
                nameValuePairs, listener, errorListener);
        requestQueue.add(jsonObjRequest);
    }

    protected static void cancelAll() {
        // The filter accepts every request, so all queued and in-flight requests in this shared
        // queue are cancelled, including image loads.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public static int computeCacheSize(Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // getMemoryClass is the app heap limit in megabytes. The result is in kilobytes, as
        // BitmapLruCache counts: for example, 64 gives 1024*64/16 = 4096 KB.
        int memoryClass = activityManager.getMemoryClass();

        // Use 1/16th of the available memory for this memory cache.
        final int cacheSize = 1024 * memoryClass / 16;
        // The value is in kilobytes; a memory class of 128 MB gives 8192 KB.
        return cacheSize;
    }
}
