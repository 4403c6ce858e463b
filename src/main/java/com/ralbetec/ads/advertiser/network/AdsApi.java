/*
 * Builds signed GET URLs for the ad server's check-in, check-out, ad and feedback endpoints and
 * puts each one on the shared queue inherited from RequestHelper as a JSON request.
 * initRequestQueue must run first, because the single instance it creates both stores the
 * application context and creates the queue that every call here posts into. Each method assembles
 * query parameters with Uri.Builder, then signs a concatenation of selected values with the key
 * from KeyStore and appends the result.
 */
package com.ralbetec.ads.advertiser.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.ralbetec.ads.advertiser.util.AesCrypto;
import com.ralbetec.ads.advertiser.util.DeviceInfo;
import com.ralbetec.ads.advertiser.util.DeviceUtil;
import com.ralbetec.ads.advertiser.util.KeyStore;
import com.ralbetec.ads.advertiser.util.AdsLog;
import com.ralbetec.ads.advertiser.volley.Response;

import org.json.JSONObject;

public final class AdsApi extends RequestHelper {
    private static final String BASE_URL = "http://beta.ads.example/";
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Set only by the constructor, so it stays null until initRequestQueue has run;
     * checkInWithType reads it for the device id and app version.
     */
    private static Context appContext;
    private static AdsApi instance;
    /**
     * Overwritten on every checkInWithType call and read only there.
     */
    private static String adId;

    private AdsApi(Context context) {
        super(context);
        appContext = context;
    }

    /**
     * Lazy singleton with no synchronization: the first caller's context is kept and contexts
     * passed later are ignored.
     */
    public static AdsApi initRequestQueue(Context context) {
        if (instance == null) {
            instance = new AdsApi(context);
        }
        return instance;
    }

    private static void cancelAllRequests() {
        cancelAll();
    }

    private static void checkIn(String appKey, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(BASE_URL + "checkin.php");
        builder.appendQueryParameter("v", "0");
        builder.appendQueryParameter("pk", appKey);
        builder.appendQueryParameter("api_key", API_KEY);

        addJsonRequest(builder.build().toString(), listener, errorListener);
    }

    private static void checkInWithType(String type, String state, String target, Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener) {
        // The id from DeviceUtil is passed through AesCrypto.decryptCbc; the result is sent as the
        // ad parameter and is also part of the signed string.
        adId = AesCrypto.decryptCbc(DeviceUtil.getDeviceId(appContext));

        AdsLog.debug("TYPE: " + type);

        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(BASE_URL + "checkin.php");
        builder.appendQueryParameter("api_key", API_KEY);
        builder.appendQueryParameter("b", "ic");
        builder.appendQueryParameter("ad", adId);
        builder.appendQueryParameter("os", "android");
        builder.appendQueryParameter("ver", DeviceInfo.getDeviceDescription());
        builder.appendQueryParameter("s", String.valueOf(0));
        builder.appendQueryParameter("n", String.valueOf(DeviceUtil.getAppVersion(appContext)));
        builder.appendQueryParameter("status", "development");
        builder.appendQueryParameter("type", type);
        builder.appendQueryParameter("name", Build.DEVICE);
        builder.appendQueryParameter("device", Build.DEVICE + " " + DeviceInfo.getDeviceDescription());
        builder.appendQueryParameter("v", "1");
        // State and target are sent only for the icon type; other types leave them out of both the
        // URL and the signature.
        if (type.equals("icon")) {
            builder.appendQueryParameter("state", state);
            builder.appendQueryParameter("target", target);
        }


        // Concatenates the same values in the same order as the query parameters above, leaving
        // out v and the signature itself, so any parameter added, removed or reordered there must
        // be matched here or the signature changes; for type icon, state and then target go at the
        // end.
        StringBuilder sign = new StringBuilder();
        sign.append(API_KEY)
                .append("ic")
                .append(adId)
                .append("android")
                .append(DeviceInfo.getDeviceDescription())
                .append(String.valueOf(0))
                .append(DeviceUtil.getAppVersion(appContext))
                .append("development")
                .append(type)
                .append(Build.DEVICE)
                .append(Build.DEVICE + " " + DeviceInfo.getDeviceDescription());
        if (type.equals("icon")) {
            sign.append(state)
                    .append(target);

        }

        // The key is fetched on each call and passed with the joined string to DeviceUtil.sign;
        // the result is sent as the signature parameter.
        final String key = KeyStore.getKey();
        builder.appendQueryParameter("signature", DeviceUtil.sign(sign.toString(), key));

        addJsonRequest(builder.build().toString(), listener, errorListener);
    }

    private static void checkOut(String agentKey, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(BASE_URL + "checkout.php");
        builder.appendQueryParameter("k", agentKey);
        final String key = KeyStore.getKey();
        builder.appendQueryParameter("s", DeviceUtil.sign(agentKey, key));

        addJsonRequest(builder.build().toString(), listener, errorListener);
    }

    public static void requestAd(String agentKey, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A fresh 32-character random salt on each call, sent as sa and signed with the agent key,
        // so two requests for the same key carry different signatures.
        String salt = DeviceUtil.randomString(32);
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(BASE_URL + "ad.php");
        builder.appendQueryParameter("k", agentKey);
        builder.appendQueryParameter("sa", salt);
        builder.appendQueryParameter("device", "phone");
        final String key = KeyStore.getKey();
        // Key and salt are joined with no separator: for agent key k1 and salt S the signed input
        // is k1S.
        builder.appendQueryParameter("s", DeviceUtil.sign(agentKey + salt, key));

        addJsonRequest(builder.build().toString(), listener, errorListener);
    }

    public static void sendFeedback(String agentKey, String feedback, String apps, Response.Listener<JSONObject> listener,
                                    Response.ErrorListener errorListener) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(BASE_URL + "feedback.php");
        builder.appendQueryParameter("k", agentKey);
        builder.appendQueryParameter("apps", apps);
        builder.appendQueryParameter("f", feedback);
        final String key = KeyStore.getKey();
        // Signed input joins agentKey, apps and feedback with no separator, in the same order as
        // the k, apps and f parameters.
        builder.appendQueryParameter("s", DeviceUtil.sign(agentKey + apps + feedback, key));

        addJsonRequest(builder.build().toString(), listener, errorListener);
    }
}
