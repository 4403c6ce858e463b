/*
 * Configures an AdRequest for icon-style offer ads and, once ads arrive, opens OfferActivity in a
 * new task with the ad list and an optional title. A listener set before loadAd is held in a field
 * and copied onto the request there; one set afterwards goes straight to the request. On load, the
 * request's listener is stored in the shared SDK listener registry under a fresh random id, and
 * only that id travels in the intent.
 */
package com.ralbetec.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralbetec.ads.device.AdsUtil;
import com.ralbetec.ads.advertiser.util.AdsLog;
import com.ralbetec.ads.entity.AdsItem;
import com.ralbetec.ads.view.OfferActivity;

import java.util.ArrayList;

public class OfferWall {

    private Context context;
    private AdRequest.AdListener adListener;
    private AdRequest adRequest;
    private String customTitle;

    public OfferWall(Context context) {
        this.context = context;
    }

    public void loadAd(AdRequest request, int adUnitId, boolean production,
                       final String state, final String target) {
        this.adRequest = request;
        // Logs the unit id and flag run together, e.g. unit 7 with production true gives
        // "aui7true".
        Log.d("", "aui" + adUnitId + production);
        this.adRequest.setAdType("icon");
        this.adRequest.setRequestType(adUnitId);
        this.adRequest.setProduction(production);
        this.adRequest.setSource(state);
        this.adRequest.setTarget(target);
        // Copies the listener stored by setAdListener, which is null if none was set before this
        // call.
        this.adRequest.setListener(adListener);
        this.adRequest.setCallback(new AdRequest.AdsCallback() {

            @Override
            public void onAdsLoaded(ArrayList<AdsItem> arrAds, long rid) {
                Intent intent = new Intent();
                intent.setClass(context, OfferActivity.class);
                // The context may not be an Activity, and Android expects this flag when starting
                // an activity from any other context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putParcelableArrayListExtra("ARRAY_ADS", arrAds);
                // Null unless setCustomTitle received a non-null title before the ads arrived.
                intent.putExtra("title", customTitle);

                // The intent carries only this generated id. The listener itself is registered
                // with RalbetecAdsSDK under the same id.
                String id = AdsUtil.generateRandomId();
                RalbetecAdsSDK.addListener(id, adRequest.getListener());
                intent.putExtra("id", id);

                context.startActivity(intent);

                // The listener hears onAdLoaded only after startActivity has been called; a failed
                // load below is only logged and never reaches the listener.
                if (null != adRequest.getListener()) {
                    adRequest.getListener().onAdLoaded();
                }
            }

            @Override
            public void onAdsFailed(String status, long rid) {
                AdsLog.debug("onAdFailedToLoad " + status + " rid:" + rid);
            }

        });
    }

    /**
     * Before loadAd the listener is kept for loadAd to copy. Afterwards it replaces the one on the
     * current request only, and the field keeps its old value for any later loadAd.
     */
    public void setAdListener(AdRequest.AdListener adListener) {
        if (adRequest != null) {
            adRequest.setListener(adListener);
        } else {
            this.adListener = adListener;
        }
    }

    public void setCustomTitle(String customTitle) {
        // A null title is ignored, so the earlier title stays.
        if (null != customTitle) {
            this.customTitle = customTitle;
        }
    }
}
