/*
 * Shows a full-screen ad screen built in code. The ads come from the launching intent. The first
 * ad is shown at once. With two or more ads, a runnable on a main-thread Handler shows the next
 * one every five seconds and wraps around at the end. That runnable and the click handler share
 * currentIndex, so a tap on the banner or the action button always acts on the ad on screen.
 * Official items open a market: store page and report the click through RalbetecAdsSDK. Other
 * items open their click URL. Any pause stops the rotation, drops the SDK listener for adId and
 * finishes the screen.
 */
package com.ralbetec.ads.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ralbetec.ads.RalbetecAdsSDK;
import com.ralbetec.ads.network.AdsApi;
import com.ralbetec.ads.device.AdsUtil;
import com.ralbetec.ads.entity.AdsItem;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen ad screen built entirely in code. It reads the extras "ARRAY_ADS" (the ads to show),
 * "ORI" (orientation) and "id" (the listener key passed to RalbetecAdsSDK). The ads list must hold
 * at least one item, because bindAdData reads index 0.
 */
public class AdActivity extends Activity implements OnClickListener {

    /**
     * Holds the current ad's name. bindAdData sets it for the first item and rotateTask for each
     * later one. It is capped at two lines, with an ellipsis at the end when the name is longer.
     */
    private TextView titleView;
    /**
     * Shows a fixed "50.000+" text, both at creation and on every rotation. No field of AdsItem
     * feeds it, so it reads the same for every ad.
     */
    private TextView downloadsView;

    /**
     * Loads the current item's icon URL through the shared Volley ImageLoader. Its id anchors the
     * title, badge, downloads text and banner, so it must exist and have an id before their layout
     * rules are built.
     */
    private NetworkImageView iconView;
    /**
     * Fills the area above the bottom row and loads the item's image URL. A tap on it goes through
     * onClick on the same path as actionButton.
     */
    private NetworkImageView bannerView;

    /**
     * Sits at the top right. A tap on it runs onPause, whose finish() closes the screen without
     * opening anything.
     */
    private ImageView closeButton;
    /**
     * Sits at the bottom right and uses an embedded bitmap. rotateTask sets that bitmap again on
     * every rotation, and taps go to onClick.
     */
    private ImageView actionButton;
    /**
     * Shows an embedded bitmap between the title and the downloads text. Nothing changes it after
     * creation.
     */
    private ImageView badgeIcon;

    /**
     * Index into ads of the item on screen, always kept in 0..ads.size()-1. It starts at 0 to
     * match bindAdData, which shows ads.get(0). rotateTask writes it and onClick reads it.
     */
    private int currentIndex = 0;
    /**
     * Created in onCreate, which runs on the main thread, so rotateTask runs there too and may
     * touch the views. onPause removes rotateTask through this handler.
     */
    private Handler handler;
    /**
     * The list read from the "ARRAY_ADS" extra. It is read by index only and never changed here.
     */
    private ArrayList<AdsItem> ads;

    /**
     * Listener key from the "id" extra. It stays null when the intent has no extras.
     * removeListener is skipped for null or empty values, but dispatchClick gets the value as it
     * is.
     */
    private String adId = null;

