/*
 * Runs one ad fetch. On construction, a background task makes sure an RSA key pair and a stored
 * device id exist, then checks in with the public key to get an encrypted private key and save it.
 * At the same time, a polling thread waits for that key file, the id and an ad type before it
 * sends the ad check-in. The check-in reply gives a session id for the ad list request, can start
 * a tracking ping chain, and reports installed feedback apps. The ad list reply becomes AdsItem
 * objects for apps that are not installed, and the feedback it sends can trigger another request
 * through the same listener.
 */
package com.ralbetec.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ralbetec.ads.advertiser.util.AdsLog;
import com.ralbetec.ads.advertiser.util.AdsPrefs;
import com.ralbetec.ads.advertiser.util.AesCrypto;
import com.ralbetec.ads.advertiser.util.JsonUtils;
import com.ralbetec.ads.device.AdsUtil;
import com.ralbetec.ads.device.CryptoHelper;
import com.ralbetec.ads.entity.AdsItem;
import com.ralbetec.ads.network.AdsApi;
import com.ralbetec.ads.network.AdsNetwork;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * run() is the polling loop. The constructor already starts a thread on this object, so setAdType,
 * setSource, setTarget and the other setters only take effect if called before the loop's next 500
 * ms check passes.
 */
public class AdRequest implements Runnable {

	public static final String TAG = "AdsCheck";
	long requestTime;
	Context context;
	String adType;
	private String source, target;
	int requestType;
	private boolean production;
	/**
	 * Volatile so the polling thread sees pause() and resume() calls made from other threads
	 * without locking.
	 */
	private volatile boolean paused = false;

	/**
	 * Set by checkinListener, then used by the ad list, feedback and re-request calls and copied
	 * onto every AdsItem.
	 */
	String sessionId;
	/**
	 * Default tracking host, replaced by the hello response's "domain" value before the tracker
	 * check-in is sent.
	 */
	String host = "api.ads.example";

	/**
	 * This class only appends to this list, so ads from a re-request are added to the ones already
	 * delivered and the whole list goes to the callback again.
	 */
	ArrayList<AdsItem> adsItems;
	AdsApi apiClient;
	AdsNetwork tracker;
	AdsPrefs identityStore;
	AdsCallback callback;

	private ADNativeRequest nativeRequest;

	public final void setNativeRequest(ADNativeRequest request) {
		this.nativeRequest = request;
	}

	public final ADNativeRequest getNativeRequest() {
		return this.nativeRequest;
	}

	/**
	 * Keeps the application context, so the request does not hold on to the caller's Activity. The
	 * advertising id is registered only when the store has none yet.
	 */
	public AdRequest(Context context) {
		this.context = context.getApplicationContext();
		adsItems = new ArrayList<>();
		apiClient = AdsApi.getInstance(this.context);
		tracker = AdsNetwork.getInstance().init(context);
		identityStore = AdsPrefs.getInstance().init(context);
		if (TextUtils.isEmpty(identityStore.getAdvertisingId()))
			AdsUtil.registerAdvertisingId(context);
		// Key generation and the key check-in run asynchronously. run() cannot proceed until
		// keyResponseListener has written android_private.key.
		new AdRequest.GetKeyTask().execute();
		new Thread(AdRequest.this).start();
	}

	/**
	 * Starts another polling thread on this same object, and each thread that passes the gate in
	 * run() sends its own check-in.
	 */
	public final void start2() {
		new Thread(AdRequest.this).start();
	}

	public final void pause() {
		paused = true;
	}

	public final void resume() {
		paused = false;
	}

