package com.ralbetec.ads.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralbetec.ads.Host;
import com.ralbetec.ads.advertiser.network.AdsNetworkManager;
import com.ralbetec.ads.advertiser.storage.FileStorage;
import com.ralbetec.ads.advertiser.util.AdsPrefs;
import com.ralbetec.ads.advertiser.util.PirateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RalbetecAdvertiserSDKTest {

    private static final String TRACK_CHECKIN = "POST https://track.standin.example/checkin.php";

    /** A first launch of the host app in a new process: no round, no pid and no deep-link record yet. */
    private Activity launch(Intent intent) {
        Application app = Host.start();
        RalbetecAdvertiserSDK.isFirstRequest = false;
        AdsNetworkManager.getInstance().setPid(null);
        AdsPrefs.getInstance().init(app).setPid("");
        AdsPrefs.getInstance().setCalled(false);
        new File(FileStorage.DATA_DIR + app.getPackageName(), FileStorage.DATA_FILE_NAME).delete();
        return Robolectric.buildActivity(Activity.class, intent).create().get();
    }

    private static void awaitRoundEnd() {
        Host.await("the round's end", () -> !RalbetecAdvertiserSDK.isFirstRequest && !AdsPrefs.getInstance().isCalled());
    }

    @Test
    public void configureTracksTheInstallAndVerifiesApps() {
        Activity activity = launch(new Intent());
        Host.install("com.example.installedgame");
        RalbetecAdvertiserSDK.configure(activity);

        Host.awaitRequest("GET http://hello.example", "standin.example");
        Host.awaitRequest(TRACK_CHECKIN, "api_key=example-api-key", "\"pirate_id\"");
        Host.await("pirate id stored", () -> !AdsPrefs.getInstance().getPid().isEmpty());
        assertEquals("standin.example", AdsPrefs.getInstance().getDefaultDm());
        Host.awaitRequest("POST https://track.standin.example/feedback.php",
                "apps=com.example.installedgame%2Ccom.example.othergame", "status=1%2C0", "signature=");
        awaitRoundEnd();
        // A launch without a publisher's link is recorded unflagged.
        assertTrue(PirateChecker.isRecorded(activity.getPackageName()));
        assertFalse(PirateChecker.isFlagged(activity.getPackageName()));
    }

    @Test
    public void aSecondConfigureWhileARoundIsInFlightSendsNothing() {
        Activity activity = launch(new Intent());
        RalbetecAdvertiserSDK.configure(activity);
        RalbetecAdvertiserSDK.configure(activity);
        Host.awaitRequest(TRACK_CHECKIN, "\"pirate_id\"");
        awaitRoundEnd();
        assertEquals(1, Host.requests("GET http://hello.example").size());
        assertEquals(1, Host.requests(TRACK_CHECKIN).size());
    }

    @Test
    public void whenHelloFailsTheCheckinGoesToTheStoredDomain() {
        Activity activity = launch(new Intent());
        AdsPrefs.getInstance().setDefaultDm("standin.example");
        // Plain HTTP, which hello uses, goes to a closed port for this test.
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            RalbetecAdvertiserSDK.configure(activity);
            Host.awaitRequest(TRACK_CHECKIN, "\"pirate_id\"");
            awaitRoundEnd();
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        assertTrue(Host.requests("hello.example").isEmpty());
    }

    @Test
    public void aPublishersDeepLinkIsCreditedOnce() {
        Activity activity = launch(new Intent().putExtra("p", "pub-7"));
        RalbetecAdvertiserSDK.configure(activity);
        Host.awaitRequest(TRACK_CHECKIN, "pid=pub-7", "\"pirate_id\":\"pub-7\"");
        awaitRoundEnd();
        assertTrue(PirateChecker.isFlagged(activity.getPackageName()));

        Activity later = Robolectric.buildActivity(Activity.class, new Intent().putExtra("p", "pub-8")).create().get();
        RalbetecAdvertiserSDK.configure(later);
        Host.await("the second round", () -> Host.requests(TRACK_CHECKIN).size() == 2);
        awaitRoundEnd();
        assertTrue(Host.requests("pub-8").isEmpty());
        assertTrue(PirateChecker.isFlagged(activity.getPackageName()));
    }

    @Test
    public void configureRefusesWithoutApiKeyOrStoragePermission() {
        Activity activity = launch(new Intent());
        Host.denyPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            RalbetecAdvertiserSDK.configure(activity);
            fail("configure ran without WRITE_EXTERNAL_STORAGE");
        } catch (RuntimeException e) {
            assertEquals("Need permission android.permission.WRITE_EXTERNAL_STORAGE for RalbetecAdvertiserSDK.", e.getMessage());
        }
        Host.packageInfo().applicationInfo.metaData.remove("com.ralbetec.apiKey");
        try {
            RalbetecAdvertiserSDK.configure(activity);
            fail("configure ran without com.ralbetec.apiKey");
        } catch (RuntimeException e) {
            assertEquals("Adnet API key not set. Please set it", e.getMessage());
        }
    }
}
