/*
 * Holds the SDK's key state in static fields and handles a check-in response that carries an
 * encrypted private key. init must run first: it records the application context and sets up the
 * AdsApi request queue, and checkinListener needs that context to reach KeyStore. On a true
 * status, the listener Base64-decodes the "key" field and decrypts it with the key from
 * KeyStore.getKey. It then installs the result as the AesCrypto key, decrypts "private_key" in ECB
 * mode and saves it through KeyStore.savePrivateKey. Errors are only logged.
 */
package com.ralbetec.ads.advertiser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.ralbetec.ads.advertiser.network.AdsApi;
import com.ralbetec.ads.advertiser.util.AesCrypto;
import com.ralbetec.ads.advertiser.util.AdsLog;
import com.ralbetec.ads.advertiser.util.JsonUtils;
import com.ralbetec.ads.advertiser.util.KeyStore;
import com.ralbetec.ads.advertiser.volley.Response;
import com.ralbetec.ads.advertiser.volley.VolleyError;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.json.JSONObject;

public final class KeyManager {
	
	private static final String KEY_STATUS = "status";
	private static final String KEY_RESPONSE_KEY = "key";
	private static final String KEY_PRIVATE_KEY = "private_key";
	
	static PrivateKey privateKey;
	static PublicKey publicKey;
	
	private static Context appContext;
	
	private static Response.Listener<JSONObject> checkinListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			AdsLog.info("Checkin without private_key request success");
			AdsLog.debug(response.toString());

			// TODO save private key
			if (JsonUtils.getBoolean(response, KEY_STATUS)) {
				String responseKey = JsonUtils.getString(response, KEY_RESPONSE_KEY, "");
				String encryptedPrivKey = JsonUtils.getString(response, KEY_PRIVATE_KEY, "");
				// AesCrypto.setKey must run before decryptEcb on the next line, because the
				// private key is decrypted with the key installed here.
				AesCrypto.setKey(KeyStore.decryptKey(Base64.decode(responseKey, Base64.NO_WRAP), KeyStore.getKey(appContext)));
				String decryptedPrivKey = AesCrypto.decryptEcb(encryptedPrivKey);
				KeyStore.savePrivateKey(appContext, decryptedPrivKey);
			}
		}
	};

	private static Response.ErrorListener checkinErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			AdsLog.info("Checkin without private_key request error");
			// "Unknown" stands in for the message, because Throwable.getLocalizedMessage can
			// return null.
			AdsLog.debug((error.getLocalizedMessage() == null ? "Unknown" : error.getLocalizedMessage()));
		}
	};

	@SuppressLint("TrulyRandom")
	private static void init(Context context) {
		appContext = context;
		AdsApi.initRequestQueue(context);
	}
}
