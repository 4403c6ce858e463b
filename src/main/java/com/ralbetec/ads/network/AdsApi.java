/*
 * Builds signed GET URLs for the ad server's check-in, ad and feedback endpoints and hands them to
 * the inherited Volley queue, which sends each result to the caller's JSON listeners. getInstance
 * must run before any static request method, because only the private constructor fills the shared
 * static context, API key, Android ID and preferences and creates the queue in VolleyManager.
 * Without that, the add methods find a null queue. Each signed request adds an "s" or "signature"
 * parameter computed by AdsUtil.signData over a concatenation of values and the key from
 * CryptoHelper, so the server check depends on the exact string built here.
 */
package com.ralbetec.ads.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ralbetec.ads.advertiser.util.AdsPrefs;
import com.ralbetec.ads.advertiser.util.DeviceInfo;
import com.ralbetec.ads.device.AdsUtil;
import com.ralbetec.ads.device.CryptoHelper;
import com.android.volley.Response;

import org.json.JSONObject;

public final class AdsApi extends VolleyManager {

    /**
     * The trailing slash lets each endpoint name be concatenated directly, for example giving the
     * full checkin.php URL that encodedPath takes as is.
     */
    private static final String baseUrl = "https://ads.adnetwork.example/";
    /**
     * Static state shared by every request method and written only by the constructor, so a second
     * instance would overwrite it.
     */
    private static Context context;
    private static AdsApi instance;
    private static String apiKey, androidId;
    private static AdsPrefs adsPrefs;

    /**
     * Lazily creates the singleton. A later call with another Context returns the first instance
     * and keeps the first Context.
     */
    public static AdsApi getInstance(Context context) {
        if (instance == null) {
            instance = new AdsApi(context);
        }

        return instance;
    }

