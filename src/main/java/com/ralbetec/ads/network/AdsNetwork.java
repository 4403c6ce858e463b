/*
 * Central network helper: a lazily created singleton whose init stores the context, builds the
 * Volley request queue, reads the carrier name, loads stored preferences and resolves a pid.
 * checkin then posts a form of device, locale, screen, network and app details, plus the pid when
 * known, to a track host under the given origin, and Volley hands the JSON reply to the caller's
 * listeners. init must run before checkin, ping or the signed builder, since they use the queue,
 * context and prefs it sets. Click tracking is separate: static methods run a plain HTTP GET on a
 * background AsyncTask.
 */
package com.ralbetec.ads.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ralbetec.ads.RalbetecAdsSDK;
import com.ralbetec.ads.advertiser.util.AdsPrefs;
import com.ralbetec.ads.device.AdsUtil;
import com.ralbetec.ads.device.CryptoHelper;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class AdsNetwork {

    private static final String TAG = "AcmeAdsNetwork";
    /**
     * Set once by getInstance; init fills the remaining fields.
     */
    private static AdsNetwork instance;
    private Context context;
    private RequestQueue requestQueue;
    private String networkOperator;
    private AdsPrefs config;
    /**
     * Resolved in init and sent as "pid" only when non-empty.
     */
    private String pirateId = null;

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner one stops two threads that both saw null from each creating an instance.
     */
    public static AdsNetwork getInstance() {
        if (instance == null) {
            synchronized (AdsNetwork.class) {
                if (instance == null) {
                    instance = new AdsNetwork();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before the request methods, which read requestQueue, context and config; it returns
     * this so calls can chain off getInstance().
     */
    public AdsNetwork init(Context context) {
        this.context = context;
        VolleyManager.computeCacheSize(context);
        requestQueue = VolleyManager.getRequestQueue(context);
        // Upper-cased with a fixed locale so a device locale such as Turkish cannot change letters
        // like "i"; checkin sends this name under the key mccmnc.
        networkOperator = (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName()).toUpperCase(Locale.US);
        config = AdsPrefs.getInstance().init(context);

        // The stored id from AdsPrefs wins. Manifest meta-data RALBETEC_PIRATE_ID is used only when
        // that id is empty and the app has meta-data. Any exception not caught by name leaves
        // pirateId unchanged.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            if (aBundle != null) {
                pirateId = config.getPid();
                if (pirateId == null || TextUtils.isEmpty(pirateId)) {
                    pirateId = aBundle.getString("RALBETEC_PIRATE_ID");
                }
            } else {
                pirateId = config.getPid();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
            pirateId = config.getPid();
        } catch (NullPointerException e) {
            Log.w(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
            pirateId = config.getPid();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * The filter returns true for every request, so everything in the queue is cancelled.
     */
    private void cancelAll() {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    public void checkin(String tag, String origin, Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener) {
        String link = String.format("https://track.%s/checkin.php", origin);
        List<BasicNameValuePair> params = buildCheckinParams();

        // The tag lets callers cancel this request through the queue; params are built fresh on
        // each call, so screen and network state are current.
        FormPostRequest request = new FormPostRequest(tag, link, params, listener, errorListener);
        requestQueue.add(request);
    }

    private List<BasicNameValuePair> buildCheckinParams() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("api_key", AdsUtil.getApiKey(context)));
        // Stays null without READ_PHONE_STATE, so os_version is then sent as a pair with a null
        // value.
        String release = null;
        if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            release = Build.VERSION.RELEASE;
        } else {
            Log.e("SDK4", "android.permission.READ_PHONE_STATE permission for getOsVersion isn't granted");
        }
        params.add(new BasicNameValuePair("os_version", release));
        params.add(new BasicNameValuePair("lang", context.getResources().getConfiguration().locale.getLanguage()));

        params.add(new BasicNameValuePair("id", AdsUtil.computeDeviceId(context)));

        // Version and build are fixed strings, not read from the build.
        params.add(new BasicNameValuePair("sdk_version", "4.0"));
        params.add(new BasicNameValuePair("sdk_build", "40"));
        params.add(new BasicNameValuePair("client", "android"));
        params.add(new BasicNameValuePair("model", Build.BRAND));
        // Concatenating with "" turns the long into its decimal text.
        params.add(new BasicNameValuePair("bc", RalbetecAdsSDK.firstInstallTime + ""));

        // The carrier pair is left out when init found an empty name.
        if (!TextUtils.isEmpty(networkOperator)) {
            params.add(new BasicNameValuePair("mccmnc", networkOperator));
            Log.e("mccmnc", networkOperator);
        }
        params.add(new BasicNameValuePair("name", Build.MODEL));
        Point size = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width;
        int height;
        // API 17 and up report the full physical size including system bars, API 13 to 16 the
        // app-usable area, and older releases use the deprecated getters, so one device can report
        // different sizes by release; the result is sent as e.g. "1080x1920".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
            width = size.x;
            height = size.y;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        Log.e("getDeviceResolution", width + "x" + height);
        params.add(new BasicNameValuePair("resolution", width + "x" + height));

        // Masks out the screen-size bits: LARGE or XLARGE gives "1", any smaller or undefined size
        // "0".
        params.add(new BasicNameValuePair("is_tablet", (context.getResources().getConfiguration()
                .screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "1" : "0"));


        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        String netType;
        // Sends "No network", "wifi", or for any other type "2G" or "3G". Anything whose mobile
        // extra info lacks "2g", or that has no mobile extra info, counts as "3G".
        if (info == null) {
            netType = "No network"; //not connected to the internet
        } else {
            netType = info.getTypeName().toLowerCase(Locale.US); //WIFI or MOBILE
            // For any non-wifi type the type name is discarded, and only the extra info of the
            // mobile network decides between 2G and 3G.
            if (netType.equals("wifi") == false) {
                NetworkInfo mNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                netType = mNetworkInfo == null || mNetworkInfo.getExtraInfo() == null ? ""
                        : mNetworkInfo.getExtraInfo().toLowerCase(Locale.US);
                if (netType.contains("2g")) {
                    netType = "2G";
                } else {
                    netType = "3G";
                }
            }
            Log.e("getNetworkTypeWIFI2G3G", netType);
        }
        params.add(new BasicNameValuePair("network", netType));

        // "1" or "0" from AdsUtil.isNetworkConnected.
        params.add(new BasicNameValuePair("status", AdsUtil.isNetworkConnected(context) ? "1" : "0"));
        params.add(new BasicNameValuePair("version", AdsUtil.getVersionName(context)));

        if (!TextUtils.isEmpty(pirateId)) {
            params.add(new BasicNameValuePair("pid", pirateId));
            Log.e("SDK", "send pid:" + pirateId);
        }
        return params;
    }

    /**
     * GET to a fixed host with an empty JSON body and empty tag; a 2000 ms timeout with no retries
     * and backoff 1.0 means a single 2-second attempt.
     */
    public void ping(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonApiRequest request = new JsonApiRequest("", "http://hello.acme.example",
                new JSONObject(), listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0F));
        requestQueue.add(request);
    }

    private void sendSignedRequest(String tag, String api_key, String apps, String status,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        List<BasicNameValuePair> params = buildSignedParams(api_key, apps, status);

        FormPostRequest request = new FormPostRequest(tag, "https://track.%s/checkin.php", params, listener,
                errorListener);

        requestQueue.add(request);
    }

    /**
     * The signature covers api_key, device id, apps and status joined in that order with no
     * separator, e.g. "k" + "d1" + "a,b" + "1" gives "kd1a,b1", so a receiver must rebuild the
     * same string; the device id itself is not among these params.
     */
    private List<BasicNameValuePair> buildSignedParams(String api_key, String apps, String status) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("api_key", api_key));
        params.add(new BasicNameValuePair("apps", apps));
        params.add(new BasicNameValuePair("status", status));

        String data = api_key + AdsUtil.computeDeviceId(context) + apps + status;
        String signature = AdsUtil.signData(data, CryptoHelper.getSecretKey(context));
        params.add(new BasicNameValuePair("signature", signature));
        return params;
    }

    private void setPirateId(String id) {
        pirateId = id;
    }

    /**
     * Runs fetchUrl on an AsyncTask so the request stays off the calling thread; the body is only
     * logged.
     */
    public static void trackClick(final String url) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String res = fetchUrl(url);
                Log.e("", "CLICK - res:" + res);
                return null;
            }
        }.execute();
    }

    /**
     * Returns the body as text whatever the status code; any exception, including a response with
     * no entity, yields an empty string.
     */
    public static String fetchUrl(String url) {
        String res = "";

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParam = httpClient.getParams();
            // Sets the user agent through the Apache client parameter key rather than a request
            // header.
            httpParam.setParameter("http.useragent", "AcmeAndroidAdsSDK");
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity httpEntity = httpResponse.getEntity();
            res = readStream(httpEntity.getContent());
            httpClient.getConnectionManager().shutdown();
            Log.e("", "CLICK-res:" + "status:" + statusCode);
        } catch (Exception e) {
            Log.d("InputStream", "CLICK -  res:" + e.getLocalizedMessage());
        }
        return res;
    }

    /**
     * Joins lines without their line breaks, e.g. "a\nb" becomes "ab", and decodes with the
     * platform default charset.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String line = null;
        StringBuffer b = new StringBuffer();
        while ((line = in.readLine()) != null) {
            b.append(line);
        }
        is.close();
        return b.toString();
    }


}