    // Shows the next ad every five seconds, wrapping around at the end of the list
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // The index moves on before the item is read, so each run shows the next item and
            // leaves the index on the one on screen, which onClick then opens.
            int total = ads.size();
            currentIndex++;
            // Wraps the index once it reaches the list size. With three ads, runs move it 0 to 1,
            // 1 to 2, then 2 to 3, which equals total and so becomes 0. rotateTask is never posted
            // when there is only one ad.
            currentIndex = currentIndex == total ? 0 : currentIndex;
            AdsItem currentItem = ads.get(currentIndex);
            // Called before getImageLoader here, just as in bindAdData. Keep that order in both
            // places if either changes.
            AdsApi.computeCacheSize(getApplicationContext());
            ImageLoader imageLoader = AdsApi.getImageLoader();
            titleView.setText(currentItem.getName());
            // The icon is loaded from getIconUrl and the banner from getImageUrl. bindAdData
            // uses the same pairing, so change both places together.
            iconView.setImageUrl(currentItem.getIconUrl(), imageLoader);
            bannerView.setImageUrl(currentItem.getImageUrl(), imageLoader);
            // Resets the downloads line to the same constant set in onCreate. The value does not
            // come from currentItem.
            downloadsView.setText("50.000+");
            // Decodes the same embedded image used for the action button in onCreate. Each
            // rotation builds a new bitmap and sets it on the button again.
            actionButton.setImageBitmap(EncodedImages.decodeImage("iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAYAAADnRuK4AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA+hpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczpkYz0iaHR0cDovL3B1cmwub3JnL2RjL2VsZW1lbnRzLzEuMS8iIHhtbG5zOnhtcE1NPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvbW0vIiB4bWxuczpzdFJlZj0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL3NUeXBlL1Jlc291cmNlUmVmIyIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ0MgKE1hY2ludG9zaCkiIHhtcDpDcmVhdGVEYXRlPSIyMDE1LTA1LTExVDE2OjA2OjE3KzA3OjAwIiB4bXA6TW9kaWZ5RGF0ZT0iMjAxNS0wNS0xMVQwOToyMDozNyswNzowMCIgeG1wOk1ldGFkYXRhRGF0ZT0iMjAxNS0wNS0xMVQwOToyMDozNyswNzowMCIgZGM6Zm9ybWF0PSJpbWFnZS9wbmciIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QkE2OTQ4QThFRjZCMTFFNEE3NTlDQzlEQTBFMjc2NzgiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QkE2OTQ4QTlFRjZCMTFFNEE3NTlDQzlEQTBFMjc2NzgiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpCQTY5NDhBNkVGNkIxMUU0QTc1OUNDOURBMEUyNzY3OCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpCQTY5NDhBN0VGNkIxMUU0QTc1OUNDOURBMEUyNzY3OCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PtfiH7gAAAdsSURBVHja7J1rbBRVFMfPbB9gQUQEjCRWlISmfBBD0ES/GDQhRC0GEGoVBRJNIFFMTEiMHwhCQmLwAwTDQ+RV5S3EABFSgwQRMYAUCa+CtLQ8S3lTCrT0jufsXmPBzu7s7sx2587/lxw+dHfv3Dn3x8ydO/fOWLZtEwCpkiv/PDG1FZkASXF+es5/AnnMkxxDOAZzFHH05ejJ0YWjE1LvO80cjRyXOE5xVHHs49jOcdqXI5AHFHKM43ibYwDasEPJ5+ihoz/H0DafHeFYzVHOUevFxiJp/n4gx1qOGo7pkCfrGaDbqVq328COEqg3xzKOSo7RHogIMktEt1ulbsfemRRotD6vyinLQlsEGku3Y5VuV18FknPrPH3o647cG0V33a7zdTt7LlBXjk0ck5Bro5mo27mrlwIVcFQ80JsH5jJUt3eBFwLlayNfRF5DhbT3Rjens0QCzeZ4BfkMJa9yzElHoFL0edAnotjgcNIC9eFYgPwBfWXWJ1mBZuFSHbS5xJ+VjECDOMqQN9CGMu2FK4GmEkaYwf1Y2ouEAj3FUYJ8gXYQL55OJNBYwo1R4NzdmZBIoHeRJxCH0ngCyUzCYuQIxEEmqD3jJBBGnIEbhjgJNBi5AS54zkmg/sgNcEGRk0D9kBvgAsc+UC/kBrigu5NA3ZAb4IKHnQQCwA35EAh4BgQCEAhAIACBAAQCAAIBCAQgEIBAAEAgAIEABAKmkhu2Ha76PIe6dfan7Bt3iIpmhuuZ2zgCAQgEIBBAHygYfLVdUSef9vruPQhkPIt24+1EECgNXnraolyfTtz3FNHvNTYEMpmlZRFcxqMTDSAQgEAAQCAAgQCuwjLG1C2K8nL8KbulFQIZz5pKDCRCoDQYVmxRnk8n7hZFtPUoBhKNZs4InwcSj2IgEQAIBCAQgEAAAgEAgQAEAhAImEcgBxJfG2BRj4LUfpuf41+9pOyxg1N72eOVJqKfjtgQKBMcq7dp1fs5VPhodtWrcx7RrOHJH9TrrhKVlQdzBDuQp7Dqy0Qli1rp0Png33eSfZB9kX2CQBnkYiPRiCWKfj0ZXImk7rIPsi/oRHcAjXe5z/G9ovV/BU+iDQftaN1lH3AV1oHIJK6PNyia91twJJq/y6aP1isjJqAZMZ3DZndmVCi6cNOiacMiFMnSt94rrue0rcqo1bFGjQNJw0xap6g5C9eoS52kbqYtrTZuIHHjIZve+U5FJ3dlC1IXqZPUzTSMHIneVcNXN4v5lHaj4+sidZC67DJ0zbyxtzKO1Nv0xqJWOt7QcXWQbZd82xqti6kYfS/s7HWiN7kB99RmvgH31tnRbZ+5RkZj/M3Ua7eJSssVbcngaglZmTFmuYpu23RCcTf+TgvRh2sULd/jv0SyjQ94W7LNMBCa6RytiuizzYq+3Kai40ZeI2VK2bIN2VZYCN18oNk7bPr0RxV9mphXSFlSppQdNkI5oWx1pU3jVypqak6/LClDylod0iXToZ2RuO24TaOWKrp8K/Uy5LdvLVPRssJKqKe0Hjgbm4tTezX538pvhvNleuWZcD+sIfRzomuuxCanHTznXgT57vAATwKDQB7T0Eg0comiHX8nlki+MzLgk8AgkA/c4s7weysU/RBncpp8Jt+51Yx8QaB2kAlekzcomrvz/xJ9zX+Tz8L4FLJ45CIF9yMDgjN/VlR/06IvhkXIsmKPxVv8B55sBoGSQISpvxkbbdx8GPIYKVAOn4D7PSbrsfyZw1qnL++f7eNP+fdaZTjADnSfKrACvdzPormjItSra7D/B8tI9pSNKrpKA53oDNEln2jhmODLIxTwvswZGcm6VbZGC1T8uEWPPGRQP4Jb4YVCCwJlrNIGDj506YQjEAghEAhAIACBAATKHM0Gvl77+m0IlDEOX7DptEHrreQRLzurMZCYMeSO+PgVivafsaNPvAgyJxqIJqxKb2ptRxLYWxmyXPj1b3CTE0cgAIEABAIAAgEIBCAQgEAAQCAAgQAEAhAIAAgEIBDIDpqdBLqB3AAXNDoJ1IDcABdcdRLoJHIDXFDtJNBx5Aa4oMpJoH3IDXDBASeBfkFugAu2Owl0muMo8gPicCJeH0hYgRyBOKx58A/tCaSQJ9AO4sWSRAKd4tiEXIF2EC9qEgkkzODAgivQFvFhensftCfQnxyrkDPQBvFhv1uBhCkc15A3oD2Y4vShk0DnOCYhd0B7cC5ZgYTVHAuQv1CzUHtAqQgkfEIYoQ4r0u6TE30pkUAyeaiEYzfyGSp263ZvTlcgoYljKEcF8hoKKnR7N7n5stsprY3ayIXIr/F9nhJ6YNahFwL9ezqbyDEGl/hGXqqX6vZN6tUvqUyqX8dRxFFOGLEOOrZuR2nPtakUkOqqjIsc4zgGaaFwAzZYKN1ug3Q7Xky1oHSfkXhAn9IKdUXKOIrRPlnLMY6V+qhT60WBXj1ks45iN2FnaJmGcDzP0Z+jL0dPDnk5Ux7a0HdadCf4EsVmV8hc970Um0lY5/XG/HhKq1RyuQ5gOJZtox8MUgdLm0Fa/CPAADQJGVtdv/yAAAAAAElFTkSuQmCC"));
            // Posts this same runnable again with a 5000 ms delay. This keeps the loop running
            // until onPause calls removeCallbacks. Only bindAdData's first post and this one ever
            // queue it, so at most one run is pending at a time.
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs the platform's setup before any window feature or content is set.
        super.onCreate(savedInstanceState);
        // Must come before setContentView further down. Android throws an AndroidRuntimeException
        // if a feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The value 1 locks landscape. A missing extra reads as 0, and 0 or any other value, such
        // as 2, falls to the portrait branch.
        int orientation = getIntent().getIntExtra("ORI", 0);
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Has no Looper argument, so it binds to the thread running onCreate, the main thread.
        // Posted runnables can therefore update views directly.
        handler = new Handler();
        // When the extra is missing this is null, and bindAdData then fails on ads.get(0). An
        // empty list fails the same way at index 0.
        ads = getIntent().getParcelableArrayListExtra("ARRAY_ADS");
        Context ctx = this;
        // Sizes in dp: 28 for the close button, 60 for the square icon and action button, and 8
        // for margins. The int cast drops any fraction, so a result of 42.75 becomes 42 pixels.
        int size = (int) AdsUtil.dpToPx(28, ctx);
        int iconSize = (int) AdsUtil.dpToPx(60, ctx);
        int padding = (int) AdsUtil.dpToPx(8, ctx);

        // Root view for the whole screen, a white RelativeLayout that fills the window. Every
        // child is positioned by rules relative to it or to siblings.
        RelativeLayout container = new RelativeLayout(ctx);
        container.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(Color.WHITE);

        iconView = new NetworkImageView(ctx);
        // The title, badge, downloads and banner rules below refer to getId() of this view. It
        // must carry an id distinct from its siblings before those rules are made.
        AdsUtil.generateViewId(iconView);
        LayoutParams iconViewParams = new LayoutParams(iconSize, iconSize);
        // Pinned to the bottom edge. With no horizontal rule, it sits at the left, and the 8 dp
        // margin on every side spaces it from the edges and the banner.
        iconViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iconViewParams.setMargins(padding, padding, padding, padding);
        iconView.setLayoutParams(iconViewParams);

