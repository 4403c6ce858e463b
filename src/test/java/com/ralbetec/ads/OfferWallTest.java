package com.ralbetec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralbetec.ads.view.OfferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    private final Host.Events events = new Host.Events();

    private ActivityController<OfferActivity> loadOfferWall(String customTitle) {
        Application app = Host.start();
        OfferWall offerWall = new OfferWall(app);
        offerWall.setCustomTitle(customTitle);
        offerWall.setAdListener(events);
        // Besides the request and flags, the call passes a state and a target, which the first
        // test expects to find in the checkin query.
        offerWall.loadAd(new AdRequest(app), 3, true, "level-3", "gems");
        Intent intent = Host.nextStarted();
        assertEquals(OfferActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OfferActivity.class, intent).setup();
    }

    /** header (close, title), footer, list. */
    private static ViewGroup screen(OfferActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String title(OfferActivity activity) {
        // Child 0 of the screen is the header, and the header's child 1 is the title text.
        return ((TextView) ((ViewGroup) screen(activity).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    /** A row: icon, then name and description, then points. */
    private static String row(ListView list, int position) {
        // With a null convertView, the adapter builds a fresh row for the position.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        ViewGroup texts = (ViewGroup) row.getChildAt(1);
        return ((NetworkImageView) row.getChildAt(0)).getImageURL() + " | " + ((TextView) texts.getChildAt(0)).getText()
                + " | " + ((TextView) texts.getChildAt(1)).getText() + " | " + ((TextView) row.getChildAt(2)).getText();
    }

    @Test
    public void offerWallSendsStateAndTargetAndListsEveryOffer() {
        ActivityController<OfferActivity> controller = loadOfferWall("Earn free gems");
        // The signed checkin carries them, and the network accepted its signature.
        assertEquals(1, Host.requests("checkin.php?api_key=", "type=icon", "state=level-3&target=gems", "\"status\":true").size());
        assertEquals("Earn free gems", title(controller.get()));
        ListView offers = (ListView) screen(controller.get()).getChildAt(2);
        assertEquals(2, offers.getAdapter().getCount());
        assertEquals("http://cdn.standin.example/png/8e24aa/64x64.png | Farm Friends | Reach level 5 | +50 Gems", row(offers, 0));
        assertEquals("http://cdn.standin.example/png/00897b/64x64.png | Tile Match | Clear 10 boards | +20 Gems", row(offers, 1));
        events.await("loaded");
    }

    @Test
    public void offersOpenTheStoreOrTheirClickUrlAndLeavingCloses() {
        ActivityController<OfferActivity> controller = loadOfferWall(null);
        // With no custom title set, the wall shows its default title.
        assertEquals("Adsota offerwall", title(controller.get()));
        ListView offers = (ListView) screen(controller.get()).getChildAt(2);

        // The ids 301 and 302 are the offers' ids; they reappear in the click paths checked below.
        offers.performItemClick(null, 0, 301);
        assertEquals("market://details?id=com.example.farmfriends", Host.nextStarted().getDataString());
        Host.awaitRequest("/click/301", "click recorded");
        // The second offer opens its own click URL, not a store link.
        offers.performItemClick(null, 1, 302);
        assertTrue(Host.nextStarted().getDataString().endsWith("/click/302"));
        assertEquals("[loaded, clicked, clicked]", events.fired.toString());

        // Coming back to the wall checks in again.
        int checkins = Host.requests("checkin.php?api_key=").size();
        controller.pause().resume();
        Host.await("a checkin on resume", () -> Host.requests("checkin.php?api_key=").size() > checkins);
        // Destroying the activity fires close; pausing and resuming it did not.
        controller.pause().stop().destroy();
        assertEquals("[loaded, clicked, clicked, close]", events.fired.toString());
    }
}