	/**
	 * Decrypts the response "key" with the device RSA private key to get the AES key. It then
	 * AES-ECB decrypts "private_key", Base64-decodes it, and writes the bytes to
	 * android_private.key, the file the polling loop waits for.
	 */
	Response.Listener<JSONObject> keyResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public final void onResponse(JSONObject response) {
			AdsLog.info("Checkin without private_key request success");
			AdsLog.debug(response.toString());
			boolean status = JsonUtils.getBoolean(response, "status");
			if (status) {
				String encryptedKey = JsonUtils.getString(response, "key", "");
				String encryptedData = JsonUtils.getString(response, "private_key", "");

				// The AES key must be set before decryptEcb below, because that call uses it.
				AesCrypto.setKey(CryptoHelper.decrypt(
						Base64.decode(encryptedKey, Base64.NO_WRAP),
						CryptoHelper.getPrivateKey(context)));
				String decryptedKey = AesCrypto.decryptEcb(encryptedData);
				byte[] keyBytes = Base64.decode(decryptedKey, Base64.NO_WRAP);
				// store the received private key in the app directory
				try {
					File dir = AdsUtil.getAppDir(context);
					File file = new File(dir.getAbsoluteFile(), "android_private.key");
					// FileOutputStream truncates the file whether or not createNewFile made a new
					// one, so a previous key file is overwritten.
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
					fos.write(keyBytes);
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// A false status is reported to the AdListener only. The AdsCallback is not told
				// here.
				if (AdRequest.this.listener != null)
					AdRequest.this.listener.onAdFailedToLoad(JsonUtils.getString(response, "message", "Get ads error-"));
			}
		}
	};
	/**
	 * Only logs. With no key file written, run() keeps polling and never sends the ad check-in.
	 */
	Response.ErrorListener keyErrorListener = new Response.ErrorListener() {
		@Override
		public final void onErrorResponse(VolleyError error) {
			AdsLog.info("Checkin without private_key request error");
			error.printStackTrace();
		}
	};

