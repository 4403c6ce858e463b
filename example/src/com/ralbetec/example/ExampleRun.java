package com.ralbetec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralbetec.ads.ADNative;
import com.ralbetec.ads.Host;
import com.ralbetec.ads.advertiser.RalbetecURIHandler;
import com.ralbetec.ads.entity.ADNativeObject;
import com.ralbetec.ads.entity.ADNativeOfferWallObject;
import com.ralbetec.ads.entity.AdsItem;
import com.ralbetec.ads.view.AdActivity;
import com.ralbetec.ads.view.OfferActivity;
import com.ralbetec.ads.view.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the example app under Robolectric, the host here, against the ad network's stand-in, and
 * prints what each kind of ad showed and which listener callbacks fired.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private Application app;

    @Test
    public void run() {
        app = Host.start();
        // The device has one of the network's verify_apps installed, and plays any video.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installedgame";
        shadowOf(app.getPackageManager()).installPackage(installed);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        say("launch through a publisher's deep link");
        Robolectric.buildActivity(RalbetecURIHandler.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ralbetecexample://open?pid=pub-42&source=example&r=1&h=1"))).create();
        Intent launch = shadowOf(app).getNextStartedActivity();
        say("RalbetecURIHandler started " + launch.getComponent().getShortClassName() + " with p=" + launch.getStringExtra("p"));
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, launch).setup().get();

        Host.await("the banner", () -> activity.banner.getChildCount() > 1 && activity.banner.getChildAt(1).getVisibility() == View.VISIBLE);
        say("banner shows " + describe(activity.banner));
        Host.await("the track feedback", () -> !Host.requests("track.standin.example/feedback.php").isEmpty());

        say("interstitial");
        activity.showInterstitial();
        ActivityController<AdActivity> interstitial = startedScreen(AdActivity.class);
        ViewGroup screen = content(interstitial.get());
        say("AdActivity shows " + describe(screen));
        idle(5000);
        say("after 5 s it shows " + describe(screen));
        screen.getChildAt(1).performClick();
        idle(1000);
        say("its action button opened " + shadowOf(app).getNextStartedActivity().getData());
        interstitial.pause();

        say("offer wall");
        activity.showOfferWall();
        ActivityController<OfferActivity> offerWall = startedScreen(OfferActivity.class);
        ListView offers = findList(content(offerWall.get()));
        say("OfferActivity shows " + describe(content(offerWall.get()).getChildAt(0)));
        for (int i = 0; i < offers.getAdapter().getCount(); i++) {
            say("  offer " + describe(offers.getAdapter().getView(i, null, offers)));
        }
        offers.performItemClick(null, 0, 0);
        say("its first offer opened " + shadowOf(app).getNextStartedActivity().getData());
        offerWall.pause().stop().destroy();

        say("video");
        activity.showVideo();
        ActivityController<VideoActivity> video = startedScreen(VideoActivity.class);
        AdsItem videoAd = video.getIntent().<AdsItem>getParcelableArrayListExtra("ARRAY_ADS").get(0);
        say("VideoActivity plays " + videoAd.getImageUrl() + ", player " + shadowOf(VideoActivity.mediaPlayer).getState());
        idle(3000);
        say("when the video ends the screen is finishing: " + video.get().isFinishing());
        video.pause().stop().destroy();

        for (ADNative.ADType type : ADNative.ADType.values()) {
            final List<ADNativeObject> loaded = new ArrayList<ADNativeObject>();
            activity.loadNativeAds(type, new ADNative.ADNativeRequestCallback() {
                @Override
                public void onLoadAdsComplete(ArrayList<ADNativeObject> ads) {
                    loaded.addAll(ads);
                }

                @Override
                public void onLoadAdsFailed(String message) {
                    say("native " + type + " failed: " + message);
                }
            });
            Host.await("native " + type, () -> !loaded.isEmpty());
            for (ADNativeObject ad : loaded) {
                say("native " + type + ": " + describe(ad));
            }
            if (type == ADNative.ADType.ADTypeOfferWall) {
                ADNative.click(loaded.get(0));
                say("ADNative.click opened " + shadowOf(app).getNextStartedActivity().getData());
            }
        }
        Host.await("a recorded click", () -> Host.requests("click recorded").size() == 2);
        say("the stand-in answered " + Host.requests("").size() + " requests; clicks recorded: " + Host.requests("click recorded").size());
    }

    private static void say(String line) {
        System.out.println("example: " + line);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends Activity> ActivityController<T> startedScreen(Class<T> screen) {
        final Intent[] started = new Intent[1];
        Host.await(screen.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(screen, started[0]).setup();
    }

    private static ViewGroup content(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView) {
                return (ListView) group.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts and image URLs that a view shows. */
    private static String describe(View view) {
        if (view instanceof TextView) {
            return "'" + ((TextView) view).getText() + "'";
        }
        if (view instanceof NetworkImageView) {
            return "image " + ((NetworkImageView) view).getImageURL();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String part = describe(((ViewGroup) view).getChildAt(i));
                sb.append(part.isEmpty() || sb.length() == 0 ? "" : ", ").append(part);
            }
        }
        return sb.toString();
    }

    private static String describe(ADNativeObject ad) {
        String text = "id " + ad.getID() + ", rating " + ad.getRating();
        if (ad instanceof ADNativeOfferWallObject) {
            ADNativeOfferWallObject offer = (ADNativeOfferWallObject) ad;
            return text + ", '" + offer.getName() + "' (" + offer.getDescription() + "), icon " + offer.getIconUrl()
                    + ", action " + offer.getAction() + ", " + offer.getPoint() + " points";
        }
        if (ad instanceof com.ralbetec.ads.entity.ADNativeInterstitialObject) {
            com.ralbetec.ads.entity.ADNativeInterstitialObject screen = (com.ralbetec.ads.entity.ADNativeInterstitialObject) ad;
            return text + ", '" + screen.getName() + "' (" + screen.getDescription() + "), icon " + screen.getIconUrl()
                    + ", image " + screen.getImageUrl();
        }
        return text + ", image " + ((com.ralbetec.ads.entity.ADNativeViewObject) ad).getImageUrl();
    }
}