        actionButton = new ImageView(ctx);
        // Needs an id because the title and downloads rules use LEFT_OF this button to stop before
        // it.
        AdsUtil.generateViewId(actionButton);
        actionButton.setClickable(true);
        actionButton.setImageBitmap(EncodedImages.decodeImage("iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAYAAADnRuK4AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA+hpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczpkYz0iaHR0cDovL3B1cmwub3JnL2RjL2VsZW1lbnRzLzEuMS8iIHhtbG5zOnhtcE1NPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvbW0vIiB4bWxuczpzdFJlZj0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL3NUeXBlL1Jlc291cmNlUmVmIyIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ0MgKE1hY2ludG9zaCkiIHhtcDpDcmVhdGVEYXRlPSIyMDE1LTA1LTExVDE2OjA2OjE3KzA3OjAwIiB4bXA6TW9kaWZ5RGF0ZT0iMjAxNS0wNS0xMVQwOToyMDozNyswNzowMCIgeG1wOk1ldGFkYXRhRGF0ZT0iMjAxNS0wNS0xMVQwOToyMDozNyswNzowMCIgZGM6Zm9ybWF0PSJpbWFnZS9wbmciIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QkE2OTQ4QThFRjZCMTFFNEE3NTlDQzlEQTBFMjc2NzgiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QkE2OTQ4QTlFRjZCMTFFNEE3NTlDQzlEQTBFMjc2NzgiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpCQTY5NDhBNkVGNkIxMUU0QTc1OUNDOURBMEUyNzY3OCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpCQTY5NDhBN0VGNkIxMUU0QTc1OUNDOURBMEUyNzY3OCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PtfiH7gAAAdsSURBVHja7J1rbBRVFMfPbB9gQUQEjCRWlISmfBBD0ES/GDQhRC0GEGoVBRJNIFFMTEiMHwhCQmLwAwTDQ+RV5S3EABFSgwQRMYAUCa+CtLQ8S3lTCrT0jufsXmPBzu7s7sx2587/lxw+dHfv3Dn3x8ydO/fOWLZtEwCpkiv/PDG1FZkASXF+es5/AnnMkxxDOAZzFHH05ejJ0YWjE1LvO80cjRyXOE5xVHHs49jOcdqXI5AHFHKM43ibYwDasEPJ5+ihoz/H0DafHeFYzVHOUevFxiJp/n4gx1qOGo7pkCfrGaDbqVq328COEqg3xzKOSo7RHogIMktEt1ulbsfemRRotD6vyinLQlsEGku3Y5VuV18FknPrPH3o647cG0V33a7zdTt7LlBXjk0ck5Bro5mo27mrlwIVcFQ80JsH5jJUt3eBFwLlayNfRF5DhbT3Rjens0QCzeZ4BfkMJa9yzElHoFL0edAnotjgcNIC9eFYgPwBfWXWJ1mBZuFSHbS5xJ+VjECDOMqQN9CGMu2FK4GmEkaYwf1Y2ouEAj3FUYJ8gXYQL55OJNBYwo1R4NzdmZBIoHeRJxCH0ngCyUzCYuQIxEEmqD3jJBBGnIEbhjgJNBi5AS54zkmg/sgNcEGRk0D9kBvgAsc+UC/kBrigu5NA3ZAb4IKHnQQCwA35EAh4BgQCEAhAIACBAAQCAAIBCAQgEIBAAEAgAIEABAKmkhu2Ha76PIe6dfan7Bt3iIpmhuuZ2zgCAQgEIBBAHygYfLVdUSef9vruPQhkPIt24+1EECgNXnraolyfTtz3FNHvNTYEMpmlZRFcxqMTDSAQgEAAQCAAgQCuwjLG1C2K8nL8KbulFQIZz5pKDCRCoDQYVmxRnk8n7hZFtPUoBhKNZs4InwcSj2IgEQAIBCAQgEAAAgEAgQAEAhAImEcgBxJfG2BRj4LUfpuf41+9pOyxg1N72eOVJqKfjtgQKBMcq7dp1fs5VPhodtWrcx7RrOHJH9TrrhKVlQdzBDuQp7Dqy0Qli1rp0Png33eSfZB9kX2CQBnkYiPRiCWKfj0ZXImk7rIPsi/oRHcAjXe5z/G9ovV/BU+iDQftaN1lH3AV1oHIJK6PNyia91twJJq/y6aP1isjJqAZMZ3DZndmVCi6cNOiacMiFMnSt94rrue0rcqo1bFGjQNJw0xap6g5C9eoS52kbqYtrTZuIHHjIZve+U5FJ3dlC1IXqZPUzTSMHIneVcNXN4v5lHaj4+sidZC67DJ0zbyxtzKO1Nv0xqJWOt7QcXWQbZd82xqti6kYfS/s7HWiN7kB99RmvgH31tnRbZ+5RkZj/M3Ua7eJSssVbcngaglZmTFmuYpu23RCcTf+TgvRh2sULd/jv0SyjQ94W7LNMBCa6RytiuizzYq+3Kai40ZeI2VK2bIN2VZYCN18oNk7bPr0RxV9mphXSFlSppQdNkI5oWx1pU3jVypqak6/LClDylod0iXToZ2RuO24TaOWKrp8K/Uy5LdvLVPRssJKqKe0Hjgbm4tTezX538pvhvNleuWZcD+sIfRzomuuxCanHTznXgT57vAATwKDQB7T0Eg0comiHX8nlki+MzLgk8AgkA/c4s7weysU/RBncpp8Jt+51Yx8QaB2kAlekzcomrvz/xJ9zX+Tz8L4FLJ45CIF9yMDgjN/VlR/06IvhkXIsmKPxVv8B55sBoGSQISpvxkbbdx8GPIYKVAOn4D7PSbrsfyZw1qnL++f7eNP+fdaZTjADnSfKrACvdzPormjItSra7D/B8tI9pSNKrpKA53oDNEln2jhmODLIxTwvswZGcm6VbZGC1T8uEWPPGRQP4Jb4YVCCwJlrNIGDj506YQjEAghEAhAIACBAATKHM0Gvl77+m0IlDEOX7DptEHrreQRLzurMZCYMeSO+PgVivafsaNPvAgyJxqIJqxKb2ptRxLYWxmyXPj1b3CTE0cgAIEABAIAAgEIBCAQgEAAQCAAgQAEAhAIAAgEIBDIDpqdBLqB3AAXNDoJ1IDcABdcdRLoJHIDXFDtJNBx5Aa4oMpJoH3IDXDBASeBfkFugAu2Owl0muMo8gPicCJeH0hYgRyBOKx58A/tCaSQJ9AO4sWSRAKd4tiEXIF2EC9qEgkkzODAgivQFvFhensftCfQnxyrkDPQBvFhv1uBhCkc15A3oD2Y4vShk0DnOCYhd0B7cC5ZgYTVHAuQv1CzUHtAqQgkfEIYoQ4r0u6TE30pkUAyeaiEYzfyGSp263ZvTlcgoYljKEcF8hoKKnR7N7n5stsprY3ayIXIr/F9nhJ6YNahFwL9ezqbyDEGl/hGXqqX6vZN6tUvqUyqX8dRxFFOGLEOOrZuR2nPtakUkOqqjIsc4zgGaaFwAzZYKN1ug3Q7Xky1oHSfkXhAn9IKdUXKOIrRPlnLMY6V+qhT60WBXj1ks45iN2FnaJmGcDzP0Z+jL0dPDnk5Ux7a0HdadCf4EsVmV8hc970Um0lY5/XG/HhKq1RyuQ5gOJZtox8MUgdLm0Fa/CPAADQJGVtdv/yAAAAAAElFTkSuQmCC"));
        LayoutParams buttonParams = new LayoutParams(iconSize, iconSize);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Puts the button at the bottom right with the same size as the icon, so the two ends of
        // the bottom row line up in height.
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.setMargins(padding, padding, padding, padding);
        actionButton.setLayoutParams(buttonParams);
        // The activity is the listener for this button, the banner and the close button. onClick
        // tells them apart by comparing the view reference.
        actionButton.setOnClickListener(this);

        titleView = new TextView(ctx);
        AdsUtil.generateViewId(titleView);
        titleView.setTextColor(Color.parseColor("#495662"));
        titleView.setMaxLines(2);
        titleView.setEllipsize(TruncateAt.END);
        // Size is in sp, so the text scales with the user's font-size setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Keeps the current typeface family and only makes it bold.
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Aligns the title's top with the icon and keeps it between the icon and the action
        // button. Both must already have ids, which is why they are created first.
        titleParams.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
        titleParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        titleParams.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
        titleView.setLayoutParams(titleParams);

