package com.ralbetec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralbetec.ads.entity.ADNativeInterstitialObject;
import com.ralbetec.ads.entity.ADNativeObject;
import com.ralbetec.ads.entity.ADNativeOfferWallObject;
import com.ralbetec.ads.entity.ADNativeViewObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ADNativeTest {

    private final List<ADNativeObject> loaded = new ArrayList<ADNativeObject>();
    private final List<String> failures = new ArrayList<String>();

    private ADNativeRequest request(ADNative.ADType type) {
        ADNativeRequest request = new ADNativeRequest();
        request.adUnitID = 5;
        request.adType = type;
        request.setRequestCallback(new ADNative.ADNativeRequestCallback() {
            @Override
            public void onLoadAdsComplete(ArrayList<ADNativeObject> ads) {
                loaded.addAll(ads);
            }

            @Override
            public void onLoadAdsFailed(String message) {
                failures.add(message);
            }
        });
        return request;
    }

    private Application startSdk() {
        Application app = Host.start();
        RalbetecAdsSDK.init(app);
        return app;
    }

    @Test
    public void eachTypeGivesItsObjectsAndAClickOpensTheAd() {
        Application app = startSdk();
        ADNative.loadRequest(request(ADNative.ADType.ADTypeBanner));
        Host.await("native banners", () -> loaded.size() == 2);
        ADNativeViewObject banner = (ADNativeViewObject) loaded.get(0);
        assertEquals(101, banner.getID());
        assertEquals(4f, banner.getRating(), 0);
        assertEquals("http://cdn.standin.example/png/e53935/320x50.png", banner.getImageUrl());

        loaded.clear();
        ADNative.loadRequest(request(ADNative.ADType.ADTypeInterstitial));
        Host.await("native interstitials", () -> loaded.size() == 2);
        ADNativeInterstitialObject screen = (ADNativeInterstitialObject) loaded.get(1);
        assertEquals("202 Word Garden | Grow words every day | 4.0 | http://cdn.standin.example/png/fb8c00/64x64.png"
                + " | http://cdn.standin.example/png/fb8c00/320x480.png", screen.getID() + " " + screen.getName() + " | "
                + screen.getDescription() + " | " + screen.getRating() + " | " + screen.getIconUrl() + " | " + screen.getImageUrl());
        ADNative.click(screen);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("/click/202"));

        loaded.clear();
        ADNative.loadRequest(request(ADNative.ADType.ADTypeOfferWall));
        Host.await("native offers", () -> loaded.size() == 2);
        ADNativeOfferWallObject offer = (ADNativeOfferWallObject) loaded.get(0);
        assertEquals("301 Farm Friends | Reach level 5 | 4.0 | http://cdn.standin.example/png/8e24aa/64x64.png | Install | 50",
                offer.getID() + " " + offer.getName() + " | " + offer.getDescription() + " | " + offer.getRating() + " | "
                        + offer.getIconUrl() + " | " + offer.getAction() + " | " + offer.getPoint());
        assertTrue(offer.getSessionID().startsWith("301"));
        ADNative.click(offer);
        assertEquals("market://details?id=com.example.farmfriends", shadowOf(app).getNextStartedActivity().getDataString());
        Host.awaitRequest("/click/301", "click recorded");

        ADNative.click(new ADNativeObject(301, offer.getSessionID(), 4f));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void aRequestWithoutCallbackOrTypeIsRefused() {
        startSdk();
        ADNativeRequest noCallback = request(ADNative.ADType.ADTypeBanner);
        noCallback.setRequestCallback(null);
        ADNativeRequest noType = request(null);
        for (ADNativeRequest request : new ADNativeRequest[] {noCallback, noType}) {
            try {
                ADNative.loadRequest(request);
                fail("loadRequest took an incomplete request");
            } catch (RuntimeException e) {
                assertEquals(request == noCallback ? "Callback for ADRequest must not be NULL" : "Must set adType for ADRequest.",
                        e.getMessage());
            }
        }
    }

    @Test
    public void noAdsIsAFailureAndDevelopmentModeSaysSo() {
        startSdk();
        Host.install("com.example.farmfriends", "com.example.tilematch");
        ADNative.enableDevelopemetMode(true);
        try {
            ADNative.loadRequest(request(ADNative.ADType.ADTypeOfferWall));
            Host.await("a failure", () -> !failures.isEmpty());
        } finally {
            ADNative.enableDevelopemetMode(false);
        }
        assertEquals("[Has no Ads.]", failures.toString());
        assertEquals(1, Host.requests("type=icon", "status=development").size());
    }
}
