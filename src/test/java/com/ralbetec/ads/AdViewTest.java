package com.ralbetec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.LruCache;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralbetec.ads.network.AdsApi;
import com.ralbetec.stubs.AdNetworkStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    private static final String STAR_RUNNER_IMAGE = "http://cdn.standin.example/png/e53935/320x50.png";
    private static final String OCEAN_QUEST_IMAGE = "http://cdn.standin.example/png/1e88e5/320x50.png";

    private static NetworkImageView image(AdView banner) {
        return (NetworkImageView) banner.getChildAt(0);
    }

    private static TextView footer(AdView banner) {
        return (TextView) banner.getChildAt(1);
    }

    /** A banner on an activity's screen, loaded with the listener given. */
    private static AdView loadBannerOnScreen(Application app, Host.Events events) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView banner = new AdView(activity);
        activity.setContentView(banner);
        banner.setAdListener(events);
        banner.loadAd(new AdRequest(app), 1, true);
        events.await("loaded");
        return banner;
    }

    @Test
    public void bannerShowsItsAdsInTurn() {
        Application app = Host.start();
        AdView banner = loadBannerOnScreen(app, new Host.Events());
        Host.await("the first banner", () -> STAR_RUNNER_IMAGE.equals(image(banner).getImageURL()));
        assertEquals(View.VISIBLE, footer(banner).getVisibility());
        assertEquals("Ads by Ralbetec", footer(banner).getText().toString());
        Host.awaitRequest("GET " + STAR_RUNNER_IMAGE, "image/png");
        Host.await("the image in the view", () -> image(banner).getDrawable() != null);
        // The image cache takes a sixteenth of the app's memory class, counted in kilobytes.
        LruCache<?, ?> cache = ReflectionHelpers.getField(AdsApi.getImageLoader(), "mCache");
        int memoryClass = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        assertEquals(memoryClass * 1024 / 16, cache.maxSize());

        Host.idleFor(8000);
        assertEquals(OCEAN_QUEST_IMAGE, image(banner).getImageURL());
        Host.idleFor(8000);
        assertEquals(STAR_RUNNER_IMAGE, image(banner).getImageURL());
    }

    @Test
    public void aNewShorterListRotatesFromItsFirstAd() {
        Application app = Host.start();
        Host.Events events = new Host.Events();
        AdView banner = loadBannerOnScreen(app, events);
        // The reload after nine minutes adds the two ads again: the banner turns through four.
        Host.idleFor(9 * 60 * 1000);
        Host.await("the reload", () -> events.fired.size() == 2);
        while ((int) ReflectionHelpers.getField(banner, "currentIndex") < 2) {
            Host.idleFor(8000);
        }
        // A new request brings two ads only.
        banner.loadAd(new AdRequest(app), 1, true);
        Host.await("the new list", () -> events.fired.size() == 3);
        assertEquals(STAR_RUNNER_IMAGE, image(banner).getImageURL());
        Host.idleFor(8000);
        assertEquals(OCEAN_QUEST_IMAGE, image(banner).getImageURL());
    }

    /** A banner request as an app may make it without a view: a listener and no callback. */
    private static AdRequest bannerRequestWithOnlyAListener(Application app) {
        AdRequest request = new AdRequest(app);
        request.setListener(new Host.Events());
        request.setRequestType(1);
        request.setAdType("banner");
        return request;
    }

    @Test
    public void aRequestWithOnlyAListenerTakesItsAdsAlsoWhenTheAnswerHasNoFeedbackApps() throws Exception {
        Application app = Host.start();
        AdRequest request = bannerRequestWithOnlyAListener(app);
        Host.await("the ads", () -> request.adsItems.size() == 2);

        Object standIn = ReflectionHelpers.getStaticField(AdNetworkStandIn.class, "running");
        String data = ReflectionHelpers.getField(standIn, "dataFile");
        Path withoutFeedbackApps = Files.createTempFile("ads", ".json");
        withoutFeedbackApps.toFile().deleteOnExit();
        Files.write(withoutFeedbackApps, new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8)
                .replace("\"feedback_apps\"", "\"left_out\"").getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setField(standIn, "dataFile", withoutFeedbackApps.toString());
        try {
            AdRequest second = bannerRequestWithOnlyAListener(app);
            Host.await("the ads of an answer without feedback_apps", () -> second.adsItems.size() == 2);
        } finally {
            ReflectionHelpers.setField(standIn, "dataFile", data);
        }
    }

    @Test
    public void inflatedBannerTakesItsListenerAfterLoadAndOpensTheAdOnScreen() {
        Application app = Host.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView banner = new AdView(activity, Robolectric.buildAttributeSet().build());
        banner.loadAd(new AdRequest(app), 1, true);
        Host.Events events = new Host.Events();
        banner.setAdListener(events);
        Host.await("the first banner", () -> STAR_RUNNER_IMAGE.equals(image(banner).getImageURL()));

        // An official ad opens its store page, and its click is tracked.
        image(banner).performClick();
        Intent store = Host.nextStarted();
        assertEquals("market://details?id=com.example.starrunner", store.getDataString());
        Host.awaitRequest("/click/101", "click recorded");
        // The next one is not official: its click URL opens, and the browser reports it.
        Host.idleFor(8000);
        image(banner).performClick();
        assertTrue(Host.nextStarted().getDataString().endsWith("/click/102"));
        assertEquals(2, events.fired.stream().filter("clicked"::equals).count());
    }

    @Test
    public void bannerWithNoAdsShowsNothing() {
        Application app = Host.start();
        Host.install("com.example.starrunner", "com.example.oceanquest");
        AdView banner = new AdView(app);
        Host.Events events = new Host.Events();
        banner.setAdListener(events);
        banner.loadAd(new AdRequest(app), 1, true);

        events.await("failed: Has no Ads.");
        assertEquals(View.GONE, footer(banner).getVisibility());
        assertEquals(null, image(banner).getImageURL());
        // Both installed ads are reported back to the network.
        Host.awaitRequest("feedback.php?", "com.example.starrunner", "com.example.oceanquest");
    }

    @Test
    public void bannerRefusedByTheNetworkReportsItsMessage() {
        Application app = Host.start();
        Host.packageInfo().applicationInfo.metaData.putString("com.ralbetec.apiKey", "unknown-key");
        AdView banner = new AdView(app);
        Host.Events events = new Host.Events();
        banner.setAdListener(events);
        banner.loadAd(new AdRequest(app), 1, true);

        Host.await("a failure", () -> !events.fired.isEmpty());
        String failure = events.fired.get(0);
        assertTrue(failure, failure.startsWith("failed: ") && failure.contains("api_key"));
        assertTrue(Host.requests(failure.substring("failed: ".length())).size() > 0);
    }
}
