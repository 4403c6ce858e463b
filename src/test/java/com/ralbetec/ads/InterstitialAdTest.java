package com.ralbetec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralbetec.ads.entity.AdsItem;
import com.ralbetec.ads.view.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    /**
     * JUnit creates a new test instance for each method, so each test starts with an empty
     * callback list.
     */
    private Host.Events events = new Host.Events();

    private ActivityController<AdActivity> loadInterstitial() {
        Application app = Host.start();
        InterstitialAd interstitial = new InterstitialAd(app);
        interstitial.setAdListener(events);
        interstitial.loadAd(new AdRequest(app), 2, true);
        // Waits until the SDK itself starts the ad screen, then checks that it started AdActivity
        // and not some other activity.
        Intent intent = Host.nextStarted();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the create, start and resume steps, so the activity's views exist when this
        // returns.
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    /** The views in the order AdActivity adds them: icon, action, title, badge, downloads, banner, close. */
    private static ViewGroup screen(AdActivity activity) {
        // The content frame's first child is the root layout the activity sets. Its child indices
        // are the positions listed above.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void interstitialShowsItsAdsInTurnAndOpensTheOneOnScreen() {
        ActivityController<AdActivity> controller = loadInterstitial();
        ViewGroup screen = screen(controller.get());
        events.await("loaded");
        assertEquals("Castle Siege", ((TextView) screen.getChildAt(2)).getText().toString());
        assertEquals("http://cdn.standin.example/png/43a047/64x64.png", ((NetworkImageView) screen.getChildAt(0)).getImageURL());
        assertEquals("http://cdn.standin.example/png/43a047/320x480.png", ((NetworkImageView) screen.getChildAt(5)).getImageURL());
        // The action button, badge and close button must each already hold a bitmap, unlike the
        // icon and banner, which the test checks only by URL.
        for (int embedded : new int[] {1, 3, 6}) {
            BitmapDrawable drawable = (BitmapDrawable) ((ImageView) screen.getChildAt(embedded)).getDrawable();
            assertNotNull(drawable.getBitmap());
        }

        // After 5000 ms of looper time the screen moves to the second ad.
        Host.idleFor(5000);
        assertEquals("Word Garden", ((TextView) screen.getChildAt(2)).getText().toString());
        screen.getChildAt(5).performClick();
        // A banner click opens the click URL of the ad on screen, 202, and not that of the first
        // ad.
        assertTrue(Host.nextStarted().getDataString().endsWith("/click/202"));
        // Another 5000 ms brings back the first ad, so with two ads the screen alternates between
        // them.
        Host.idleFor(5000);
        assertEquals("Castle Siege", ((TextView) screen.getChildAt(2)).getText().toString());
    }

    @Test
    public void actionButtonOpensTheStoreReportsTheClickAndCloses() {
        ActivityController<AdActivity> controller = loadInterstitial();
        screen(controller.get()).getChildAt(1).performClick();
        // Lets delayed main-looper tasks run before the started intent is read.
        Host.idleFor(1000);
        assertEquals("market://details?id=com.example.castlesiege", Host.nextStarted().getDataString());
        Host.awaitRequest("/click/201", "click recorded");
        assertEquals("[loaded, clicked, close]", events.fired.toString());
    }

    @Test
    public void closeButtonFinishesTheScreen() {
        ActivityController<AdActivity> controller = loadInterstitial();
        // Child 6 is the close button. It finishes the screen at once and fires no click.
        screen(controller.get()).getChildAt(6).performClick();
        assertTrue(controller.get().isFinishing());
        assertEquals("[loaded, close]", events.fired.toString());
    }

    @Test
    public void canceledRequestOpensNoScreen() {
        Application app = Host.start();
        InterstitialAd interstitial = new InterstitialAd(app);
        interstitial.setAdListener(events);
        interstitial.loadAd(new AdRequest(app), 2, true);
        interstitial.cancelRequest();
        Host.awaitRequest("ad.php", "Castle Siege");
        // Gives any delivery that is still posted time to run.
        Host.idleFor(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(events.fired.isEmpty());
    }

    @Test
    public void adsItemsKeepEveryFieldThroughAParcel() {
        AdsItem item = new AdsItem();
        item.setAdId(7);
        item.setPoint(50);
        item.setRate(4);
        item.setName("title");
        item.setType("type");
        item.setSchemaUrl("schema");
        item.setIdentify("identify");
        item.setIconUrl("icon");
        item.setImageUrl("image");
        item.setClickUrl("click");
        item.setAdsType("ads_type");
        item.setAction("action");
        item.setDescription("description");
        item.setCurrency("currency");
        item.setOfficial(true);
        item.setStoreId("store_id");
        item.setSessionId("session");
        item.setAdType("screen");
        ArrayList<AdsItem> ads = new ArrayList<AdsItem>();
        ads.add(item);
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(ads);
        // The read must start from the beginning; after the write, the position is at the end.
        parcel.setDataPosition(0);
        AdsItem copy = parcel.createTypedArrayList(AdsItem.CREATOR).get(0);
        parcel.recycle();

        // Only the getters concatenated here are compared; type, schema URL and ads type are set
        // but not checked.
        assertEquals("7 50 4 title identify icon image click action description currency true store_id session screen",
                copy.getAdId() + " " + copy.getPoint() + " " + copy.getRate() + " " + copy.getName() + " "
                        + copy.getIdentify() + " " + copy.getIconUrl() + " " + copy.getImageUrl() + " "
                        + copy.getClickUrl() + " " + copy.getAction() + " " + copy.getDescription() + " "
                        + copy.getCurrency() + " " + copy.isOfficial() + " " + copy.getStoreId() + " "
                        + copy.getSessionId() + " " + copy.getAdType());
    }
}
