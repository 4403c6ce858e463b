package com.ralbetec.ads.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ralbetec.ads.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RalbetecURIHandlerTest {

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri));
    }

    /** Opens the handler and gives the intent it started, or null. */
    private static Intent open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Activity handler = Robolectric.buildActivity(RalbetecURIHandler.class, intent).create().get();
        assertTrue(handler.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPublishersLinkLaunchesTheAppWithItsId() {
        Intent launched = open(link("ralbetecexample://open?pid=pub-7&source=site&r=1&h=2"));
        assertEquals("com.ralbetec.example.ExampleActivity", launched.getComponent().getClassName());
        assertEquals("pub-7", launched.getStringExtra("p"));
    }

    @Test
    public void incompleteOtherOrNoLinks() {
        Intent withoutH = open(link("ralbetecexample://open?pid=pub-7&source=site&r=1"));
        assertEquals("com.ralbetec.example.ExampleActivity", withoutH.getComponent().getClassName());
        assertNull(withoutH.getStringExtra("p"));
        assertNull(open(link("othertec://open?pid=pub-7&source=site&r=1&h=2")));
        Intent noData = open(link(null));
        assertEquals("com.ralbetec.example.ExampleActivity", noData.getComponent().getClassName());
        assertNull(noData.getStringExtra("p"));
        // An app whose manifest has no meta-data at all: the link is logged and nothing opens.
        Host.packageInfo().applicationInfo.metaData = null;
        assertNull(open(link("ralbetecexample://open?pid=pub-7&source=site&r=1&h=2")));
    }
}