	private class GetKeyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			/**
			 * Check for private & public key If ether are not exists, generate
			 * new key pair
			 */
			if (!AdsUtil.fileExists(context, "private.key")
					|| !AdsUtil.fileExists(context, "public.key")) {
				File aesDir, file;
				try {
					aesDir = AdsUtil.getAppDir(context);
					file = new File(aesDir.getAbsoluteFile(), "public.key");
					file.createNewFile();
					// The private key is written first, as the encoded form from getEncoded
					// (PKCS#8 for RSA private keys).
					file = new File(aesDir.getAbsoluteFile(), "private.key");
					file.createNewFile();
					KeyPairGenerator keyGen;
					keyGen = KeyPairGenerator.getInstance("RSA");
					keyGen.initialize(2048);
					KeyPair key = keyGen.generateKeyPair();
					PrivateKey privateKey = key.getPrivate();
					PublicKey publicKey = key.getPublic();

					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(privateKey.getEncoded());
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// The variable pointed at private.key, so it is pointed back at public.key
					// before the X.509-encoded public key is written.
					file = new File(aesDir.getAbsoluteFile(), "public.key");
					fos = new FileOutputStream(file);
					try {
						fos.write(publicKey.getEncoded());
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			/**
			 * If no identify number is stored yet, create and store a new one
			 */
			if (!AdsUtil.hasStoredId(context)) {
				/**
				 * Create android identify number
				 */
				String androidId = AdsUtil.md5(AdsUtil.generateRandomId());
				// The id is the MD5 of a random value, created only once. run() also waits until
				// hasStoredId is true.
				AdsUtil.storeId(context, androidId);
			}
			return null;
		}

		/**
		 * Runs after the key files exist. The public-key check-in is sent only while
		 * android_private.key is absent, so once the exchange has succeeded, later instances skip
		 * it. Exceptions, such as a public key that cannot be read, are only printed.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (!AdsUtil.fileExists(context, "android_private.key")) {
					// Sends the encoded public key as Base64 without line breaks.
					String publicKeyEncod = Base64.encodeToString(CryptoHelper
							.getPublicKey(context).getEncoded(), Base64.NO_WRAP);
					// call checkin without cached private_key using public_key
					AdsApi.checkIn(publicKeyEncod, keyResponseListener, keyErrorListener);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Checks every 500 ms for the key file, the stored id, a non-empty adType and not paused. The
	 * flag is cleared on the first pass that meets all four, so each thread sends one check-in,
	 * then sleeps once more and exits. An interrupt is printed and polling continues.
	 */
	@Override
	public void run() {
		boolean flag = true;
		while (flag) {
			if (AdsUtil.fileExists(context, "android_private.key")
					&& AdsUtil.hasStoredId(context) && !TextUtils.isEmpty(adType) && !paused) {
				flag = false;
				AdsLog.info("AdRequest run");
				String api = isProduction() ? "production" : "development";
				// "screen", compared case-insensitively, gets 5 and every other type gets 10, in
				// whatever unit requestCheckinWithTimeout uses.
				int timeout = adType.equalsIgnoreCase("screen") ? 5 : 10;
				AdsApi.requestCheckinWithTimeout(adType, getRequestType(), api, getSource(), getTarget(), checkinListener, checkinErrorListener, timeout);
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getAdType() {
		return adType;
	}

	public final void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	private int getRequestType() {
		return this.requestType;
	}

	public final void setProduction(boolean production) {
		this.production = production;
	}

	private boolean isProduction() {
		return this.production;
	}

	public final void setSource(String source) {
		Log.i("", "sta:" + source);
		this.source = source;
	}

	private String getSource() {
		return this.source;
	}

	public final void setTarget(String target) {
		Log.i("", "tar:" + target);
		this.target = target;
	}

	private String getTarget() {
		return this.target;
	}

	public final void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	/**
	 * On a true status, stores the session id and then, depending on requestType and the "track"
	 * flag, asks for the ad list, starts tracking, and reports installed feedback apps.
	 */
	private Response.Listener<JSONObject> checkinListener = new Response.Listener<JSONObject>() {
		@Override
		public final void onResponse(JSONObject response) {
			AdsLog.info("Checkin request success");
			AdsLog.debug(response.toString());
			if (JsonUtils.getBoolean(response, "status")) {
				sessionId = JsonUtils.getString(response, "session_id", "");
				// A requestType of -1 stops at the check-in. Any other value, including the
				// default 0, requests the ad list.
				if (requestType != -1) {
					adType.equalsIgnoreCase("screen");
					AdsApi.requestAdList(
							sessionId,
							adsListener, adsErrorListener
					);
				} else {
					Log.i("AdRequest", "Do init or active.");
				}
				// Starts the hello → track chain, which ends in trackListener.
				if (JsonUtils.getBoolean(response, "track")) {
					tracker.ping(helloListener, helloErrorListener);
				}
				// send feedback
				String identifies = "";
				JSONArray array;
				StringBuilder sb = new StringBuilder();
				// Builds "id:identify" pairs for installed packages. For example, entries {3,
				// "a.b"} and {7, "c.d"}, both installed, give "3:a.b,7:c.d" once the trailing
				// comma is cut at the substring step. Feedback is sent with flag 0.
				if ((array = JsonUtils.getJsonArray(response, "feedback_apps")) != null) {
					int count = array.length();
					if (count > 0) {
						//loop
						for (int i = 0; i < count; i++) {
							JSONObject app = JsonUtils.getJsonObjectAt(array, i);
							int id = JsonUtils.getInt(app, "id");
							String identify = JsonUtils.getString(app, "identify", "");
							if (!TextUtils.isEmpty(identify)) {
								boolean isInstalled = AdsUtil.isPackageInstalled(context, identify);
								if (isInstalled) {
									//installed
									sb.append(id).append(":").append(identify).append(",");
								}
							}
						}
						if (sb.length() > 0) {
							identifies = sb.substring(0, sb.length() - 1).toString();
						}
						if (!TextUtils.isEmpty(identifies)) {
							AdsApi.sendFeedback(sessionId, 0, identifies, feedbackListener, feedbackErrorListener);
						}
					}
				}
			} else {
				// Both listener and callback get the server message, each with its own default
				// text.
				Log.w("ExampleAds", JsonUtils.getString(response, "message", "get ads error"));
				if (listener != null)
					listener.onAdFailedToLoad(JsonUtils.getString(response, "message", "Get ads error"));
				if (callback != null)
					callback.onAdsFailed(JsonUtils.getString(response, "message", "Get ads error..."), requestTime);
			}

		}
	};
	/**
	 * A network failure sends fixed messages to whichever of listener and callback are set.
	 */
	private Response.ErrorListener checkinErrorListener = new Response.ErrorListener() {
		@Override
		public final void onErrorResponse(VolleyError error) {
			AdsLog.info("Checkin request error");
			if (listener != null) {
				listener.onAdFailedToLoad("Get ads error");
			}
			if (callback != null) {
				callback.onAdsFailed("Get ads error..", requestTime);
			}
		}
	};
	/**
	 * The tracker check-in follows on both success and error, using the domain from the response
	 * when present and otherwise the current host.
	 */
	Response.Listener<JSONObject> helloListener = new Response.Listener<JSONObject>() {
		@Override
		public final void onResponse(JSONObject response) {
			AdsLog.info("Hello request success");
			AdsLog.debug(response.toString());
			if (response.has("domain"))
				host = JsonUtils.getString(response, "domain", "api.ads.example");
			tracker.checkin("ctrack", host, trackListener, trackErrorListener);
		}
	};
	Response.ErrorListener helloErrorListener = new Response.ErrorListener() {
		@Override
		public final void onErrorResponse(VolleyError error) {
			AdsLog.info("Hello request error");
			tracker.checkin("ctrack", host, trackListener, trackErrorListener);
		}
	};

	/**
	 * Reads status and error_code from the top level when the response has "status", otherwise
	 * from "data". A missing "data" object throws and is only printed. On success with error code
	 * 0, "pirate_id" is saved through setPid.
	 */
	Response.Listener<JSONObject> trackListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			AdsLog.info("Track request success");
			AdsLog.debug(response.toString());
			if (response != null) {
				try {
					JSONObject data = response.getJSONObject("data");
					int errorCode = 0;
					boolean status = false;
					if (response.has("status")) {
						status = response.getBoolean("status");
						errorCode = response.getInt("error_code");
					} else {
						status = data.getBoolean("status");
						errorCode = data.getInt("error_code");
					}
					if (status && errorCode == 0) {
						if (data.has("pirate_id")) {
							AdsLog.debug("gpid:" + data.getString("pirate_id"));
							identityStore.setPid(data.getString("pirate_id"));
						} else
							AdsLog.debug("has no pid response");
					} else {
						if (!data.has("message"))
							return;
						String message = data.getString("message");
						AdsLog.debug("ExampleKit warning:" + message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	Response.ErrorListener trackErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			AdsLog.info("Track request error");
		}
	};

	/**
	 * A true status turns the "ads" array into AdsItem objects, hands them to the callback, and
	 * sends feedback for installed apps. A false status reports the message to listener and
	 * callback.
	 */
	Response.Listener<JSONObject> adsListener = new Response.Listener<JSONObject>() {
		@Override
		public final void onResponse(JSONObject response) {
			AdsLog.info("Get Ads request success");
			AdsLog.debug(response.toString());
			boolean status = JsonUtils.getBoolean(response, "status");
			if (status) {
				int existCount = 0;
				String ids = "";
				StringBuilder sb = new StringBuilder();
				//get regular ads
				JSONArray array = JsonUtils.getJsonArray(response, "ads");
				int count = array.length();
				JSONObject jo;
				for (int i = 0; i < count; i++) {
					jo = JsonUtils.getJsonObjectAt(array, i);
					AdsItem adsItem = new AdsItem();
					adsItem.setAction(JsonUtils.getString(jo, "action", ""));
					adsItem.setAdsType(JsonUtils.getString(jo, "ads_type", ""));
					adsItem.setClickUrl(JsonUtils.getString(jo, "click", ""));
					adsItem.setDescription(JsonUtils.getString(jo, "description", ""));
					adsItem.setAdId(JsonUtils.getInt(jo, "id"));
					adsItem.setSessionId(sessionId);
					adsItem.setPoint(JsonUtils.getInt(jo, "point"));
					adsItem.setRate(JsonUtils.getInt(jo, "rate"));
					adsItem.setCurrency(JsonUtils.getString(jo, "currency", ""));
					adsItem.setIdentify(JsonUtils.getString(jo, "identify", ""));
					adsItem.setOfficial(JsonUtils.getBoolean(jo, "is_official"));
					adsItem.setStoreId(JsonUtils.getString(jo, "store_id", ""));
					adsItem.setIconUrl(JsonUtils.getString(jo, "icon", ""));
					adsItem.setImageUrl(JsonUtils.getString(jo, "image", ""));
					adsItem.setAdType(adType);
					adsItem.setName(JsonUtils.getString(jo, "name", ""));
					adsItem.setSchemaUrl(JsonUtils.getString(jo, "schema_url", ""));
					adsItem.setType(JsonUtils.getString(jo, "type", ""));
					// Installed apps are left out of the list, counted in existCount, and added to
					// the feedback pairs.
					boolean isInstalled = AdsUtil.isPackageInstalled(context, adsItem.getIdentify());
					if (!isInstalled) {
						adsItems.add(adsItem);
					} else {
						existCount++;
						sb.append(adsItem.getAdId()).append(":").append(adsItem.getIdentify()).append(",");
					}
				}
				// On success only the AdsCallback is told. The AdListener is told only when
				// nothing is left to show.
				if (adsItems.size() > 0) {
					if (callback != null)
						callback.onAdsLoaded(adsItems, requestTime);
				} else {
					if (listener != null)
						listener.onAdFailedToLoad("Has no Ads.");
					if (callback != null)
						callback.onAdsFailed("Has no Ads.", requestTime);
				}
				// Installed feedback apps go into the same builder and count, so one feedback call
				// covers both sources.
				int feedbackAppsCount = 0;
				JSONArray feedbackApps = JsonUtils.getJsonArray(response, "feedback_apps");
				if (feedbackApps != null && (feedbackAppsCount = feedbackApps.length()) > 0) {
					//loop
					for (int i = 0; i < feedbackAppsCount; i++) {
						JSONObject app = JsonUtils.getJsonObjectAt(feedbackApps, i);
						int id = JsonUtils.getInt(app, "id");
						String identify = JsonUtils.getString(app, "identify", "");
						boolean isInstalled = AdsUtil.isPackageInstalled(context, identify);
						if (isInstalled) {
							//installed
							existCount++;
							sb.append(id).append(":").append(identify).append(",");
						}
					}
				}
				//get feedback ads
				if (sb.length() > 0) {
					ids = sb.substring(0, sb.length() - 1).toString();
				}
				boolean rerequest = false;
				// The re-request flag is set when every returned ad and feedback app is installed.
				// For example, 2 installed ads plus 1 installed feedback app give existCount 3,
				// which equals 2+1, so the flag is 1. With no ads and no feedback apps the counts
				// match at 0, but ids stays empty and no feedback is sent.
				if (existCount == count + feedbackAppsCount) {
					rerequest = true;
				}
				if (!TextUtils.isEmpty(ids)) {
					AdsApi.sendFeedback(sessionId, (rerequest) ? 1 : 0, ids, feedbackListener, feedbackErrorListener);
				}
			} else {
				if (listener != null)
					listener.onAdFailedToLoad("Status false, message: " + JsonUtils.getString(response, "message", "has no message error"));
				if (callback != null)
					callback.onAdsFailed("Status false, message: " + JsonUtils.getString(response, "message", "has no message error"), requestTime);
			}
		}
	};
	/**
	 * The message is chosen in this order: the localized message, then the HTTP status (for
	 * example "Error status:500"), then "unknown error".
	 */
	Response.ErrorListener adsErrorListener = new Response.ErrorListener() {
		@Override
		public final void onErrorResponse(VolleyError error) {
			AdsLog.info("Get Ads request error");
			error.printStackTrace();

			String errMsg = "";
			if (error.getLocalizedMessage() != null) {
				errMsg = error.getLocalizedMessage();
			} else if (error.networkResponse != null) {
				errMsg = "Error status:" + error.networkResponse.statusCode;
			} else {
				errMsg = "unknown error";
			}
			if (listener != null)
				listener.onAdFailedToLoad(errMsg);
			if (callback != null)
				callback.onAdsFailed(errMsg, requestTime);
		}
	};

	/**
	 * When "re_ad" is true, requests ads again with the same session and the same adsListener,
	 * which repeats the ad list handling and may send feedback again.
	 */
	Response.Listener<JSONObject> feedbackListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			AdsLog.info("Feedback request success");
			AdsLog.debug(response.toString());
			boolean status = JsonUtils.getBoolean(response, "status");
			if (status) {
				// re-request
				boolean reAd = JsonUtils.getBoolean(response, "re_ad");
				if (reAd) {
					AdsApi.requestAd(sessionId, adsListener, adsErrorListener);
				}
			}
		}
	};

	Response.ErrorListener feedbackErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			AdsLog.info("Feedback request error");
			error.printStackTrace();
		}
	};

	/**
	 * Both methods receive the requestTime set through setRequestTime, which is 0 if it was never
	 * set.
	 */
	public interface AdsCallback {
		void onAdsLoaded(ArrayList<AdsItem> adsItems, long requestTime);

		void onAdsFailed(String error, long requestTime);
	}

	AdListener listener;

	/**
	 * In this class, only onAdFailedToLoad is ever called on this listener.
	 */
	public interface AdListener {
		void onAdClose();

		void onAdClicked();

		void onAdLoaded();

		void onAdFailedToLoad(String error);
	}

	public final void setCallback(AdsCallback callback) {
		this.callback = callback;
	}

	public final void setListener(AdListener listener) {
		this.listener = listener;
	}

	public final AdListener getListener() {
		return this.listener;
	}
}
