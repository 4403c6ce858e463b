/*
 * Pauses the shared video player while a call rings or is active, and resumes it once the line is
 * idle, but only if this listener did the pausing.
 */
package com.ralbetec.ads.telephony;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralbetec.ads.view.VideoActivity;

public final class PhoneCallListener extends PhoneStateListener {

    private static final String TAG = null;
    /**
     * True only while a pause made by this listener is waiting to be resumed.
     */
    private boolean resumeAfterCall = false;

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                //Not in call: Play media
                Log.e(TAG, "idle");
                // The flag is only set where mediaPlayer was non-null, so it is tested first,
                // before mediaPlayer is touched.
                if (resumeAfterCall && !VideoActivity.mediaPlayer.isPlaying()) {
                    // start playing again
                    VideoActivity.mediaPlayer.start();
                }
                // Cleared on every idle, so a later call never resumes a player this listener did
                // not pause.
                resumeAfterCall = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //A call is dialing, active or on hold
                Log.e(TAG, "offhook");
                if (VideoActivity.mediaPlayer != null && VideoActivity.mediaPlayer.isPlaying()) {
                    resumeAfterCall = true;
                    VideoActivity.mediaPlayer.pause();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                //Incoming call is ringing
                Log.e(TAG, "ringing");
                if (VideoActivity.mediaPlayer != null) {
                    if (VideoActivity.mediaPlayer.isPlaying()) {
                        // E.g. ringing pauses the player and sets the flag, offhook then finds it
                        // paused and leaves the flag, and idle resumes it.
                        resumeAfterCall = true;
                        VideoActivity.mediaPlayer.pause();
                    }
                }
                break;
            default:
                break;
        }
    }

}
