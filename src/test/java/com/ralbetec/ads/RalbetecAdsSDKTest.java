package com.ralbetec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralbetec.ads.advertiser.util.AdsPrefs;
import com.ralbetec.ads.device.AdsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Comparator;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RalbetecAdsSDKTest {

    @Test
    public void initChecksInThroughTheWholeChain() {
        Application app = Host.start();
        Host.install("com.example.installedgame");
        // Clearing the stored pirate id and deleting the key files makes init create all of them
        // again, so this test sees the full first-run chain.
        AdsPrefs.getInstance().init(app).setPid("");
        for (String key : new String[] {"private.key", "public.key", "android_private.key"}) {
            new File(AdsUtil.getAppDir(app), key).delete();
        }
        RalbetecAdsSDK.init(app);

        Host.awaitRequest("POST https://track.standin.example/checkin.php", "pirate_id");
        Host.await("pirate id stored", () -> !AdsPrefs.getInstance().getPid().isEmpty());
        String pirateId = AdsPrefs.getInstance().getPid();
        // The id stored on the device is the same id that was sent in exactly one request.
        assertEquals(1, Host.requests("\"pirate_id\":\"" + pirateId + "\"").size());
        assertTrue(AdsUtil.fileExists(app, "private.key") && AdsUtil.fileExists(app, "public.key"));
        assertTrue(AdsUtil.fileExists(app, "android_private.key"));
        // The v=0 checkin is the one that carries the private key.
        assertEquals(1, Host.requests("checkin.php?v=0", "\"private_key\"").size());
        assertTrue(AdsUtil.hasStoredId(app));
        // The signed checkin was accepted, and the installed feedback app was reported.
        assertEquals(1, Host.requests("checkin.php?api_key=example-api-key", "\"session_id\"").size());
        // The feedback request must list the package installed above, and the network must have
        // accepted it.
        Host.awaitRequest("feedback.php?", "apps=90%3Acom.example.installedgame", "\"status\":true");
        Host.await("advertising id stored", () -> !AdsPrefs.getInstance().getAdvertisingId().isEmpty());
    }

    @Test
    public void theTrackCheckinNamesWifiInATurkishLocaleAndAnyOtherNetworkAsMobile() {
        Application app = Host.start();
        Locale locale = Locale.getDefault();
        // In a Turkish locale, a default-locale toLowerCase of "WIFI" gives a dotless ı. Expecting
        // "wifi" therefore requires a lowercase that does not depend on the locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            RalbetecAdsSDK.init(app);
            Host.awaitRequest("POST https://track.standin.example/checkin.php", "network=wifi");
        } finally {
            // The default locale is JVM-wide, so it is restored even when the wait fails.
            Locale.setDefault(locale);
        }
        // Ethernet: neither Wi-Fi nor a mobile network with extra info.
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(ethernet, "mTypeName", "ETHERNET");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ethernet);
        RalbetecAdsSDK.init(app);
        // Ethernet matches neither named case, so the checkin reports it as "3G".
        Host.awaitRequest("POST https://track.standin.example/checkin.php", "network=3G");
    }

    @Test
    public void theIdIsStoredOnAFreshDeviceAndAKeyThatCannotSignGivesAnEmptySignature() throws Exception {
        Application app = Host.start();
        File dataFolder = AdsUtil.storeId(app, "first").getParentFile();
        // Deletes the data folder and everything under it. Reverse order visits children before
        // their parents, so each directory is empty when it is deleted.
        Files.walk(dataFolder.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        // storeId has to create the missing folders again.
        AdsUtil.storeId(app, "first");
        assertTrue(AdsUtil.hasStoredId(app));

        // An EC private key gives an empty string rather than an exception.
        assertEquals("", AdsUtil.signData("data", KeyPairGenerator.getInstance("EC").generateKeyPair().getPrivate()));
    }

    @Test
    public void activeWithinOneSecondOfInitIsIgnoredAndLaterChecksInAgain() throws Exception {
        Application app = Host.start();
        RalbetecAdsSDK.init(app);
        RalbetecAdsSDK.active(app);
        Host.awaitRequest("checkin.php?api_key=", "\"session_id\"");
        // Real time passes here, not only looper time, so the call below comes after the
        // one-second window.
        Thread.sleep(1500);
        // The active() call made right after init did not add a second API-key checkin.
        assertEquals(1, Host.requests("checkin.php?api_key=").size());

        RalbetecAdsSDK.active(app);
        Host.await("a second checkin", () -> Host.requests("checkin.php?api_key=", "\"session_id\"").size() == 2);
    }

    @Test
    public void initRefusesWithoutWriteExternalStorage() {
        Application app = Host.start();
        // Only the requested-permissions list changes; the rest of the manifest is left intact.
        Host.denyPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            RalbetecAdsSDK.init(app);
            fail("init started without WRITE_EXTERNAL_STORAGE");
        } catch (RuntimeException e) {
            assertEquals("Need permission android.permission.WRITE_EXTERNAL_STORAGE for RalbetecAdsSDK.", e.getMessage());
        }
    }

    @Test
    public void initRefusesWithoutApiKey() {
        Application app = Host.start();
        // Edits the mutable package record, so the SDK reads manifest meta-data without the key.
        Host.packageInfo().applicationInfo.metaData.remove("com.ralbetec.apiKey");
        try {
            RalbetecAdsSDK.init(app);
            fail("init started without com.ralbetec.apiKey");
        } catch (RuntimeException e) {
            assertEquals("ExampleAds API key not set. Please set it", e.getMessage());
        }
    }
}
