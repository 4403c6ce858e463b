package com.ralbetec.ads.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ralbetec.ads.RalbetecAdsSDK;
import com.ralbetec.ads.device.AdsUtil;
import com.ralbetec.ads.entity.AdsItem;
import com.ralbetec.ads.telephony.PhoneCallListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Full-screen video ad built in code. It reads the extras "ARRAY_ADS" (the first ad's "image" URL
 * is its video) and "id" (the listener key passed to
 * RalbetecAdsSDK). The video plays through the static mediaPlayer, which PhoneCallListener pauses
 * while a call rings or is active and resumes afterwards.
 */
public class VideoActivity extends Activity implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    public static MediaPlayer mediaPlayer;

    private SurfaceView videoView;
    private TextView closeButton;
    private AdsItem ad;
    private String adId;
    private PhoneCallListener phoneCallListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ArrayList<AdsItem> ads = getIntent().getParcelableArrayListExtra("ARRAY_ADS");
        ad = ads.get(0);
        adId = getIntent().getStringExtra("id");
        int padding = (int) AdsUtil.dpToPx(8, this);

        RelativeLayout container = new RelativeLayout(this);
        container.setBackgroundColor(Color.BLACK);

        videoView = new SurfaceView(this);
        videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.getHolder().addCallback(this);
        videoView.setOnClickListener(this);

        closeButton = new TextView(this);
        closeButton.setText("Close");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(Color.parseColor("#66000000"));
        closeButton.setPadding(padding, padding, padding, padding);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.setMargins(0, padding, padding, 0);
        closeButton.setLayoutParams(closeParams);
        closeButton.setOnClickListener(this);

        container.addView(videoView);
        container.addView(closeButton);
        setContentView(container);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            mediaPlayer.setDataSource(ad.getImageUrl());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("VideoActivity", "Cannot play " + ad.getImageUrl() + ": " + e);
            finish();
        }

        phoneCallListener = new PhoneCallListener();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            finish();
            return;
        }
        // As on the offer wall: an official ad opens its store page and its click is tracked,
        // any other opens its click URL.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (ad.isOfficial()) {
            intent.setData(Uri.parse("market://details?id=" + ad.getStoreId()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("", "Google Play Application not found..");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl())));
            }
            RalbetecAdsSDK.dispatchClick(adId, ad.getClickUrl());
        } else {
            RalbetecAdsSDK.dispatchClick(adId, null);
            intent.setData(Uri.parse(ad.getClickUrl()));
            startActivity(intent);
        }
    }

    /**
     * Every way out, the close button, the end of the video or the back key, closes the ad.
     */
    @Override
    public void finish() {
        if (!TextUtils.isEmpty(adId)) {
            RalbetecAdsSDK.removeListener(adId);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
