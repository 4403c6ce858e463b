package com.ralbetec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;

import com.ralbetec.ads.advertiser.util.AdsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RalbetecAdsSDKTest {

    @Test
    public void initRefusesWithoutWriteExternalStorage() {
        Application app = Host.start();
        Host.denyPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            RalbetecAdsSDK.init(app);
            fail("init started without WRITE_EXTERNAL_STORAGE");
        } catch (RuntimeException e) {
            assertEquals("Need permission android.permission.WRITE_EXTERNAL_STORAGE for RalbetecAdsSDK.", e.getMessage());
        }
    }

    @Test
    public void initChecksInThroughTheWholeChain() {
        Application app = Host.start();
        RalbetecAdsSDK.init(app);
        Host.await("track checkin", () -> !Host.requests("POST https://track.standin.example/checkin.php", "-> 200").isEmpty());
        Host.await("pirate id stored", () -> !AdsPrefs.getInstance().init(app).getPid().isEmpty());
        Host.await("advertising id stored", () -> !AdsPrefs.getInstance().getAdvertisingId().isEmpty());
        assertFalse(Host.requests("checkin.php?v=0").isEmpty());
    }
}