        badgeIcon = new ImageView(ctx);
        AdsUtil.generateViewId(badgeIcon);
        badgeIcon.setImageBitmap(EncodedImages.decodeImage("iVBORw0KGgoAAAANSUhEUgAAAK4AAAAnCAYAAACWs3P+AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA+hpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczpkYz0iaHR0cDovL3B1cmwub3JnL2RjL2VsZW1lbnRzLzEuMS8iIHhtbG5zOnhtcE1NPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvbW0vIiB4bWxuczpzdFJlZj0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL3NUeXBlL1Jlc291cmNlUmVmIyIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ0MgKE1hY2ludG9zaCkiIHhtcDpDcmVhdGVEYXRlPSIyMDE1LTA1LTExVDE2OjA2OjE3KzA3OjAwIiB4bXA6TW9kaWZ5RGF0ZT0iMjAxNS0wNS0xMVQwOToxNjo1MyswNzowMCIgeG1wOk1ldGFkYXRhRGF0ZT0iMjAxNS0wNS0xMVQwOToxNjo1MyswNzowMCIgZGM6Zm9ybWF0PSJpbWFnZS9wbmciIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QkE2OTQ4QTRFRjZCMTFFNEE3NTlDQzlEQTBFMjc2NzgiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QkE2OTQ4QTVFRjZCMTFFNEE3NTlDQzlEQTBFMjc2NzgiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpCQTY5NDhBMkVGNkIxMUU0QTc1OUNDOURBMEUyNzY3OCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpCQTY5NDhBM0VGNkIxMUU0QTc1OUNDOURBMEUyNzY3OCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PgNuWAIAAAK3SURBVHja7Jy9TxRBGMb3ECHYWCiVoNhexAQIJkpjAVhpgo3a2WpiLDWh0YTGwto/wD9ACysSTGggJnwE4xctoaPShgQj6zvee/FI9tadm9lZzvk9yZP9unn3t5Nnl2NuM7U0TROEuk09dAEiuAgRXITaq/fI1nqtWpqJFI7/mOPLwGen9vV6vZQn7rR45hjcjHBEwNHrqY65FV/ockl8WFHnwBEJh68n7j3xuHhM16sSHJFw+Ahuv3ihZXtB94UWHBFx+AjuA/HFlu0R8cMKOgiOiDhcg3taPJ+xf16PhRIckXG4BveJ+GzG/jPipwE7CI7IOFyCe078OOe4OTYUoHPgiJDDJbjPxadyjg+InwXoIDgi5Cg6jntSfEmHMyZ0eaVAu/ti83PHpnhdl5/EPzvkhQOOtsE1d8Ll5O+4m1mOivs6uKAT4qvqpg4Urgm6If4o3ocDjqIcWcF9qUMYZalPL3a8Zd+rjCESOOBoy5H1HfeR+E3A/zzf6jnhgKMwR1Zwf4nvit8HgDLnuKPnhAOOwhztRhXM94w58YcSoUzt23quBA44bDjyhsN+iG+Kt0uA2tba3wt8Fg44rIJrtJc03qPc9Qi1qzX3LNrAAYdVcJuFZiwvKO9CZzu8UDjgsAqu0TfxLQ9gpsZXh/ZwwGEVXKMdD2DUoIaXGjbBveABbMRDDTjgCB7c88ekg+Doco6ewHclNagR/IlLJ1OjK4P7r8f4lrrsP0lwwOHlibuaNH7lGFOb9ZUK7ko4IuJwCe6i+Lr4mvidOFWb9Sk9thigg+CIkKNocAeTxgvEZgYS80rbpPiGeDmnzbJ+ZlLbHGqNQYfOgQMOq+AOi18njTfdzRs7axYXtaZtRrXGsEMHwQHHH9WOzEjO7IRwlMjhc7bGGlPpo24UEzsjgosQwUUoR78FGACzIZXLtg/yjQAAAABJRU5ErkJggg=="));
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Placed right of the icon and under the title. Its own id then anchors the downloads text
        // below it.
        badgeParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        badgeParams.addRule(RelativeLayout.BELOW, titleView.getId());
        badgeIcon.setLayoutParams(badgeParams);

        downloadsView = new TextView(ctx);
        AdsUtil.generateViewId(downloadsView);
        downloadsView.setText("50.000+");
        downloadsView.setTextColor(Color.parseColor("#a4abb1"));
        downloadsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams downloadsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        downloadsParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        downloadsParams.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
        // Stacks the downloads text under the badge, in the same column between the icon and the
        // action button.
        downloadsParams.addRule(RelativeLayout.BELOW, badgeIcon.getId());
        downloadsView.setLayoutParams(downloadsParams);

        bannerView = new NetworkImageView(ctx);
        AdsUtil.generateViewId(bannerView);
        // Made clickable and wired to onClick, so a tap anywhere on the banner acts like a tap on
        // the action button.
        bannerView.setClickable(true);
        bannerView.setOnClickListener(this);
        // FIT_XY stretches the image to fill the view exactly, so the aspect ratio is not kept.
        bannerView.setScaleType(ScaleType.FIT_XY);
        LayoutParams bannerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // MATCH_PARENT height is limited by ABOVE the icon, so the banner takes all the space over
        // the bottom row.
        bannerParams.addRule(RelativeLayout.ABOVE, iconView.getId());
        bannerView.setLayoutParams(bannerParams);

