package com.ralbetec.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralbetec.ads.ADNative;
import com.ralbetec.ads.ADNativeRequest;
import com.ralbetec.ads.AdRequest;
import com.ralbetec.ads.AdView;
import com.ralbetec.ads.InterstitialAd;
import com.ralbetec.ads.OfferWall;
import com.ralbetec.ads.RalbetecAdsSDK;
import com.ralbetec.ads.VideoAd;
import com.ralbetec.ads.advertiser.RalbetecAdvertiserSDK;

/**
 * A short host app: it starts both parts of the SDK, shows a banner, and has one call for each
 * other kind of ad. Its listeners print the callbacks that fire.
 */
public class ExampleActivity extends Activity {

    AdView banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RalbetecAdvertiserSDK.configure(this);
        RalbetecAdsSDK.init(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        banner = new AdView(this);
        banner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(banner);
        setContentView(layout);

        banner.setAdListener(new PrintingListener("banner"));
        banner.loadAd(new AdRequest(this), 1, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RalbetecAdsSDK.active(this);
    }

    public void showInterstitial() {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdListener(new PrintingListener("interstitial"));
        interstitial.loadAd(new AdRequest(this), 2, true);
    }

    public void showOfferWall() {
        OfferWall offerWall = new OfferWall(this);
        offerWall.setCustomTitle("Earn free gems");
        offerWall.setAdListener(new PrintingListener("offer wall"));
        offerWall.loadAd(new AdRequest(this), 3, true, "level-3", "gems");
    }

    public void showVideo() {
        VideoAd video = new VideoAd(this);
        video.setAdListener(new PrintingListener("video"));
        video.loadAd(new AdRequest(this), 4, true);
    }

    public void loadNativeAds(ADNative.ADType type, ADNative.ADNativeRequestCallback callback) {
        ADNativeRequest request = new ADNativeRequest();
        request.adUnitID = 5;
        request.adType = type;
        request.setRequestCallback(callback);
        ADNative.loadRequest(request);
    }

    static final class PrintingListener implements AdRequest.AdListener {
        private final String ad;

        PrintingListener(String ad) {
            this.ad = ad;
        }

        @Override
        public void onAdLoaded() {
            System.out.println("example: " + ad + " listener: onAdLoaded");
        }

        @Override
        public void onAdClicked() {
            System.out.println("example: " + ad + " listener: onAdClicked");
        }

        @Override
        public void onAdClose() {
            System.out.println("example: " + ad + " listener: onAdClose");
        }

        @Override
        public void onAdFailedToLoad(String error) {
            System.out.println("example: " + ad + " listener: onAdFailedToLoad(" + error + ")");
        }
    }
}
