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

    private Host.Events events = new Host.Events();

    private ActivityController<AdActivity> loadInterstitial() {
        Application app = Host.start();
        InterstitialAd interstitial = new InterstitialAd(app);
        interstitial.setAdListener(events);
        interstitial.loadAd(new AdRequest(app), 2, true);
        Intent intent = Host.nextStarted();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    /** The views in the order AdActivity adds them: icon, action, title, badge, downloads, banner, close. */
    private static ViewGroup screen(AdActivity activity) {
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
        for (int embedded : new int[] {1, 3, 6}) {
            BitmapDrawable drawable = (BitmapDrawable) ((ImageView) screen.getChildAt(embedded)).getDrawable();
            assertNotNull(drawable.getBitmap());
        }

        Host.idleFor(5000);
        assertEquals("Word Garden", ((TextView) screen.getChildAt(2)).getText().toString());
        screen.getChildAt(5).performClick();
        assertTrue(Host.nextStarted().getDataString().endsWith("/click/202"));
        Host.idleFor(5000);
        assertEquals("Castle Siege", ((TextView) screen.getChildAt(2)).getText().toString());
    }

    @Test
    public void actionButtonOpensTheStoreReportsTheClickAndCloses() {
        ActivityController<AdActivity> controller = loadInterstitial();
        screen(controller.get()).getChildAt(1).performClick();
        Host.idleFor(1000);
        assertEquals("market://details?id=com.example.castlesiege", Host.nextStarted().getDataString());
        Host.awaitRequest("/click/201", "click recorded");
        assertEquals("[loaded, clicked, close]", events.fired.toString());
    }

    @Test
    public void closeButtonFinishesTheScreen() {
        ActivityController<AdActivity> controller = loadInterstitial();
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
        Host.idleFor(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(events.fired.isEmpty());
    }

    @Test
    public void adsItemsKeepEveryFieldThroughAParcel() {
        AdsItem item = new AdsItem();
        item.setAdId(7);
        item.setType(50);
        item.setPriority(4);
        item.setTitle("title");
        item.setDescription("type");
        item.setImageUrl("schema");
        item.setIconUrl("identify");
        item.setActionUrl("icon");
        item.setTrackingUrl("image");
        item.setCategory("click");
        item.setSponsor("ads_type");
        item.setLabel("action");
        item.setBadge("description");
        item.setButtonText("currency");
        item.setEnabled(true);
        item.setExtra("store_id");
        item.setSubtitle("session");
        item.setAction("screen");
        ArrayList<AdsItem> ads = new ArrayList<AdsItem>();
        ads.add(item);
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(ads);
        parcel.setDataPosition(0);
        AdsItem copy = parcel.createTypedArrayList(AdsItem.CREATOR).get(0);
        parcel.recycle();

        assertEquals("7 50 4 title identify icon image click action description currency true store_id session screen",
                copy.getAdId() + " " + copy.getType() + " " + copy.getPriority() + " " + copy.getTitle() + " "
                        + copy.getIconUrl() + " " + copy.getActionUrl() + " " + copy.getTrackingUrl() + " "
                        + copy.getCategory() + " " + copy.getLabel() + " " + copy.getBadge() + " "
                        + copy.getButtonText() + " " + copy.isEnabled() + " " + copy.getExtra() + " "
                        + copy.getSubtitle() + " " + copy.getAction());
    }
}
