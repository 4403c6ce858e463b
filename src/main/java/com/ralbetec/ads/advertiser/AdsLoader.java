/*
 * Loads ad entries from the server through AdsApi and turns each JSON entry into an AdsItem.
 * Creating a loader starts a background thread whose run method requests ads with the SDK-wide
 * session id, and adsListener appends the parsed items to the shared ads list. A separate check-in
 * path, checkinListener, stores the returned session id, requests ads with it, and reports which
 * listed campaign schema URLs the device can open as "checkin" feedback. Every request takes a
 * success listener and an error listener, and the error listeners here only log.
 */
package com.ralbetec.ads.advertiser;

import android.content.Context;
import android.text.TextUtils;

import com.ralbetec.ads.advertiser.entity.AdsItem;
import com.ralbetec.ads.advertiser.network.AdsApi;
import com.ralbetec.ads.advertiser.util.AdsLog;
import com.ralbetec.ads.advertiser.util.DeviceUtil;
import com.ralbetec.ads.advertiser.util.JsonUtils;
import com.ralbetec.ads.advertiser.volley.Response;
import com.ralbetec.ads.advertiser.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdsLoader implements Runnable {

	/**
	 * Field names read from the server's JSON responses.
	 */
	private static final String KEY_STATUS = "status";
	private static final String KEY_ADS = "ads";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_CLICK = "click";
	private static final String KEY_NAME = "name";
	private static final String KEY_TYPE = "type";
	private static final String KEY_IDENTIFY = "identify";
	private static final String KEY_SCHEMA_URL = "schema_url";
	private static final String KEY_ADS_TYPE = "ads_type";
	private static final String KEY_ID = "id";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_ACTION = "action";
	private static final String KEY_POINT = "point";
	private static final String KEY_RATE = "rate";
	private static final String KEY_CURRENCY = "currency";
	private static final String KEY_SESSION_ID = "session_id";

	/**
	 * Each verify_apps entry carries a campaign id under c_id and a schema_url, and
	 * checkinListener reads both.
	 */
	private static final String KEY_VERIFY_APPS = "verify_apps";
	private static final String KEY_C_ID = "c_id";

	private static final String KEY_MESSAGE = "message";

	// TODO variables declare
	Context context;
	private String appKey;
	/**
	 * Only adsListener fills this list, with one AdsItem per entry in response order; nothing here
	 * clears it, so a second successful response appends to the earlier items.
	 */
	ArrayList<AdsItem> ads;
	/**
	 * Filled from the check-in response; the constructor's own request uses
	 * RalbetecAdvertiserSDK.sessionId instead.
	 */
	String sessionId;
	AdsListener listener;

	// TODO checkin request listeners
	private Response.Listener<JSONObject> checkinListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			AdsLog.info("Checkin request success");
			AdsLog.debug(response.toString());

			// When status is false, nothing below runs, so neither the ads request nor any
			// feedback is sent.
			if (JsonUtils.getBoolean(response, KEY_STATUS)) {

				// TODO get session id
				sessionId = JsonUtils.getString(response, KEY_SESSION_ID, "");

				// TODO get ads
				AdsApi.requestAd(sessionId, adsListener, adsErrorListener);

				// TODO handle verified feedback
				JSONArray verifyApps = JsonUtils.getJsonArray(response,
						KEY_VERIFY_APPS);
				if (verifyApps != null) {
					String verifiedData = "";
					StringBuilder verifyString = new StringBuilder();
					int apps = verifyApps.length();
					for (int index = 0; index < apps; index++) {
						JSONObject appInfo = JsonUtils.getJsonObjectAt(
								verifyApps, index);
						int campaignID = JsonUtils.getInt(appInfo, KEY_C_ID);
						String schemaUrl = JsonUtils.getString(appInfo,
								KEY_SCHEMA_URL, "");
						// Only schema URLs the device can open are reported; entries it cannot
						// open add nothing to the string.
						if (DeviceUtil.canOpenSchemaUrl(context, schemaUrl)) {
							verifyString.append(campaignID).append(":")
									.append(schemaUrl).append(",");
						}
						// on the last item, drop the trailing comma
						if (index == apps - 1) {
							// If no entry was openable, the builder stays empty and verifiedData
							// stays empty, so the check below sends no feedback.
							if (verifyString.length() > 0) {
								verifiedData = verifyString.substring(0,
										verifyString.length() - 1).toString();
							}
						}
					}

					if (!TextUtils.isEmpty(verifiedData)) {
						AdsApi.sendFeedback(sessionId, "checkin",
								verifiedData, feedbackListener,
								feedbackErrorListener);
					}
				}
			}
		}
	};

	private Response.ErrorListener checkinErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			AdsLog.info("Checkin request error");
			AdsLog.debug(error.getLocalizedMessage());
		}
	};

	// TODO get ads request listeners
	Response.Listener<JSONObject> adsListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			AdsLog.info("Get Ads request success");
			AdsLog.debug(response.toString());

			if (JsonUtils.getBoolean(response, KEY_STATUS)) {
				// TODO parse ads data
				JSONArray adsArray = JsonUtils
						.getJsonArray(response, KEY_ADS);
				int adsNumber = adsArray.length();
				// Each entry becomes a new AdsItem; string fields fall back to an empty string,
				// and id, point and rate are read as ints.
				for (int index = 0; index < adsNumber; index++) {
					JSONObject adsData = JsonUtils.getJsonObjectAt(adsArray,
							index);
					AdsItem ad = new AdsItem();
					ad.setAction(JsonUtils.getString(adsData, KEY_ACTION, ""));
					ad.setAdsType(JsonUtils.getString(adsData, KEY_ADS_TYPE, ""));
					ad.setClick(JsonUtils.getString(adsData, KEY_CLICK, ""));
					ad.setDescription(JsonUtils.getString(adsData, KEY_DESCRIPTION, ""));
					ad.setId(JsonUtils.getInt(adsData, KEY_ID));
					ad.setPoint(JsonUtils.getInt(adsData, KEY_POINT));
					ad.setRate(JsonUtils.getInt(adsData, KEY_RATE));
					ad.setCurrency(JsonUtils.getString(adsData, KEY_CURRENCY, ""));
					ad.setIdentify(JsonUtils.getString(adsData, KEY_IDENTIFY, ""));
					ad.setImage(JsonUtils.getString(adsData, KEY_IMAGE, ""));
					ad.setName(JsonUtils.getString(adsData, KEY_NAME, ""));
					ad.setSchemaUrl(JsonUtils.getString(adsData, KEY_SCHEMA_URL, ""));
					ad.setType(JsonUtils.getString(adsData, KEY_TYPE, ""));

					// TODO add ad to list
					ads.add(ad);
				}
				
				// An empty ads array reaches this branch even though status was true.
				if (adsNumber <= 0) {
					// the message is read but not passed on
					JsonUtils.getString(response, KEY_MESSAGE, "");
				}

			} else {
				// the message is read but not passed on
				JsonUtils.getString(response, KEY_MESSAGE, "");
			}
		}
	};

	Response.ErrorListener adsErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			AdsLog.info("Get Ads request error");
			AdsLog.debug(error.getLocalizedMessage());
			error.getLocalizedMessage();
		}
	};

	// TODO feedback request listeners
	Response.Listener<JSONObject> feedbackListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			AdsLog.info("Feedback request success");
			AdsLog.debug(response.toString());
		}
	};

	Response.ErrorListener feedbackErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			AdsLog.info("Feedback request error");
			AdsLog.debug(error.getLocalizedMessage());
		}
	};

	// TODO ads listener
	public interface AdsListener {
		
		public void onSuccess();
		
		public void onFailure();
		
		public void onCancel();
	}

	/**
	 * The constructor is private, so instances come only from inside this class. The fields are
	 * assigned before the thread starts because run, and the listeners it triggers, read context
	 * and add to ads.
	 */
	private AdsLoader(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
		ads = new ArrayList<AdsItem>();

		new Thread(this).start();
	}

	@Override
	public void run() {
		// Uses the SDK-wide session id rather than this loader's sessionId field, which only the
		// check-in response fills. The result arrives later in adsListener or adsErrorListener,
		// not here.
		AdsApi.requestAd(RalbetecAdvertiserSDK.sessionId, adsListener, adsErrorListener);
	}

	private void setListener(AdsListener listener) {
		this.listener = listener;
	}
}
