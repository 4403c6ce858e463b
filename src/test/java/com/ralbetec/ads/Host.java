package com.ralbetec.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.ralbetec.ads.advertiser.network.RequestHelper;
import com.ralbetec.ads.network.AdsApi;
import com.ralbetec.ads.network.VolleyManager;
import com.ralbetec.stubs.AdNetworkStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The test host: the example app's manifest (its keys and permissions) under Robolectric, on a
 * device with an ANDROID_ID and Wi-Fi, with the ad network's stand-in running in this JVM.
 */
public final class Host {

    /**
     * Must run first in every test, because it clears static SDK state that otherwise survives
     * from one test method to the next.
     */
    public static Application start() {
        try {
            AdNetworkStandIn.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AdNetworkStandIn.reset();
        // Each test is a new process for the SDK: new request queues, so that no answer that an
        // earlier test left undelivered holds up a request to the same URL.
        for (Class<?> owner : new Class<?>[] {RequestHelper.class, VolleyManager.class}) {
            // Reads the private static field by name; it is null when that owner has not built a
            // queue yet, so there is nothing to stop.
            RequestQueue queue = ReflectionHelpers.getStaticField(owner, "requestQueue");
            if (queue != null) {
                queue.stop();
            }
            // Sets the field to null whether or not a queue existed, so the owner's code sees null
            // the next time it reads the field.
            ReflectionHelpers.setStaticField(owner, "requestQueue", null);
        }
        // Clears AdsApi's static instance the same way, so that field holds no object from an
        // earlier test.
        ReflectionHelpers.setStaticField(AdsApi.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        // A device always has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // And a network with its type name, as a device on Wi-Fi reports it.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // NetworkInfo has no public setter for its type name, so it is written through reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Makes this the network that ConnectivityManager.getActiveNetworkInfo returns to the SDK.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        return app;
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    public static void await(String what, BooleanSupplier done) {
        // The 20 s limit is wall-clock time, not looper time, because the work being waited for
        // also runs on other threads.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            // Runs only the main-looper tasks that are due now and does not advance the clock. The
            // condition is checked before the first idle, so a condition that already holds
            // returns at once.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper's clock forward. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the next activity that the app starts. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // A lambda cannot assign a local variable, so the intent is kept in a one-element array.
        // getNextStartedActivity removes the intent it returns, so each call yields a different
        // activity.
        await("a started activity", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The stand-in's request lines that contain all the given parts. */
    public static List<String> requests(String... parts) {
        List<String> found = new ArrayList<String>();
        synchronized (AdNetworkStandIn.requests) {
            for (String line : AdNetworkStandIn.requests) {
                boolean all = true;
                for (String part : parts) {
                    // With no parts, all stays true and every line matches. For example,
                    // ("/click/201", "click recorded") keeps only lines that contain both strings.
                    all &= line.contains(part);
                }
                if (all) {
                    found.add(line);
                }
            }
        }
        return found;
    }

    public static void awaitRequest(String... parts) {
        await("a request with " + Arrays.toString(parts), () -> !requests(parts).isEmpty());
    }

    /**
     * Returns the shadow's internal record, so changes to it alter what the package manager
     * reports for the app.
     */
    public static PackageInfo packageInfo() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    public static void denyPermission(String permission) {
        PackageInfo info = packageInfo();
        List<String> kept = new ArrayList<String>(Arrays.asList(info.requestedPermissions));
        // Removes one occurrence. If the permission was never requested, the list stays as it was.
        kept.remove(permission);
        info.requestedPermissions = kept.toArray(new String[0]);
    }

    /** Puts packages on the device, as apps the user installed. */
    public static void install(String... packageNames) {
        for (String name : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The PackageInfo carries only a package name, which is enough for the package to be
            // listed as installed.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** An ad listener that records the callbacks in order. */
    public static final class Events implements AdRequest.AdListener {
        /**
         * Tests compare its toString, for example "[loaded, clicked, close]", so both the order
         * and the number of callbacks matter.
         */
        public final List<String> fired = new ArrayList<String>();

        @Override
        public void onAdClose() {
            fired.add("close");
        }

        @Override
        public void onAdClicked() {
            fired.add("clicked");
        }

        @Override
        public void onAdLoaded() {
            fired.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(String error) {
            fired.add("failed: " + error);
        }

        /**
         * Matches whole entries only, so waiting for a failure needs the full "failed: ..." text.
         */
        public void await(String event) {
            Host.await(event, () -> fired.contains(event));
        }
    }
}
