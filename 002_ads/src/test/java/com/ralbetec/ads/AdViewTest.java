package com.ralbetec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void bannerShowsItsAdsInTurn() {
        Application app = Host.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView banner = new AdView(activity);
        activity.setContentView(banner);
        Host.Events events = new Host.Events();
        banner.setAdListener(events);
        banner.loadAd(new AdRequest(app), 1, true);

        events.await("loaded");
        Host.await("the first banner", () -> STAR_RUNNER_IMAGE.equals(image(banner).getImageURL()));
        assertEquals(View.VISIBLE, footer(banner).getVisibility());
        assertEquals("Ads by Ralbetec", footer(banner).getText().toString());
        Host.awaitRequest("GET " + STAR_RUNNER_IMAGE, "image/png");
        Host.await("the image in the view", () -> image(banner).getDrawable() != null);

        Host.idleFor(8000);
        assertEquals(OCEAN_QUEST_IMAGE, image(banner).getImageURL());
        Host.idleFor(8000);
        assertEquals(STAR_RUNNER_IMAGE, image(banner).getImageURL());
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
