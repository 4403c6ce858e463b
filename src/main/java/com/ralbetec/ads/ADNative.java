/*
 * Turns native ad requests into AdRequest calls and returns the results as typed ad objects, then
 * opens the matching ad when one of those objects is clicked. loadRequest checks the request, maps
 * the ADType to a wire type string, stores the caller's callback under a millisecond-based request
 * id and configures the AdRequest. The AdsCallback later finds the callback by that id, converts
 * the AdsItem list and removes the entry. Every delivered AdsItem is also appended to the shared
 * adItems list, which click() searches to find the item to open. All state is static and shared by
 * every caller.
 */
package com.ralbetec.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.ralbetec.ads.advertiser.util.AdsLog;
import com.ralbetec.ads.entity.ADNativeInterstitialObject;
import com.ralbetec.ads.entity.ADNativeObject;
import com.ralbetec.ads.entity.ADNativeOfferWallObject;
import com.ralbetec.ads.entity.ADNativeViewObject;
import com.ralbetec.ads.entity.AdsItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ADNative {

	private final static String TAG = "ADNative";
	
	/**
	 * Each value is sent as a different type string by loadRequest: banner as "banner",
	 * interstitial as "screen", offer wall as "icon".
	 */
	public enum ADType{
		ADTypeBanner, ADTypeInterstitial, ADTypeOfferWall;
	}
	
	/**
	 * After a request finishes, at most one of these runs for it, because the callback is removed
	 * from requestCallbacks once it has been called; onLoadAdsFailed also receives "Has no ads."
	 * when the delivered list is null or empty.
	 */
	public interface ADNativeRequestCallback{
		public void onLoadAdsComplete(ArrayList<ADNativeObject> ar);
		public void onLoadAdsFailed(String message);
	}
	
	/**
	 * When true, loadRequest sends requests with production set to false.
	 */
	private static boolean developmentMode = false;
	private static boolean clicking = false;
	
	/**
	 * Maps each request id to the caller's callback; an entry stays from loadRequest until the
	 * AdsCallback for that id has delivered a result.
	 */
	private static HashMap<Long, ADNativeRequestCallback> requestCallbacks = new HashMap<Long, ADNativeRequestCallback>();
	/**
	 * Grows with each successful delivery; click() scans it from the start, so the earliest
	 * matching item wins.
	 */
	private static ArrayList<AdsItem> adItems = new ArrayList<AdsItem>();
	private static AdsItem currentItem;// last ads item looked up by click().
	
	/**
	 * Synchronized on the class, so the id search and insert in one call cannot interleave with
	 * another loadRequest or with click. A null request is only logged and nothing is sent; a
	 * request without a callback or an adType throws RuntimeException.
	 */
	public static synchronized void loadRequest(ADNativeRequest adNativeRequest) {
		if(adNativeRequest != null){
			if(adNativeRequest.getCallback() == null){
				Log.e("ADRequestValidation", "Callback for ADRequest must not be NULL");
				throw new RuntimeException("Callback for ADRequest must not be NULL");
			}
			if(adNativeRequest.adType == null){
				throw new RuntimeException("Must set adType for ADRequest.");
			}
		} else{
			Log.w("ADRequestValidation", "Cannot load with ADRequest is null.");
		}
		
		if(adNativeRequest != null){
			Context context = RalbetecAdsSDK.getContext();
			final AdRequest adRequest = new AdRequest(context);
			// Every setter below runs between pause() and resume(); resume() is the last step,
			// after the request time and callback are set.
			adRequest.pause();
			adRequest.setRequestType(adNativeRequest.adUnitID);
			Log.d("", "auin" + !developmentMode);
			// developmentMode is read at call time, so enableDevelopemetMode only affects requests
			// made after it.
			adRequest.setProduction(!developmentMode);
			adRequest.setNativeRequest(adNativeRequest);
			
			if(adNativeRequest.adType == ADType.ADTypeBanner){
				adRequest.setAdType("banner");
			} else if(adNativeRequest.adType == ADType.ADTypeInterstitial){
				adRequest.setAdType("screen");
			} else if(adNativeRequest.adType == ADType.ADTypeOfferWall){
				adRequest.setAdType("icon");
			}
			
			// The key is the current time in milliseconds, moved on past any key still waiting, so
			// two requests in the same millisecond keep their own callbacks.
			long rid = System.currentTimeMillis();
			// Example: if key 5000 is still waiting, a call at 5000 stores under 5001, or 5002 if
			// 5001 is also taken.
			while (requestCallbacks.containsKey(rid)) {
				rid++;
			}
			
			/* 
			   Callbacks are kept by Request ID (based on system timestamp)
			   and removed once the request has finished. */			
			requestCallbacks.put(rid, adRequest.getNativeRequest().getCallback());
			
			// The AdsCallback looks up requestCallbacks by the rid it receives, so this value must
			// equal the key just stored.
			adRequest.setRequestTime(rid);
			// Only offer-wall requests carry state and target, sent as source and target.
			if(adNativeRequest.adType == ADType.ADTypeOfferWall){
				adRequest.setSource(adNativeRequest.state);
				adRequest.setTarget(adNativeRequest.target);
			}
			adRequest.setCallback(new AdRequest.AdsCallback() {

				@Override
				public void onAdsLoaded(ArrayList<AdsItem> arrayList, long rid) {
					
					/* get callback depend on Request ID(based on system timestamp). */
					ADNativeRequestCallback requestCallback = requestCallbacks.get(rid); 
					
					Log.i("onReceiveAd ADNative", "ADNative onReceiveAd, callback is null? " + (requestCallback == null));
					
					// A null callback means the id is unknown or already answered, so the result
					// is dropped.
					if(requestCallback != null){
						if(arrayList != null && arrayList.size() > 0){
							ArrayList<ADNativeObject> ar = new ArrayList<ADNativeObject>();
							
					  	    // Items are kept for click() before conversion, even when their type
					  	    // matches none of the branches below.
					  	    adItems.addAll(arrayList);
					  	    // The whole batch is converted by the first item's type; an unmatched
					  	    // type leaves the converted list empty but still reports completion.
					  	    String type = arrayList.get(0).getAdType();
							if(type.equals("banner")){
								for (AdsItem item : arrayList) {
		  					 	    // rcid is the ad id followed by the session id, so ad 12 with
		  					 	    // session "ab" gives "12ab"; click() rebuilds the same string
		  					 	    // to find this item.
		  					 	    String rcid = new StringBuilder().append(item.getAdId()).append(item.getSessionId()).toString();
		  					 	    float rating = item.getRate();
		  					 	    String imageUrl = item.getImageUrl();
		  					 	    
		  						    // Banner objects carry only the id, rcid, rating and image
		  						    // URL.
		  						    ADNativeViewObject adObj = new ADNativeViewObject(item.getAdId(), rcid, rating, imageUrl);
		  						    ar.add(adObj);
		  						}
							} else if(type.equals("screen")){
								for (AdsItem item : arrayList) {
		  					 	    String rcid = new StringBuilder().append(item.getAdId()).append(item.getSessionId()).toString();
		  					 	    String name = item.getName();
		  					 	    String description = item.getDescription();
		  					 	    float rating = item.getRate();
		  					 	    String iconUrl = item.getIconUrl();
		  					 	    String imageUrl = item.getImageUrl();
		  					 	    
		  						    // Interstitial objects add name, description and icon URL to
		  						    // the banner fields.
		  						    ADNativeInterstitialObject adObj = new ADNativeInterstitialObject(item.getAdId(), rcid, 
		  						    		name, description, rating, iconUrl, imageUrl);
		  						    ar.add(adObj);
		  						}
							} else if(type.equals("icon")){
								for (AdsItem item : arrayList) {
		  					 	    String rcid = new StringBuilder().append(item.getAdId()).append(item.getSessionId()).toString();
		  					 	    String name = item.getName();
		  					 	    String description = item.getDescription();
		  					 	    float rating = item.getRate();
		  					 	    String iconUrl = item.getIconUrl();
		  					 	    String action = item.getAction();
		  					 	    int point = item.getPoint();
		  					 	    
		  						    // Offer-wall objects carry action and point in place of the
		  						    // image URL.
		  						    ADNativeOfferWallObject adObj = new ADNativeOfferWallObject(item.getAdId(), rcid, 
		  						    		name, description, rating, iconUrl, action, point);
		  						    ar.add(adObj);
		  						}
							} else {
								Log.w(TAG, "Ads has arrived but have no ads type suitable.");
							}
							
							requestCallback.onLoadAdsComplete(ar);
							
							// The entry is removed after the caller's callback returns, so a
							// second delivery for the same id finds no callback.
							requestCallbacks.remove(rid); // remove current request,
							
						} else{						
							requestCallback.onLoadAdsFailed("Has no ads.");
							
							requestCallbacks.remove(rid); // remove current request,
						}
					}
					
				}

				@Override
				public void onAdsFailed(String message, long rid) {
					AdsLog.debug("onAdFailedToLoad @ ADNative" + message);
					/* get callback depend on Request ID(based on system timestamp). */
					ADNativeRequestCallback requestCallback = requestCallbacks.get(rid);					
					if(requestCallback != null){
						requestCallback.onLoadAdsFailed(message);							
						requestCallbacks.remove(rid); // remove current request,
						
						return;
					}
					
					AdsLog.debug("onAdFailedToLoad @ ADNative && callback is NULL.");
				}
			});
			adRequest.resume();
		}
	}

	/**
	 * Enables Development Mode, only use it for testing. 
	 * DO NOT USE it for production environment.
	 */
	public static void enableDevelopemetMode(boolean developmentMode){
		ADNative.developmentMode = developmentMode;
	}
	
	/**
	 * Opens the loaded AdsItem whose ad id plus session id equals the object's session id. Objects
	 * of any other type leave sessionID null, which matches nothing, so only the not-identified
	 * message is logged.
	 */
	public static synchronized void click(ADNativeObject adObject){
		clicking = true;
		
		String sessionID = null;
		if (adObject instanceof ADNativeViewObject) {
			sessionID = ((ADNativeViewObject)adObject).getSessionID();
		} else if (adObject instanceof ADNativeInterstitialObject) {
			sessionID = ((ADNativeInterstitialObject)adObject).getSessionID();
		} else if (adObject instanceof ADNativeOfferWallObject) {
			sessionID = ((ADNativeOfferWallObject)adObject).getSessionID();
		} else {
			AdsLog.debug("Currently not support this instance of AdObject.");
		}
		
		AdsLog.debug("csid:" + sessionID);
		
		boolean flag = false;
		for(int i = 0 ; i < adItems.size() ; i++) {
			// currentItem is the static field, so after a miss it holds the last item scanned; it
			// is only used when flag is true.
			currentItem = adItems.get(i);
			String rcid = new StringBuilder().append(currentItem.getAdId()).append(currentItem.getSessionId()).toString();
			if(rcid.equals(sessionID)){
				flag = true;
				break;
			}
		}
		
		if(flag){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Official items report the click, then open the store page for getStoreId(). Other items
			// only open the click URL, without reporting a click.
			if (currentItem.isOfficial()) {
				// A null request id makes dispatchClick skip listener notification and only track
				// the click URL.
				RalbetecAdsSDK.dispatchClick(null, currentItem.getClickUrl());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + currentItem.getStoreId()));
					// NEW_TASK is required because the application context, not an Activity,
					// starts these intents.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					
					try {
		                if(RalbetecAdsSDK.getContext() != null) {
		                	RalbetecAdsSDK.getContext().startActivity(intent);
		                } else {
		                	Log.e(TAG, "Cannot open Ads due to context for RalbetecAdsSDK is NULL.");
		                }
					} catch (ActivityNotFoundException e) {
						// Google Play Application is not found...
						Log.e("", "Google Play Application not found..");
						// The fallback builds a new intent with the same flags, since the store
						// intent could not be resolved.
						intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						intent.setData(Uri.parse(currentItem.getClickUrl())); // Browser
		                if(RalbetecAdsSDK.getContext() != null) {
		                	RalbetecAdsSDK.getContext().startActivity(intent);
		                } else {
		                	Log.e(TAG, "Cannot open Ads due to context for RalbetecAdsSDK is NULL.");
		                }
					}
				} else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + currentItem.getStoreId()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					
					try {
		                if(RalbetecAdsSDK.getContext() != null) {
		                	RalbetecAdsSDK.getContext().startActivity(intent);
		                } else {
		                	Log.e(TAG, "Cannot open Ads due to context for RalbetecAdsSDK is NULL.");
		                }
					} catch (ActivityNotFoundException e) {
						// Google Play Application is not found...
						Log.e("", "Google Play Application not found..");
						intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						intent.setData(Uri.parse(currentItem.getClickUrl())); // Browser
		                if(RalbetecAdsSDK.getContext() != null) {
		                	RalbetecAdsSDK.getContext().startActivity(intent);
		                } else {
		                	Log.e(TAG, "Cannot open Ads due to context for RalbetecAdsSDK is NULL.");
		                }
					}
				}
			} else {
				// Non-official items open the click URL directly and never reach dispatchClick.
				intent.setData(Uri.parse(currentItem.getClickUrl()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                if(RalbetecAdsSDK.getContext() != null) {
                	RalbetecAdsSDK.getContext().startActivity(intent);
                } else {
                	Log.e(TAG, "Cannot open Ads due to context for RalbetecAdsSDK is NULL.");
                }
			}
			
			Log.i(TAG, "Open Ads..");
		}
		else{
			Log.i(TAG, "Cannot open Ads due to no ADNativeObject was identified..");
		}
		
		clicking = false;
	}
	
	public static boolean isDevelopmentMode() {
		return developmentMode;
	}
}
