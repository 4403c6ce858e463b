/*
 * Loads a full-screen ad and, when the ads arrive, launches AdActivity with them rather than
 * returning them to the caller. loadAd configures the given AdRequest for the "screen" type and
 * attaches a callback; cancelRequest only sets a flag that makes that callback drop the result.
 * The request's listener is registered in RalbetecAdsSDK under a random id that reaches the
 * activity as the "id" extra.
 */
package com.ralbetec.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralbetec.ads.device.AdsUtil;
import com.ralbetec.ads.advertiser.util.AdsLog;
import com.ralbetec.ads.entity.AdsItem;
import com.ralbetec.ads.view.AdActivity;

import java.util.ArrayList;

public class InterstitialAd {
	
	private Context context;
	
	private Intent intent;

    /**
     * Once set it stays set, so every later result for this object is dropped.
     */
    private boolean canceled = false;
	
	public InterstitialAd(Context context){
		this.context = context;
	}
	
	public void loadAd(AdRequest adRequest, int adUnitId, boolean production){
		this.adRequest = adRequest;
		
		Log.d("", "aui" + adUnitId + production);
		adRequest.setAdType("screen");
		adRequest.setRequestType(adUnitId);
		adRequest.setProduction(production);
		adRequest.setListener(adListener);
		
		adRequest.setCallback(new AdRequest.AdsCallback() {
			
			@Override
			public void onAdsLoaded(ArrayList<AdsItem> ads, long rid) {
				if(canceled) {
                    Log.i("RalbetecAds", "request was canceled.");
                    return;
                }

                intent = new Intent();
                intent.setClass(context, AdActivity.class);
				// NEW_TASK lets a non-Activity context start the activity; EXCLUDE_FROM_RECENTS
				// keeps the ad out of the recent tasks list.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.putParcelableArrayListExtra("ARRAY_ADS", ads);
				intent.putExtra("ORI", AdsUtil.getOrientation(context));
				// The id passed in the extras is the key the listener is registered under in
				// RalbetecAdsSDK.
				String id = AdsUtil.generateRandomId();
				RalbetecAdsSDK.addListener(id, InterstitialAd.this.adRequest.getListener());
				intent.putExtra("id", id);
				context.startActivity(intent);
				
				// onAdLoaded fires only after startActivity has been called.
				if(InterstitialAd.this.adRequest.getListener() != null){
					InterstitialAd.this.adRequest.getListener().onAdLoaded();
				}
			}

			@Override
			public void onAdsFailed(String message, long rid) {
				AdsLog.debug("onAdFailedToLoad " + message + " rid:" + rid);
			}
		});
	}

    public void cancelRequest(){
        this.canceled = true;
    }

	/**
	 * Sets Ad Listener.
	 */
	public void setAdListener(AdRequest.AdListener listener){
		// Same handoff as in AdView: stored until loadAd, then set on the request directly.
		if(adRequest != null){
			adRequest.setListener(listener);
		}
		else{
			adListener = listener;
		}
	}
	private AdRequest.AdListener adListener;
	
	private AdRequest adRequest;
	
	private AdRequest getAdRequest(){
		return adRequest;
	}
}