        // Gets no generated id because no layout rule refers to it. onClick matches it by
        // reference.
        closeButton = new ImageView(ctx);
        closeButton.setClickable(true);
        closeButton.setImageBitmap(EncodedImages.decodeImage("iVBORw0KGgoAAAANSUhEUgAAADYAAAA2CAYAAACMRWrdAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA+hpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczpkYz0iaHR0cDovL3B1cmwub3JnL2RjL2VsZW1lbnRzLzEuMS8iIHhtbG5zOnhtcE1NPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvbW0vIiB4bWxuczpzdFJlZj0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL3NUeXBlL1Jlc291cmNlUmVmIyIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ0MgKE1hY2ludG9zaCkiIHhtcDpDcmVhdGVEYXRlPSIyMDE1LTA1LTExVDE2OjA0OjEzKzA3OjAwIiB4bXA6TW9kaWZ5RGF0ZT0iMjAxNS0wNS0xMVQwOTowNDoyMSswNzowMCIgeG1wOk1ldGFkYXRhRGF0ZT0iMjAxNS0wNS0xMVQwOTowNDoyMSswNzowMCIgZGM6Zm9ybWF0PSJpbWFnZS9wbmciIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RjNFQTcxMjhFRjVGMTFFNEE3NTlDQzlEQTBFMjc2NzgiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RjNFQTcxMjlFRjVGMTFFNEE3NTlDQzlEQTBFMjc2NzgiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpGM0VBNzEyNkVGNUYxMUU0QTc1OUNDOURBMEUyNzY3OCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpGM0VBNzEyN0VGNUYxMUU0QTc1OUNDOURBMEUyNzY3OCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PmMxsz0AAAbkSURBVHja7FptTFNXGG4LSAKKVkAcsCwRRSajAmWLG1NgopBFjXNbXLI4YSZLBOEXmIzEXyZmcfthYIhZDI7Ajy1bwOAH1YkDHZuZFBjYgR8s2VZqUbCCQoJ8dO9Tz3U3TW97bntbGdlJnva29L73fXjPOe/XUdvtdtVCHGpfianV6udKQEp/xYmRvGB6e5WQRXiFsJYQSwgnLCWMESYIFsJNwg1CO+E6yZpRipjjD76AydAQcgmnCGN278YYux9yNHKIuYKvFoN1dhM+JSQLXw4NDdmMRqOlu7v7fm9v78OBgYGJBw8eTFut1icrV65ctHz58pCkpKRwnU63LC0tLVqv18fGxcVpRXJNhM8I33iyoj+mYiahmrAeH0ZGRh41NzffrKmpudPZ2TkuV1hGRkbE/v37V+/YsWNtVFTUEvZ1L6GIyHUEglgo4XPCAdw/PDw8Xl1dbTx69Ojg1NTUnK+bQWhoqObgwYMJxcXF+piYmAjoTviSUE4Ep/xF7EVCI/7B09PTsw0NDd0lJSW/TUxMzCq924WHhwdVVlau37NnT1pISEgQfdVJeJfI/aU0Mexw50GOrDS2d+/eSxcuXBj193ael5cXWVdXl0vWw446RMgncjeUIpbCtmRtT0+PmR526d69e08C5atWrFixyGAwbKaNBjPGBldC5Pp8JRZP+AXvHR0df2zduvXy5OTknCrAIywsTHPx4sW3MjMzV9FHM+F1Imf2ltgiws8EfV9fn2XDhg3nnwcpMblr1669nZKSAodvJLxBeOINsUpCCdZUampqE/zQ844B4QfJP75D71hzVYRSV79z5+EREh3A7ldQUNA6H0hhQI/CwsJW6MVcTo4cYsHMd6ixpdPCHZlPkTv0qa+v74Z+bFYF807FAsIpON+EhITv/OGnlPBzg4OD7zMnXkj42pPF8F0FLo4dO9Yph1RFRcWalpaWLHKosnMZ3HPu3LksyOD5PfSCfsKjnbm4sthmAvzUeHx8/Lc0l+28pA4dOpSt0WjUbW1tt7Zt29bOey9InTlzJisnJydxbm7Ofvjw4fYjR47c8nRfUFCQ2mKx7CY/B6vlElrdWewjvDQ1NQ3IIJUokMLn7OzsxLNnz3JZTkzKoRDJIFmwXKKne2dnZ+2NjY0DYr2liGER7sTFiRMn7vBOo40bN74gkBIGDzlnUs+UIlkkM5bn2cgm2OVO8SbiTOw1QoTZbLZR6PSYlxilGlcw/Zy/d0dOihQGybpNMtt5nk353mPoC72Z/i6JZeOFHKBFzsLHlMWa4iXniRTJauNdBhhdXV0Wsf6uiKWyH96Xu6vxklOaFDPEfbH+KheOzbHVUlw45o1vEcgRCQcZF+Qc0biSpJz0XS213VsJMevWrWvo7++f9NZ5wiqwkDM5qeELKQzSN9xkMn1Il8MIJ11NxWV4GR0dnVH5MNxNS6VJsXrLNLvUSlnMzmqFXykR9niynBKkRJn0JwInVxabEjLWQBVylRASHR0dwi4fSe2KD/ESGRkZ7G9ryY1Q3I2oqCiB2LgUMTNbjEv8TUpJciJ970oRc8RdlHov9QcprCm5EQpXpelffW9KEUNpWYWysz9IYaOQE6HwDpG+JilijvgsPT091h+ksPtxRCjZcsmJ9G2XIvYrFiDlYVqdTrdYaVKc4dcaOeSgJ2toYEe8LkUMjvk0LtAg4CXW3Ny8iZcULzmSmcXzbOjJenTQe9pdolmPl127diUhQ+URfvXq1bvIfOU6XylykEUyPWYY0A96so91nmoelwl3kG6Xl5cn8BBDGo90XiAnJ6JwJienNFBWVraKlQWQbP7IU6VC1adWbpUK6TwyXySJcsMkrClMaVifhxSrUr3HmhUfo6rGQwyRRw8huba2tnPfvn1d8638dvLkyXTSK4Muf1c9bT7O8BATqlU/0H9+bvv27acD0TLiHWgtUbK6k6yMpbRFXJ3iIYaBVmyR1WodIyc4H2v3NdDP1e88EQsjoP+bOg+7LVgq6INPekMMY0H2x57FmSxc0dI0+Ds/P781kB1N5FsGgyGXQidFO5rCQA/aQIhbSD1oYbxE+F7FTg2glVNaWuqXUwOYelVVVamiUwPoYOLUwJ9OJQFFiGHgnMcXhGJV4M55YHcu8+c5D/F4kz1QxypFjpM5x48fv200Gh/JFabX65cUFRWtcTqZg3WEkzk/uSniKE5MiFA+UD3tT738rL5gNttQdhbOUplMpsc2m20GGw4KRVqtNjg5OXmxcJYK+RRSJZHcfoSgKh/OUil9+q2OMO7l6bdxdv+8OP0mdV4RXY9NzE0gT4NDReIawSpJ6OQgLbnFptsVJLlKnlf8/4Tpf20sWGL/CDAAg6x6QqIau+oAAAAASUVORK5CYII="));
        LayoutParams closeParams = new LayoutParams(size, size);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Top and right margins of 8 dp keep the button off the corner, where it overlaps the
        // banner's top right.
        closeParams.setMargins(0, padding, padding, 0);
        closeButton.setLayoutParams(closeParams);
        closeButton.setOnClickListener(this);

        // RelativeLayout draws children in the order they are added. The close button is added
        // last so it is drawn over the banner it overlaps.
        container.addView(iconView);
        container.addView(actionButton);
        container.addView(titleView);
        container.addView(badgeIcon);
        container.addView(downloadsView);
        container.addView(bannerView);
        container.addView(closeButton);