    private AdsApi(Context context) {
        AdsApi.context = context;
        AdsApi.adsPrefs = AdsPrefs.getInstance().init(context);
        AdsApi.apiKey = AdsUtil.getApiKey(context);
        AdsApi.androidId = Settings.Secure.getString(AdsApi.context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        // Creating the queue here is what makes the protected add methods usable.
        VolleyManager.initialize(context);
    }

    @SuppressWarnings("unused")
    private static void cancelRequests() {
        cancelAll();
    }

    /**
     * Unsigned check-in with protocol value "0", unlike buildCheckinUri, which sends "1" and a
     * signature. Uri.Builder percent-encodes the query values, while encodedPath keeps the base
     * URL unchanged.
     */
    public static void checkIn(String publicKey,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {

        Uri.Builder builder = new Uri.Builder();

        builder.encodedPath(baseUrl.concat("checkin.php"));
        builder.appendQueryParameter("v", "0");
        builder.appendQueryParameter("pk", publicKey);
        builder.appendQueryParameter("api_key", apiKey);

        VolleyManager.addGetRequest(builder.build().toString(), listener,
                errorListener);
    }

    private static void requestCheckin(String type, int campaignId,
            String status, String state, String target,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        VolleyManager.addGetRequest(
                buildCheckinUri(type, campaignId, status, state, target)
                        .build().toString(), listener, errorListener);
    }

    /**
     * timeout is in seconds; JsonObjectRequest multiplies it by 1000 for Volley.
     */
    public static void requestCheckinWithTimeout(String type, int campaignId,
            String status, String state, String target,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int timeout) {
        VolleyManager.addGetRequestWithTimeout(
                buildCheckinUri(type, campaignId, status, state, target)
                        .build().toString(), listener, errorListener, timeout);
    }

    /**
     * A campaignId of -1 means none: it is left out of the query and adds nothing to the
     * signature. Type "AdsCheck" is likewise omitted, and state and target are sent only for type
     * "icon".
     */
    private static Uri.Builder buildCheckinUri(String type,
            int campaignId, String status, String state, String target) {
        Uri.Builder builder = new Uri.Builder();

        builder.encodedPath(baseUrl.concat("checkin.php"));
        builder.appendQueryParameter("api_key", apiKey);
        builder.appendQueryParameter("ad", androidId);
        builder.appendQueryParameter("ad_id", adsPrefs.getAdvertisingId());
        if (campaignId != -1) {
            builder.appendQueryParameter("campaign_id", String.valueOf(campaignId));
        }

        // The orientation, tablet and root strings are computed once and reused in the signature
        // below, so query and signed values match.
        final String isLandscape = String.valueOf(AdsUtil.getOrientation(context));

        builder.appendQueryParameter("is_landscape", isLandscape);

        final String isTablet = String.valueOf(AdsUtil.isLargeScreen(context) ? 1 : 0);

        builder.appendQueryParameter("is_tablet", isTablet);
        builder.appendQueryParameter("os", "android");
        builder.appendQueryParameter("ver", DeviceInfo.getDeviceDescription());

        final String isRooted = String.valueOf(DeviceInfo.isRooted() ? 1 : 0);

        builder.appendQueryParameter("s", isRooted);
        builder.appendQueryParameter("n", String.valueOf(AdsUtil.getNetworkType(context)));
        builder.appendQueryParameter("status", status);

        if (!type.equals("AdsCheck")) {
            builder.appendQueryParameter("type", type);
        }

        builder.appendQueryParameter("name", Build.DEVICE);

        final StringBuilder device = new StringBuilder()
        		.append(Build.DEVICE)
				.append(" ").append(DeviceInfo.getDeviceDescription());
        
        builder.appendQueryParameter("device", device.toString());
        // The protocol version "v" is sent but left out of the signed string.
        builder.appendQueryParameter("v", "1");

        if (type.equals("icon")) {
            builder.appendQueryParameter("state", state);
            builder.appendQueryParameter("target", target);
        }

        // The signature covers the query values in the order they were added.
        final StringBuilder sb = new StringBuilder()
			.append(apiKey)
			.append(androidId)
			.append(adsPrefs.getAdvertisingId())
			.append(campaignId != -1 ? String.valueOf(campaignId) : "")
			.append(isLandscape)
			.append(isTablet)
			.append("android")
			.append(DeviceInfo.getDeviceDescription())
			.append(isRooted)
			.append(AdsUtil.getNetworkType(context))
			.append(status)
			.append(!type.equals("AdsCheck") ? type : "")
			.append(Build.DEVICE)
			.append(device.toString());

        // state and target are signed last, matching their place after "v" in the query.
        if (type.equals("icon")) {
            sb.append(state)
				.append(target);
        }

        // For example, with campaignId 7 the text "7" follows the advertising id in the signed
        // string; with -1 the landscape value follows it directly.
        builder.appendQueryParameter("signature",
                AdsUtil.signData(sb.toString(), CryptoHelper.getSecretKey(context)));

        return builder;
    }

    /**
     * requestAd and requestAdList send the same ad.php request with a new salt each time.
     */
    public static void requestAd(String sessionId,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        VolleyManager.addGetRequest(
                buildAdUri(sessionId, baseUrl.concat("ad.php"))
                        .build().toString(), listener, errorListener);
    }

    public static void requestAdList(String sessionId,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        VolleyManager.addGetRequest(
                buildAdUri(sessionId, baseUrl.concat("ad.php"))
                        .build().toString(), listener, errorListener);
    }

    private static Uri.Builder buildAdUri(String sessionId, String uri) {
        // A new 32-character salt per call gives each ad request a different signature. Only the
        // session id and the salt are signed, and device is not.
        final String salt = AdsUtil.randomString(32);
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(uri);
        builder.appendQueryParameter("k", sessionId);
        builder.appendQueryParameter("sa", salt);
        // device is always sent as "phone", independent of the is_tablet value used in check-ins.
        builder.appendQueryParameter("device", "phone");
        builder.appendQueryParameter("s", AdsUtil.signData(new StringBuilder()
                .append(sessionId).append(salt).toString(),
                CryptoHelper.getSecretKey(context)));

        return builder;
    }

    public static void sendFeedback(String sessionId, int mode, String feedback,
    		Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {

        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(baseUrl.concat("feedback.php"));
        builder.appendQueryParameter("k", sessionId);
        // String.valueOf here and StringBuilder.append(int) in the signature both give plain
        // decimal text, for example 3 becomes "3", so the two forms agree.
        builder.appendQueryParameter("m", String.valueOf(mode));
        builder.appendQueryParameter("apps", feedback);
        // The signed order is mode, feedback, sessionId, which differs from the query order k, m, apps.
        builder.appendQueryParameter("s", AdsUtil.signData(
        		new StringBuilder().append(mode).append(feedback).append(sessionId).toString(),
                CryptoHelper.getSecretKey(context)));
        
        addGetRequest(builder.build().toString(), listener, errorListener);
    }
}
