package com.ralbetec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.ralbetec.ads.view.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    /**
     * The media info below is keyed on this exact URL, and the first test checks that the player
     * was given it.
     */
    private static final String VIDEO = "http://cdn.standin.example/video/401.mp4";
    private final Host.Events events = new Host.Events();

    private ActivityController<VideoActivity> loadVideo() {
        Application app = Host.start();
        // The host's media player knows the video: three seconds long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoAd video = new VideoAd(app);
        video.setAdListener(events);
        video.loadAd(new AdRequest(app), 4, true);
        Intent intent = Host.nextStarted();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    @Test
    public void videoPlaysAndTheScreenClosesWhenItEnds() {
        ActivityController<VideoActivity> controller = loadVideo();
        // Runs the tasks already posted, so the player is prepared and started before it is
        // inspected.
        Host.idleFor(0);
        assertEquals(DataSource.toDataSource(VIDEO), shadowOf(VideoActivity.mediaPlayer).getDataSource());
        assertTrue(VideoActivity.mediaPlayer.isPlaying());
        // Advancing by the full 3000 ms reaches the end of the video, and its completion closes
        // the screen.
        Host.idleFor(3000);
        assertTrue(controller.get().isFinishing());
        assertEquals("[loaded, close]", events.fired.toString());
    }

    @Test
    public void aRingingOrActiveCallPausesTheVideoUntilTheLineIsIdle() {
        ActivityController<VideoActivity> controller = loadVideo();
        Host.idleFor(0);
        TelephonyManager telephony = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        // A missed call, an outgoing call, and an incoming call that is answered.
        int[][] calls = {{TelephonyManager.CALL_STATE_RINGING}, {TelephonyManager.CALL_STATE_OFFHOOK},
                {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}};
        for (int[] call : calls) {
            for (int state : call) {
                // Each state change is followed by an idle so the activity's call-state handling
                // runs before the player is checked.
                shadowOf(telephony).setCallState(state);
                Host.idleFor(0);
                assertFalse(VideoActivity.mediaPlayer.isPlaying());
            }
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
            Host.idleFor(0);
            // After each call, the idle state resumes playback.
            assertTrue(VideoActivity.mediaPlayer.isPlaying());
        }
        // A video that the user paused stays paused through a later call.
        VideoActivity.mediaPlayer.pause();
        for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE}) {
            shadowOf(telephony).setCallState(state);
            Host.idleFor(0);
        }
        assertFalse(VideoActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void clickOpensTheStoreAndReportsThenCloseButtonCloses() {
        ActivityController<VideoActivity> controller = loadVideo();
        ViewGroup screen = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // Child 0 of the screen is the clickable video area, and child 1 is the close button.
        screen.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.speedrally", Host.nextStarted().getDataString());
        Host.awaitRequest("/click/401", "click recorded");
        screen.getChildAt(1).performClick();
        assertTrue(controller.get().isFinishing());
        assertEquals("[loaded, clicked, close]", events.fired.toString());
        controller.pause().stop().destroy();
        // Destroying the activity releases the player and sets the static field back to null.
        assertEquals(null, VideoActivity.mediaPlayer);
    }
}
