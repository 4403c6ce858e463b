/*
 * Builds and queues this SDK's outgoing HTTP calls on one Volley queue: a device check-in POST, a
 * signed feedback POST and a short GET ping. init must run before any send, because it sets the
 * context, queue, carrier name and pid that every builder and sender reads. Check-in parameters
 * are gathered from the platform at the moment of sending. Feedback parameters carry a signature
 * computed from the sent fields and the device id. Replies reach the caller only through the
 * Volley listeners it passes in, as a JSONObject or an error.
 */
package com.ralbetec.ads.advertiser.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ralbetec.ads.advertiser.RalbetecAdvertiserSDK;
import com.ralbetec.ads.advertiser.util.AdsPrefs;
import com.ralbetec.ads.device.AdsUtil;
import com.ralbetec.ads.device.CryptoHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AdsNetworkManager {
	private static final String TAG = "ExampleAdvertiserSDKNetwork";
	private static AdsNetworkManager instance;
	private Context context;
	private RequestQueue requestQueue;
	private String carrierName, pid;
	private AdsPrefs config;

	/**
	 * Lazily creates the one shared instance. The second null check inside the lock stops two
	 * threads that both saw null from each creating an instance.
	 */
	public static AdsNetworkManager getInstance() {
		if (instance == null) {
			synchronized (AdsNetworkManager.class) {
				if (instance == null) {
					instance = new AdsNetworkManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Returns this so calls can chain, e.g. getInstance().init(ctx).sendCheckin(...). If a
	 * manifest meta-data bundle exists, a pid already given through setPid is kept, otherwise the
	 * "pid" entry is read, which leaves pid null when that key is absent. With no bundle, or if
	 * the lookup throws, the pid stored in AdsPrefs is used.
	 */
	public final AdsNetworkManager init(Context context) {
		this.context = context;
		requestQueue = RequestHelper.getRequestQueue(context);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Upper-cased with Locale.US so the result does not depend on the device locale. An empty
		// name is later left out of the check-in.
		carrierName = tm.getNetworkOperatorName().toUpperCase(Locale.US);
		
		// Must be set before the try block, because every fallback branch below reads the stored
		// pid from it.
		config = AdsPrefs.getInstance().init(context);
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metadata = ai.metaData;
			if (metadata != null) {
				// try to get pid by override
				if (TextUtils.isEmpty(pid)) {
					pid = metadata.getString("pid");
				}
			} else {
				pid = config.getPid();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
			pid = config.getPid();
		} catch (NullPointerException e) {
			Log.w(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
			pid = config.getPid();
		} catch (Exception e) {
			e.printStackTrace();
			pid = config.getPid();
		}
		return this;
	}

	/**
	 * The filter accepts every request, so all queued requests are cancelled whatever their tag.
	 */
	private void cancelAllRequests() {
		if (requestQueue != null) {
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}
	
	public final void sendCheckin(String tag, String apiKey, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {

		String url = String.format("https://track.%1$s/checkin.php",
				RalbetecAdvertiserSDK.apiDomain);
		List<BasicNameValuePair> params = buildCheckinParams(apiKey);
		PostParamsRequest request =
				new PostParamsRequest(tag, url, params, listener, errorListener);
		requestQueue.add(request);
	}

	private List<BasicNameValuePair> buildCheckinParams(String apiKey) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("api_key", apiKey));
		
		String osVersion;
		// The OS release is sent only when READ_PHONE_STATE is granted. Otherwise the pair is
		// added with a null value.
		if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE",
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			osVersion = Build.VERSION.RELEASE;
		} else {
			Log.e("SDK4", "android.permission.READ_PHONE_STATE permission for getOsVersion isn't granted");
			osVersion = null;
		}
		params.add(new BasicNameValuePair("os_version", osVersion));
		params.add(new BasicNameValuePair("lang",
				context.getResources().getConfiguration().locale.getLanguage()));
		params.add(new BasicNameValuePair("id", AdsUtil.computeDeviceId(context)));
		params.add(new BasicNameValuePair("sdk_version", "4.0"));
		params.add(new BasicNameValuePair("sdk_build", "40"));
		params.add(new BasicNameValuePair("client", "android"));
		params.add(new BasicNameValuePair("model", android.os.Build.BRAND));
		// The first install time is sent in its decimal string form.
		params.add(new BasicNameValuePair("bc", String.valueOf(RalbetecAdvertiserSDK.firstInstallTime)));
		
		if (!TextUtils.isEmpty(carrierName)) {
			// The key is "mccmnc", but its value is the upper-cased operator name read in init.
			params.add(new BasicNameValuePair("mccmnc", carrierName));
			Log.i("mccmnc", carrierName);
		}
		
		params.add(new BasicNameValuePair("name", android.os.Build.MODEL));
		
		Point size = new Point();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width;
		int height;
		// API 17 and up report the full physical size including system bars. API 13 to 16 report
		// the app-usable size. Older versions use the deprecated getters. A 1080x1920 screen is
		// sent as "1080x1920".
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
		
		// Masks the layout size bits, so only large and xlarge screens give "1".
		boolean isTablet = (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		params.add(new BasicNameValuePair("is_tablet", isTablet? "1": "0"));
		
		ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		String networkType;
		// With no active network "No network" is sent. Wifi is sent as "wifi". Any other type
		// becomes "2G" when the mobile network's extra info contains "2g", and "3G" otherwise.
		if (activeNetwork == null) {
			networkType = "No network";
		} else {
			String type = activeNetwork.getTypeName().toLowerCase(Locale.US);
			if (!type.equals("wifi")) {
				NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				String extraInfo = mobileInfo != null ? mobileInfo.getExtraInfo() : null;
				if (extraInfo != null && extraInfo.toLowerCase().contains("2g")) {
					type = "2G";
				} else {
					type = "3G";
				}
			}
			Log.e("getNetworkTypeWIFI2G3G", type);
			networkType = type;
		}
		params.add(new BasicNameValuePair("network", networkType));
		
		params.add(new BasicNameValuePair("status", AdsUtil.isNetworkConnected(context)? "1": "0"));
		params.add(new BasicNameValuePair("version", AdsUtil.getVersionName(context)));
		// pid is sent only when it is non-empty, so a null pid from init leaves this key out.
		if (!TextUtils.isEmpty(pid)) {
			params.add(new BasicNameValuePair("pid", pid));
			Log.i("SDK", "send pid:" + pid);
		}
		return params;
	}
	
	public final void pingServer(Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// An empty tag and an empty JSON object are passed, and the request is sent as a GET.
		AgentJsonRequest request =
				new AgentJsonRequest("", "http://hello.example", new JSONObject(), listener,
						errorListener);
		// Timeout 2000 ms with one retry. With a backoff multiplier of 1, Volley grows the timeout
		// to 2000 + 2000 = 4000 ms for the retry.
		request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0F));
		requestQueue.add(request);
	}
	
	public final void sendFeedback(String tag, String apiKey, String apps, String status,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Same host pattern as the check-in, with the feedback path.
		String url = String.format("https://track.%1$s/feedback.php",
				RalbetecAdvertiserSDK.apiDomain);
		List<BasicNameValuePair> params = buildFeedbackParams(apiKey, apps, status);
		PostParamsRequest request =
				new PostParamsRequest(tag, url, params, listener, errorListener);
		requestQueue.add(request);
	}
	
	private List<BasicNameValuePair> buildFeedbackParams(String apiKey, String apps,
			String status) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("api_key", apiKey));
		params.add(new BasicNameValuePair("apps", apps));
		params.add(new BasicNameValuePair("status", status));
		
		// The signed string joins apiKey, device id, apps and status with no separators, e.g.
		// "k","d","a","1" gives "kda1". The device id is signed but not sent as a parameter here,
		// so the server must rebuild it in the same order.
		StringBuilder data = new StringBuilder();
		data.append(apiKey);
		data.append(AdsUtil.computeDeviceId(context));
		data.append(apps);
		data.append(status);
		String signature = AdsUtil.signData(data.toString(), CryptoHelper.getSecretKey(context));
		params.add(new BasicNameValuePair("signature", signature));
		
		return params;
	}
	
	/**
	 * A pid set before init wins over the manifest value when a meta-data bundle exists.
	 */
	public final void setPid(String pid) {
		this.pid = pid;
	}
}
