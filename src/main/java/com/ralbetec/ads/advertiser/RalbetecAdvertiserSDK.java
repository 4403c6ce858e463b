/*
 * Starts the advertiser SDK from a host activity and drives a chain of asynchronous requests.
 * configure reads the API key, checks a storage permission and sets up the network manager and
 * preferences. It then decides whether a deep-link value "p" is passed to the network manager.
 * Next it sends a ping whose response or failure always leads to a check-in, and a successful
 * check-in may lead to a feedback request listing which packages are installed. Static fields hold
 * the state these callbacks share, so configure must run before any of them fire; isFirstRequest
 * and the prefs called flag keep a second chain from starting while one is pending.
 */
package com.ralbetec.ads.advertiser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralbetec.ads.AdsConfig;
import com.ralbetec.ads.advertiser.network.AdsNetworkManager;
import com.ralbetec.ads.advertiser.util.AdsPrefs;
import com.ralbetec.ads.advertiser.util.PirateChecker;
import com.ralbetec.ads.device.AdsUtil;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RalbetecAdvertiserSDK {
    /**
     * Read from manifest metadata by loadApiKey and sent with every check-in and feedback request.
     */
    static String apiKey;
	static AdsPrefs prefs;
	/**
	 * Replaced in configure by the value stored in prefs, and later by a "domain" field from the
	 * ping response.
	 */
	public static String apiDomain = "api.adnet.example";
	
	/**
	 * Milliseconds value read by loadFirstInstallTime, and 0 whenever it cannot be read.
	 */
	public static long firstInstallTime = 0;
	public static String sessionId = null;
	static Activity activity;
	static AdsNetworkManager adsManager;
	
	public static void configure(Activity activity) {
		// Runs before the enabled check, so a missing key throws even when the SDK is disabled.
		loadApiKey(activity);
		RalbetecAdvertiserSDK.activity = activity;
		if (AdsConfig.enabled) {
    		// Throws rather than continuing when the host lacks the permission, so configure fails
    		// at startup instead of later.
    		boolean hasPermission = activity.getPackageManager().checkPermission
    				(Manifest.permission.WRITE_EXTERNAL_STORAGE, 
    						activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    		if (!hasPermission) {
    			throw new RuntimeException("Need permission android.permission.WRITE_EXTERNAL_STORAGE for "
    					+ "RalbetecAdvertiserSDK.");
    		}
    		adsManager = AdsNetworkManager.getInstance().init(activity);
    		prefs = AdsPrefs.getInstance().init(activity);
    		// Restores the domain from an earlier ping, so requests made before the new ping
    		// answers can use it.
    		apiDomain = prefs.getDefaultDm();
    		sessionId = System.currentTimeMillis() + "";
    		loadFirstInstallTime(activity.getPackageManager(), activity.getPackageName());
		} else {
			// Returns before the pid and ping steps, which need the prefs and adsManager set
			// above.
			return;
		}
		{
			String myPid = prefs.getPid();
			String deepPid = null;
			if (null != activity.getIntent()) {
				// This extra is set by RalbetecURIHandler from a deep link's pid parameter.
				deepPid = activity.getIntent().getStringExtra("p");
			}

			// The deep-link value is passed on only when there is no stored pid, or the stored pid
			// equals "ralbetec" ignoring case, and the deep link carried a value. For example,
			// stored "abc" with deepPid "x" takes this branch, while stored "" or "RALBETEC" with
			// deepPid "x" takes the else branch.
			if ((!TextUtils.isEmpty(myPid) && !myPid.equalsIgnoreCase("ralbetec")) || TextUtils.isEmpty(deepPid)) {
				if (!PirateChecker.isRecorded(activity.getPackageName())) {
					PirateChecker.record(activity.getPackageName(), false);
				} else {
					Log.i("RalbetecAdvertiserSDK", "noth!");
				}
			} else {
				if (!PirateChecker.isRecorded(activity.getPackageName())) {
					PirateChecker.record(activity.getPackageName(), true);
					adsManager.setPid(deepPid);
					Log.i("RalbetecAdvertiserSDK", "ie:" + deepPid);
				} else if (!PirateChecker.isFlagged(activity.getPackageName())) {
					PirateChecker.record(activity.getPackageName(), true);
					Log.i("RalbetecAdvertiserSDK", "iee:" + deepPid);
					adsManager.setPid(deepPid);
    			} else {
    				Log.i("RalbetecAdvertiserSDK", "ied");
    			}
    		}
		}
		// Both guards must be clear. Both are set before the ping, so a repeated configure call
		// does not start a second chain; each final callback clears them again.
		if (!isFirstRequest && !prefs.isCalled()) {
			isFirstRequest = true;
    		prefs.setCalled(true);
    		adsManager.pingServer(RalbetecAdvertiserSDK.newDomainListener(), 
    				RalbetecAdvertiserSDK.newErrorListener());
		}		
	}

	@SuppressLint("NewApi")
	private static void loadFirstInstallTime(PackageManager packageManager, String packageName) {
		firstInstallTime = 0;
		try {
			PackageInfo info = packageManager.getPackageInfo(packageName, 0);
			// Reads the field by reflection under the NewApi suppression; any lookup or access
			// failure leaves the value at 0.
			firstInstallTime = PackageInfo.class.getField("firstInstallTime")
					.getLong(info);
		} catch (NameNotFoundException e) {
			firstInstallTime = 0;
		} catch (IllegalAccessException e) {
			firstInstallTime = 0;
		} catch (NoSuchFieldException e) {
			firstInstallTime = 0;
		} catch (IllegalArgumentException e) {
			firstInstallTime = 0;
		} catch (SecurityException e) {
			firstInstallTime = 0;
		}
	}
	
	/**
	 * Throws when the package or the key cannot be found, which stops configure before any other
	 * setup.
	 */
	private static void loadApiKey(Activity context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            apiKey = bundle.getString("com.ralbetec.apiKey");
            if (apiKey == null) {
                throw new RuntimeException("Adnet API key not set. Please set it");
            }
		} catch (NameNotFoundException e) {
			throw new RuntimeException("Adnet API key not set. Please set it");
		}
	}

	static boolean isFirstRequest = false;
	/**
	 * Success path of the ping. It stores a returned domain for this and later sessions, then
	 * always sends the check-in; a malformed domain clears the called flag and sends nothing
	 * further.
	 */
	private static Listener<JSONObject> newDomainListener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("HLSuccess", "");
				if (response.has("domain")) {
					try {
						apiDomain = response.getString("domain");
						prefs.setDefaultDm(apiDomain);
						adsManager.sendCheckin("ctrack", apiKey, newVerifyListener(), newVerifyErrorListener());
					} catch (JSONException e) {
						e.printStackTrace();
						prefs.setCalled(false);
					}
				} else {
					adsManager.sendCheckin("ctrack", apiKey, newVerifyListener(), newVerifyErrorListener());
				}
			}
		};
	}
	
	private static Listener<JSONObject> newVerifyListener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("AdsTSuccess", "AdsTSuccess");
				// Clears the in-memory guard as soon as the check-in answers, whatever the body
				// holds.
				isFirstRequest = false;
				// Set while the feedback is pending; its listeners clear the called flag.
				boolean feedbackSent = false;
				if (null != response) {
					try {
						// A missing "data" object throws here and goes to the catch, which clears
						// the called flag.
						JSONObject data = response.getJSONObject("data");
						boolean status;
						int errCode;
						// Status and error code come from the top level when status is present
						// there, otherwise from inside data.
						if (response.has("status")) {
							status = response.getBoolean("status");
							errCode = response.getInt("error_code");
						} else {
							status = data.getBoolean("status");
							errCode = data.getInt("error_code");
						}
						// Only a true status with error code 0 stores a pid or checks packages;
						// any other result just logs an optional message.
						if (status && errCode == 0) {
							if (data.has("pirate_id")) {
								RalbetecAdvertiserSDK.prefs.setPid(data.getString("pirate_id"));
								Log.i("SDK", "gpid:" + data.getString("pirate_id"));
							} else {
								Log.i("SDK", "has nopid response");
							}
							
							if (response.has("verify_apps")) {
								try {
									JSONArray verifyApps = response.getJSONArray("verify_apps");
									if (verifyApps.length() > 0) {
										Log.i("RalbetecAdvertiserSDK", verifyApps.toString());
										String packages = "";
							    		String values = "";
										// Builds two parallel comma-separated lists: package
										// names, and 1 or 0 for whether each is installed.
										for (int i = 0; i < verifyApps.length(); i++) {
											String pkg = verifyApps.getJSONObject(i).getString("identify");
											boolean isInstalled = AdsUtil
													.isPackageInstalled(RalbetecAdvertiserSDK.activity, pkg);
											// True for every index but the last, so only the last
											// entry gets no trailing comma. With three apps a, b
											// and c where only b is installed, this gives "a,b,c"
											// and "0,1,0".
											if (i + 2 <= verifyApps.length()) {
												packages += pkg + ",";
												if (isInstalled) {
													values += "1" + ",";
												} else {
													values += "0" + ",";
												}
											} else {
												packages += pkg;
												if (isInstalled) {
													values += "1";
												} else {
													values += "0";
												}
											}
										}
										if (!TextUtils.isEmpty(packages)) {
											Log.i("", "SFB");
											// Keeps the called flag set while feedback is pending;
											// the feedback listeners clear it.
											RalbetecAdvertiserSDK.prefs.setCalled(true);
											feedbackSent = true;
											adsManager.sendFeedback("FB_TAG", apiKey, 
													packages, values, newFbListener(), newFbErrorListener());
										} else {
											Log.i("", "NSFB");
										}
									} else { // just empty value.
										Log.i("RalbetecAdvertiserSDKSDK", "default value is an empty array.");
									}
								} catch (JSONException e) { // not an array
									Log.i("RalbetecAdvertiserSDKSDK", "default value is not NULL value, maybe it is empty value");
								}
							} else {
								Log.i("", "HasNoVAs");
							}
						} else {
							if (data.has("message"))
								Log.i("RalbetecAdvertiserSDKSDK", "RalbetecAdvertiserSDKSDK warning:" + data.getString("message"));
			    		}
					} catch (JSONException e) {
						e.printStackTrace();
						RalbetecAdvertiserSDK.prefs.setCalled(false);
					}
				}
				// Clears the flag on every path that did not hand off to feedback, including a
				// null response.
				if (!feedbackSent) {
					RalbetecAdvertiserSDK.prefs.setCalled(false);
				}
			}
		};
	}
	
	private static ErrorListener newVerifyErrorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isFirstRequest = false;
				RalbetecAdvertiserSDK.prefs.setCalled(false);
				Log.e("tErr", (error.getMessage() == null) ?
					"No message" : error.getMessage());
			}
		};
	}
	
	private static Listener<JSONObject> newFbListener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Ends the chain after feedback succeeds; isFirstRequest was already cleared by
				// the verify listener.
				RalbetecAdvertiserSDK.prefs.setCalled(false);
				Log.i("fbSuccess", (response == null) ?
					"fb-got success but NULL" : response.toString());
			}
		};
	}
	
	private static ErrorListener newFbErrorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isFirstRequest = false;
				RalbetecAdvertiserSDK.prefs.setCalled(false);
				Log.i("fbError", (error.getMessage() == null) ?
					"fb No message" : error.getMessage());
			}
		};
	}
	
	private static ErrorListener newErrorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("sayHError", (error.getMessage() == null) ?
					"No message" : error.getMessage());
				RalbetecAdvertiserSDK.prefs.setCalled(false);
				isFirstRequest = false;
				// A failed ping still leads to a check-in, so the pid and package steps run even
				// without a domain update.
				adsManager.sendCheckin("ctrack", apiKey, newVerifyListener(),
						newVerifyErrorListener());
			}
		};
	}
}