        // Replaces the window content with the tree built above. From here the view fields point
        // at views on screen.
        setContentView(container);
        // The extras bundle may be null when the intent has none, so adId keeps its null default
        // in that case.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            adId = extras.getString("id");
        }
        // Must run after the views are created and ads is read. It fills in the first ad and
        // starts the rotation timer.
        bindAdData();
    }

    /**
     * Builds the same view tree, rules and click wiring as onCreate and sets it as the content.
     * Every view field is replaced, so rotateTask and onClick would then act on the new views. It
     * does not request the no-title feature, read the intent or bind any ad.
     */
    private void buildLayout() {
        Context ctx = this;
        int size = (int) AdsUtil.dpToPx(28, ctx);
        int iconSize = (int) AdsUtil.dpToPx(60, ctx);
        int padding = (int) AdsUtil.dpToPx(8, ctx);

        // A new root each time, so calling this again replaces the whole screen rather than adding
        // to it.
        RelativeLayout container = new RelativeLayout(ctx);
        container.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(Color.WHITE);

        iconView = new NetworkImageView(ctx);
        AdsUtil.generateViewId(iconView);
        LayoutParams iconViewParams = new LayoutParams(iconSize, iconSize);
        iconViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iconViewParams.setMargins(padding, padding, padding, padding);
        iconView.setLayoutParams(iconViewParams);

        actionButton = new ImageView(ctx);
        AdsUtil.generateViewId(actionButton);
        actionButton.setClickable(true);
        actionButton.setImageBitmap(EncodedImages.decodeImage("iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAYAAADnRuK4AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA+hpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczpkYz0iaHR0cDovL3B1cmwub3JnL2RjL2VsZW1lbnRzLzEuMS8iIHhtbG5zOnhtcE1NPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvbW0vIiB4bWxuczpzdFJlZj0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL3NUeXBlL1Jlc291cmNlUmVmIyIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ0MgKE1hY2ludG9zaCkiIHhtcDpDcmVhdGVEYXRlPSIyMDE1LTA1LTExVDE2OjA2OjE3KzA3OjAwIiB4bXA6TW9kaWZ5RGF0ZT0iMjAxNS0wNS0xMVQwOToyMDozNyswNzowMCIgeG1wOk1ldGFkYXRhRGF0ZT0iMjAxNS0wNS0xMVQwOToyMDozNyswNzowMCIgZGM6Zm9ybWF0PSJpbWFnZS9wbmciIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QkE2OTQ4QThFRjZCMTFFNEE3NTlDQzlEQTBFMjc2NzgiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QkE2OTQ4QTlFRjZCMTFFNEE3NTlDQzlEQTBFMjc2NzgiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpCQTY5NDhBNkVGNkIxMUU0QTc1OUNDOURBMEUyNzY3OCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpCQTY5NDhBN0VGNkIxMUU0QTc1OUNDOURBMEUyNzY3OCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PtfiH7gAAAdsSURBVHja7J1rbBRVFMfPbB9gQUQEjCRWlISmfBBD0ES/GDQhRC0GEGoVBRJNIFFMTEiMHwhCQmLwAwTDQ+RV5S3EABFSgwQRMYAUCa+CtLQ8S3lTCrT0jufsXmPBzu7s7sx2587/lxw+dHfv3Dn3x8ydO/fOWLZtEwCpkiv/PDG1FZkASXF+es5/AnnMkxxDOAZzFHH05ejJ0YWjE1LvO80cjRyXOE5xVHHs49jOcdqXI5AHFHKM43ibYwDasEPJ5+ihoz/H0DafHeFYzVHOUevFxiJp/n4gx1qOGo7pkCfrGaDbqVq328COEqg3xzKOSo7RHogIMktEt1ulbsfemRRotD6vyinLQlsEGku3Y5VuV18FknPrPH3o647cG0V33a7zdTt7LlBXjk0ck5Bro5mo27mrlwIVcFQ80JsH5jJUt3eBFwLlayNfRF5DhbT3Rjens0QCzeZ4BfkMJa9yzElHoFL0edAnotjgcNIC9eFYgPwBfWXWJ1mBZuFSHbS5xJ+VjECDOMqQN9CGMu2FK4GmEkaYwf1Y2ouEAj3FUYJ8gXYQL55OJNBYwo1R4NzdmZBIoHeRJxCH0ngCyUzCYuQIxEEmqD3jJBBGnIEbhjgJNBi5AS54zkmg/sgNcEGRk0D9kBvgAsc+UC/kBrigu5NA3ZAb4IKHnQQCwA35EAh4BgQCEAhAIACBAAQCAAIBCAQgEIBAAEAgAIEABAKmkhu2Ha76PIe6dfan7Bt3iIpmhuuZ2zgCAQgEIBBAHygYfLVdUSef9vruPQhkPIt24+1EECgNXnraolyfTtz3FNHvNTYEMpmlZRFcxqMTDSAQgEAAQCAAgQCuwjLG1C2K8nL8KbulFQIZz5pKDCRCoDQYVmxRnk8n7hZFtPUoBhKNZs4InwcSj2IgEQAIBCAQgEAAAgEAgQAEAhAImEcgBxJfG2BRj4LUfpuf41+9pOyxg1N72eOVJqKfjtgQKBMcq7dp1fs5VPhodtWrcx7RrOHJH9TrrhKVlQdzBDuQp7Dqy0Qli1rp0Png33eSfZB9kX2CQBnkYiPRiCWKfj0ZXImk7rIPsi/oRHcAjXe5z/G9ovV/BU+iDQftaN1lH3AV1oHIJK6PNyia91twJJq/y6aP1isjJqAZMZ3DZndmVCi6cNOiacMiFMnSt94rrue0rcqo1bFGjQNJw0xap6g5C9eoS52kbqYtrTZuIHHjIZve+U5FJ3dlC1IXqZPUzTSMHIneVcNXN4v5lHaj4+sidZC67DJ0zbyxtzKO1Nv0xqJWOt7QcXWQbZd82xqti6kYfS/s7HWiN7kB99RmvgH31tnRbZ+5RkZj/M3Ua7eJSssVbcngaglZmTFmuYpu23RCcTf+TgvRh2sULd/jv0SyjQ94W7LNMBCa6RytiuizzYq+3Kai40ZeI2VK2bIN2VZYCN18oNk7bPr0RxV9mphXSFlSppQdNkI5oWx1pU3jVypqak6/LClDylod0iXToZ2RuO24TaOWKrp8K/Uy5LdvLVPRssJKqKe0Hjgbm4tTezX538pvhvNleuWZcD+sIfRzomuuxCanHTznXgT57vAATwKDQB7T0Eg0comiHX8nlki+MzLgk8AgkA/c4s7weysU/RBncpp8Jt+51Yx8QaB2kAlekzcomrvz/xJ9zX+Tz8L4FLJ45CIF9yMDgjN/VlR/06IvhkXIsmKPxVv8B55sBoGSQISpvxkbbdx8GPIYKVAOn4D7PSbrsfyZw1qnL++f7eNP+fdaZTjADnSfKrACvdzPormjItSra7D/B8tI9pSNKrpKA53oDNEln2jhmODLIxTwvswZGcm6VbZGC1T8uEWPPGRQP4Jb4YVCCwJlrNIGDj506YQjEAghEAhAIACBAATKHM0Gvl77+m0IlDEOX7DptEHrreQRLzurMZCYMeSO+PgVivafsaNPvAgyJxqIJqxKb2ptRxLYWxmyXPj1b3CTE0cgAIEABAIAAgEIBCAQgEAAQCAAgQAEAhAIAAgEIBDIDpqdBLqB3AAXNDoJ1IDcABdcdRLoJHIDXFDtJNBx5Aa4oMpJoH3IDXDBASeBfkFugAu2Owl0muMo8gPicCJeH0hYgRyBOKx58A/tCaSQJ9AO4sWSRAKd4tiEXIF2EC9qEgkkzODAgivQFvFhensftCfQnxyrkDPQBvFhv1uBhCkc15A3oD2Y4vShk0DnOCYhd0B7cC5ZgYTVHAuQv1CzUHtAqQgkfEIYoQ4r0u6TE30pkUAyeaiEYzfyGSp263ZvTlcgoYljKEcF8hoKKnR7N7n5stsprY3ayIXIr/F9nhJ6YNahFwL9ezqbyDEGl/hGXqqX6vZN6tUvqUyqX8dRxFFOGLEOOrZuR2nPtakUkOqqjIsc4zgGaaFwAzZYKN1ug3Q7Xky1oHSfkXhAn9IKdUXKOIrRPlnLMY6V+qhT60WBXj1ks45iN2FnaJmGcDzP0Z+jL0dPDnk5Ux7a0HdadCf4EsVmV8hc970Um0lY5/XG/HhKq1RyuQ5gOJZtox8MUgdLm0Fa/CPAADQJGVtdv/yAAAAAAElFTkSuQmCC"));
        LayoutParams buttonParams = new LayoutParams(iconSize, iconSize);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.setMargins(padding, padding, padding, padding);
        actionButton.setLayoutParams(buttonParams);
        actionButton.setOnClickListener(this);

        titleView = new TextView(ctx);
        AdsUtil.generateViewId(titleView);
        titleView.setTextColor(Color.parseColor("#495662"));
        titleView.setMaxLines(2);
        titleView.setEllipsize(TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
        titleParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        titleParams.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
        titleView.setLayoutParams(titleParams);

        badgeIcon = new ImageView(ctx);
        AdsUtil.generateViewId(badgeIcon);
        badgeIcon.setImageBitmap(EncodedImages.decodeImage("iVBORw0KGgoAAAANSUhEUgAAAK4AAAAnCAYAAACWs3P+AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA+hpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczpkYz0iaHR0cDovL3B1cmwub3JnL2RjL2VsZW1lbnRzLzEuMS8iIHhtbG5zOnhtcE1NPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvbW0vIiB4bWxuczpzdFJlZj0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL3NUeXBlL1Jlc291cmNlUmVmIyIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ0MgKE1hY2ludG9zaCkiIHhtcDpDcmVhdGVEYXRlPSIyMDE1LTA1LTExVDE2OjA2OjE3KzA3OjAwIiB4bXA6TW9kaWZ5RGF0ZT0iMjAxNS0wNS0xMVQwOToxNjo1MyswNzowMCIgeG1wOk1ldGFkYXRhRGF0ZT0iMjAxNS0wNS0xMVQwOToxNjo1MyswNzowMCIgZGM6Zm9ybWF0PSJpbWFnZS9wbmciIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QkE2OTQ4QTRFRjZCMTFFNEE3NTlDQzlEQTBFMjc2NzgiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QkE2OTQ4QTVFRjZCMTFFNEE3NTlDQzlEQTBFMjc2NzgiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpCQTY5NDhBMkVGNkIxMUU0QTc1OUNDOURBMEUyNzY3OCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpCQTY5NDhBM0VGNkIxMUU0QTc1OUNDOURBMEUyNzY3OCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PgNuWAIAAAK3SURBVHja7Jy9TxRBGMb3ECHYWCiVoNhexAQIJkpjAVhpgo3a2WpiLDWh0YTGwto/wD9ACysSTGggJnwE4xctoaPShgQj6zvee/FI9tadm9lZzvk9yZP9unn3t5Nnl2NuM7U0TROEuk09dAEiuAgRXITaq/fI1nqtWpqJFI7/mOPLwGen9vV6vZQn7rR45hjcjHBEwNHrqY65FV/ockl8WFHnwBEJh68n7j3xuHhM16sSHJFw+Ahuv3ihZXtB94UWHBFx+AjuA/HFlu0R8cMKOgiOiDhcg3taPJ+xf16PhRIckXG4BveJ+GzG/jPipwE7CI7IOFyCe078OOe4OTYUoHPgiJDDJbjPxadyjg+InwXoIDgi5Cg6jntSfEmHMyZ0eaVAu/ti83PHpnhdl5/EPzvkhQOOtsE1d8Ll5O+4m1mOivs6uKAT4qvqpg4Urgm6If4o3ocDjqIcWcF9qUMYZalPL3a8Zd+rjCESOOBoy5H1HfeR+E3A/zzf6jnhgKMwR1Zwf4nvit8HgDLnuKPnhAOOwhztRhXM94w58YcSoUzt23quBA44bDjyhsN+iG+Kt0uA2tba3wt8Fg44rIJrtJc03qPc9Qi1qzX3LNrAAYdVcJuFZiwvKO9CZzu8UDjgsAqu0TfxLQ9gpsZXh/ZwwGEVXKMdD2DUoIaXGjbBveABbMRDDTjgCB7c88ekg+Doco6ewHclNagR/IlLJ1OjK4P7r8f4lrrsP0lwwOHlibuaNH7lGFOb9ZUK7ko4IuJwCe6i+Lr4mvidOFWb9Sk9thigg+CIkKNocAeTxgvEZgYS80rbpPiGeDmnzbJ+ZlLbHGqNQYfOgQMOq+AOi18njTfdzRs7axYXtaZtRrXGsEMHwQHHH9WOzEjO7IRwlMjhc7bGGlPpo24UEzsjgosQwUUoR78FGACzIZXLtg/yjQAAAABJRU5ErkJggg=="));
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        badgeParams.addRule(RelativeLayout.BELOW, titleView.getId());
        badgeIcon.setLayoutParams(badgeParams);

        downloadsView = new TextView(ctx);
        AdsUtil.generateViewId(downloadsView);
        downloadsView.setText("50.000+");
        downloadsView.setTextColor(Color.parseColor("#a4abb1"));
        downloadsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams downloadsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        downloadsParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        downloadsParams.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
        downloadsParams.addRule(RelativeLayout.BELOW, badgeIcon.getId());
        downloadsView.setLayoutParams(downloadsParams);

        bannerView = new NetworkImageView(ctx);
        AdsUtil.generateViewId(bannerView);
        bannerView.setClickable(true);
        bannerView.setOnClickListener(this);
        bannerView.setScaleType(ScaleType.FIT_XY);
        LayoutParams bannerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bannerParams.addRule(RelativeLayout.ABOVE, iconView.getId());
        bannerView.setLayoutParams(bannerParams);

        closeButton = new ImageView(ctx);
        closeButton.setClickable(true);
        closeButton.setImageBitmap(EncodedImages.decodeImage("iVBORw0KGgoAAAANSUhEUgAAADYAAAA2CAYAAACMRWrdAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA+hpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczpkYz0iaHR0cDovL3B1cmwub3JnL2RjL2VsZW1lbnRzLzEuMS8iIHhtbG5zOnhtcE1NPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvbW0vIiB4bWxuczpzdFJlZj0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL3NUeXBlL1Jlc291cmNlUmVmIyIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ0MgKE1hY2ludG9zaCkiIHhtcDpDcmVhdGVEYXRlPSIyMDE1LTA1LTExVDE2OjA0OjEzKzA3OjAwIiB4bXA6TW9kaWZ5RGF0ZT0iMjAxNS0wNS0xMVQwOTowNDoyMSswNzowMCIgeG1wOk1ldGFkYXRhRGF0ZT0iMjAxNS0wNS0xMVQwOTowNDoyMSswNzowMCIgZGM6Zm9ybWF0PSJpbWFnZS9wbmciIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RjNFQTcxMjhFRjVGMTFFNEE3NTlDQzlEQTBFMjc2NzgiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RjNFQTcxMjlFRjVGMTFFNEE3NTlDQzlEQTBFMjc2NzgiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpGM0VBNzEyNkVGNUYxMUU0QTc1OUNDOURBMEUyNzY3OCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpGM0VBNzEyN0VGNUYxMUU0QTc1OUNDOURBMEUyNzY3OCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PmMxsz0AAAbkSURBVHja7FptTFNXGG4LSAKKVkAcsCwRRSajAmWLG1NgopBFjXNbXLI4YSZLBOEXmIzEXyZmcfthYIhZDI7Ajy1bwOAH1YkDHZuZFBjYgR8s2VZqUbCCQoJ8dO9Tz3U3TW97bntbGdlJnva29L73fXjPOe/XUdvtdtVCHGpfianV6udKQEp/xYmRvGB6e5WQRXiFsJYQSwgnLCWMESYIFsJNwg1CO+E6yZpRipjjD76AydAQcgmnCGN278YYux9yNHKIuYKvFoN1dhM+JSQLXw4NDdmMRqOlu7v7fm9v78OBgYGJBw8eTFut1icrV65ctHz58pCkpKRwnU63LC0tLVqv18fGxcVpRXJNhM8I33iyoj+mYiahmrAeH0ZGRh41NzffrKmpudPZ2TkuV1hGRkbE/v37V+/YsWNtVFTUEvZ1L6GIyHUEglgo4XPCAdw/PDw8Xl1dbTx69Ojg1NTUnK+bQWhoqObgwYMJxcXF+piYmAjoTviSUE4Ep/xF7EVCI/7B09PTsw0NDd0lJSW/TUxMzCq924WHhwdVVlau37NnT1pISEgQfdVJeJfI/aU0Mexw50GOrDS2d+/eSxcuXBj193ael5cXWVdXl0vWw446RMgncjeUIpbCtmRtT0+PmR526d69e08C5atWrFixyGAwbKaNBjPGBldC5Pp8JRZP+AXvHR0df2zduvXy5OTknCrAIywsTHPx4sW3MjMzV9FHM+F1Imf2ltgiws8EfV9fn2XDhg3nnwcpMblr1669nZKSAodvJLxBeOINsUpCCdZUampqE/zQ844B4QfJP75D71hzVYRSV79z5+EREh3A7ldQUNA6H0hhQI/CwsJW6MVcTo4cYsHMd6ixpdPCHZlPkTv0qa+v74Z+bFYF807FAsIpON+EhITv/OGnlPBzg4OD7zMnXkj42pPF8F0FLo4dO9Yph1RFRcWalpaWLHKosnMZ3HPu3LksyOD5PfSCfsKjnbm4sthmAvzUeHx8/Lc0l+28pA4dOpSt0WjUbW1tt7Zt29bOey9InTlzJisnJydxbm7Ofvjw4fYjR47c8nRfUFCQ2mKx7CY/B6vlElrdWewjvDQ1NQ3IIJUokMLn7OzsxLNnz3JZTkzKoRDJIFmwXKKne2dnZ+2NjY0DYr2liGER7sTFiRMn7vBOo40bN74gkBIGDzlnUs+UIlkkM5bn2cgm2OVO8SbiTOw1QoTZbLZR6PSYlxilGlcw/Zy/d0dOihQGybpNMtt5nk353mPoC72Z/i6JZeOFHKBFzsLHlMWa4iXniRTJauNdBhhdXV0Wsf6uiKWyH96Xu6vxklOaFDPEfbH+KheOzbHVUlw45o1vEcgRCQcZF+Qc0biSpJz0XS213VsJMevWrWvo7++f9NZ5wiqwkDM5qeELKQzSN9xkMn1Il8MIJ11NxWV4GR0dnVH5MNxNS6VJsXrLNLvUSlnMzmqFXykR9niynBKkRJn0JwInVxabEjLWQBVylRASHR0dwi4fSe2KD/ESGRkZ7G9ryY1Q3I2oqCiB2LgUMTNbjEv8TUpJciJ970oRc8RdlHov9QcprCm5EQpXpelffW9KEUNpWYWysz9IYaOQE6HwDpG+JilijvgsPT091h+ksPtxRCjZcsmJ9G2XIvYrFiDlYVqdTrdYaVKc4dcaOeSgJ2toYEe8LkUMjvk0LtAg4CXW3Ny8iZcULzmSmcXzbOjJenTQe9pdolmPl127diUhQ+URfvXq1bvIfOU6XylykEUyPWYY0A96so91nmoelwl3kG6Xl5cn8BBDGo90XiAnJ6JwJienNFBWVraKlQWQbP7IU6VC1adWbpUK6TwyXySJcsMkrClMaVifhxSrUr3HmhUfo6rGQwyRRw8huba2tnPfvn1d8638dvLkyXTSK4Muf1c9bT7O8BATqlU/0H9+bvv27acD0TLiHWgtUbK6k6yMpbRFXJ3iIYaBVmyR1WodIyc4H2v3NdDP1e88EQsjoP+bOg+7LVgq6INPekMMY0H2x57FmSxc0dI0+Ds/P781kB1N5FsGgyGXQidFO5rCQA/aQIhbSD1oYbxE+F7FTg2glVNaWuqXUwOYelVVVamiUwPoYOLUwJ9OJQFFiGHgnMcXhGJV4M55YHcu8+c5D/F4kz1QxypFjpM5x48fv200Gh/JFabX65cUFRWtcTqZg3WEkzk/uSniKE5MiFA+UD3tT738rL5gNttQdhbOUplMpsc2m20GGw4KRVqtNjg5OXmxcJYK+RRSJZHcfoSgKh/OUil9+q2OMO7l6bdxdv+8OP0mdV4RXY9NzE0gT4NDReIawSpJ6OQgLbnFptsVJLlKnlf8/4Tpf20sWGL/CDAAg6x6QqIau+oAAAAASUVORK5CYII="));
        LayoutParams closeParams = new LayoutParams(size, size);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.setMargins(0, padding, padding, 0);
        closeButton.setLayoutParams(closeParams);
        closeButton.setOnClickListener(this);

        // Adds the views in the same order as onCreate, which keeps the close button drawn above
        // the banner.
        container.addView(iconView);
        container.addView(actionButton);
        container.addView(titleView);
        container.addView(badgeIcon);
        container.addView(downloadsView);
        container.addView(bannerView);
        container.addView(closeButton);

        setContentView(container);
    }

    @Override
    protected void onPause() {
        // Logs under the "AdActivity" tag, the same tag used by onResume and onDestroy.
        Log.i("AdActivity", "onPause");
        // Lets the platform record the pause before this class does its own cleanup.
        super.onPause();
        // Removes any pending rotateTask so it never runs against the finished screen. Nothing is
        // posted again, because only rotateTask itself reposts.
        handler.removeCallbacks(rotateTask);
        // The listener is dropped only for a non-empty key. A null or empty adId skips the SDK
        // call.
        if (!TextUtils.isEmpty(adId)) {
            RalbetecAdsSDK.removeListener(adId);
        }
        // Every pause ends the screen, including opening the store, leaving the app or the close
        // button. Showing the ad again needs a new launch with the same extras.
        finish();
    }

    @Override
    protected void onResume() {
        // Logs only. The content and the rotation are set up in onCreate and are not restarted
        // here.
        Log.i("AdActivity", "onResume");
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Runs the same cleanup as a system pause, so the screen finishes. The return keeps a
        // close tap from reaching the open-ad path.
        if (view == closeButton) {
            onPause();
            return;
        }
        // The banner and the action button share one path. Taps on any other view do nothing.
        if (view == actionButton || view == bannerView) {
            // Declared final so the delayed runnable below can use it as the fallback intent for
            // the click URL.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // Official items open a store page for the package given by getStoreId. Other items open
            // the getClickUrl URI directly, without reporting a click.
            if (ads.get(currentIndex).isOfficial()) {
                // From Lollipop on, the store opens after a 1000 ms delay. Older versions open it
                // at once in the else branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Uses a new main-thread Handler rather than the field. onPause's
                    // removeCallbacks(rotateTask) does not cancel this post, and it reads
                    // currentIndex when it runs, not at the moment of the tap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                            goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="
                                    + ads.get(currentIndex).getStoreId())).addFlags(
                                    Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                // Reached when no installed app handles market: URIs. The click
                                // URL opens instead with ACTION_VIEW. If nothing handles that
                                // either, that second startActivity throws out of run.
                                Log.e("", "Google Play Application not found..");
                                intent.setData(Uri.parse(ads.get(currentIndex).getClickUrl()));
                                startActivity(intent);
                            }
                        }
                    }, 1000);

                } else {
                    // Same store intent and fallback as the delayed branch, run at once on the
                    // click thread.
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="
                            + ads.get(currentIndex).getStoreId())).addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Log.e("", "Google Play Application not found..");
                        intent.setData(Uri.parse(ads.get(currentIndex).getClickUrl()));
                        startActivity(intent);
                    }
                }
                // Runs right after the store is scheduled or opened, so on Lollipop and later it
                // happens before the store appears. adId goes in even when it is null or empty.
                RalbetecAdsSDK.dispatchClick(adId, ads.get(currentIndex).getClickUrl());
                // Drops the listener after the click is reported. The pause caused by leaving for
                // the store calls removeListener again for the same key.
                if (!TextUtils.isEmpty(adId)) {
                    RalbetecAdsSDK.removeListener(adId);
                }
            } else {
                // Uri.parse needs a non-null click URL. The URI is opened with ACTION_VIEW and no
                // store lookup or fallback.
                intent.setData(Uri.parse(ads.get(currentIndex).getClickUrl()));
                startActivity(intent);
            }
        }
    }

    /**
     * Shows ads.get(0) in the title, icon and banner, which matches currentIndex starting at 0.
     * The downloads text and action bitmap keep their values from onCreate.
     */
    private void bindAdData() {
        // Called before getImageLoader, the same order rotateTask uses before loading images.
        AdsApi.computeCacheSize(getApplicationContext());
        ImageLoader imageLoader = AdsApi.getImageLoader();
        titleView.setText(ads.get(0).getName());
        iconView.setImageUrl(ads.get(0).getIconUrl(), imageLoader);
        bannerView.setImageUrl(ads.get(0).getImageUrl(), imageLoader);
        // With more than one ad, the next one is shown after five seconds.
        if (ads.size() > 1) {
            // Queues the first rotation 5000 ms later. With a single ad nothing is posted, so that
            // ad stays on screen and currentIndex stays 0.
            handler.postDelayed(rotateTask, 5000);
        }
    }

    @Override
    protected void onDestroy() {
        // Logs only. The rotation has already been stopped in onPause, which always runs before
        // destruction here because it calls finish.
        Log.i("AdActivity", "onDestroy");
        super.onDestroy();
    }
}
