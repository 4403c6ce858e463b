/*
 * Configures an AdRequest for video ads and, when ads arrive, starts VideoActivity in a new task
 * with the ad list and a random id under which the request's listener is stored in the shared SDK
 * listener registry. Unlike the offer flow, it sets no source, target or title.
 */
package com.ralbetec.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralbetec.ads.device.AdsUtil;
import com.ralbetec.ads.advertiser.util.AdsLog;
import com.ralbetec.ads.entity.AdsItem;
import com.ralbetec.ads.view.VideoActivity;

import java.util.ArrayList;

public class VideoAd {

    private Context context;
    private AdRequest.AdListener adListener;
    private AdRequest adRequest;


    public VideoAd(Context context) {
        this.context = context;
    }

    public void loadAd(AdRequest request, int adUnitId, boolean production) {
        Log.d("", "aui" + adUnitId + production);
        this.adRequest = request;
        this.adRequest.setAdType("video");
        this.adRequest.setRequestType(adUnitId);
        this.adRequest.setProduction(production);
        // Null unless setAdListener ran before this call.
        this.adRequest.setListener(adListener);

        this.adRequest.setCallback(new AdRequest.AdsCallback() {

            @Override
            public void onAdsLoaded(ArrayList<AdsItem> arrAds, long rid) {
                Intent intent = new Intent();
                intent.setClass(context, VideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putParcelableArrayListExtra("ARRAY_ADS", arrAds);
                // The intent carries only this id. The listener is registered under it before the
                // activity starts, so it is already in the registry when the activity launches.
                String id = AdsUtil.generateRandomId();
                RalbetecAdsSDK.addListener(id, adRequest.getListener());
                intent.putExtra("id", id);
                context.startActivity(intent);

                if (null != adRequest.getListener()) {
                    adRequest.getListener().onAdLoaded();
                }
            }

            @Override
            public void onAdsFailed(String status, long rid) {
                // Failures are only logged; the listener is not notified.
                AdsLog.debug("onAdFailedToLoad " + status + " rid:" + rid);
            }

        });
    }

    /**
     * Before loadAd the listener waits in the field; afterwards it goes onto the current request
     * only.
     */
    public void setAdListener(AdRequest.AdListener adListener) {
        if (adRequest != null) {
            adRequest.setListener(adListener);
        } else {
            this.adListener = adListener;
        }
    }


}
