/*
 * Shows banner ads in a fixed-size view with a small footer label, rotating through them when more
 * than one is loaded. loadAd takes over an AdRequest and attaches a callback that stores the
 * delivered list in ads and calls showAds; it also schedules one reload nine minutes later.
 * showAds either shows the single item or starts rotateRunnable, which shows the item at
 * currentIndex, sets its click handler, advances the index and reposts itself every eight seconds.
 * Both runnables go through one Handler created with the view and are removed when the view leaves
 * the window.
 */
package com.ralbetec.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralbetec.ads.advertiser.AdSize;
import com.ralbetec.ads.advertiser.util.AdsLog;
import com.ralbetec.ads.device.AdsUtil;
import com.ralbetec.ads.network.AdsApi;
import com.ralbetec.ads.entity.AdsItem;

import java.util.ArrayList;

/**
 * The onClick implementation does nothing; ad clicks are handled by listeners set on thumbImage.
 */
public class AdView extends RelativeLayout implements android.view.View.OnClickListener {
	
	/**
	 * Banner Ads Size.
	 */
	private AdSize adSize;
	
	private NetworkImageView thumbImage;
	private TextView footerText;
	/**
	 * Created on the thread that builds the view; every rotation and reload post goes through it,
	 * so onDetachedFromWindow can cancel them all.
	 */
	private Handler handler = new Handler();
	/**
	 * 8 seconds between rotated ads.
	 */
	private static final int RotateIntervalMs = 1000 * 8;
	/**
	 * 9 minutes, or 540000 ms, from loadAd to the reload.
	 */
	private static final int ReloadIntervalMs = 1000 * 60 * 9;
	
	/**
	 * Index of the next item rotateRunnable will show.
	 */
	private int currentIndex;
	
	/**
	 * Latest list from the callback; each delivery replaces it whole.
	 */
	ArrayList<AdsItem> ads;
	AdRequest adRequest;
	Context mContext;
	
	public AdView(Context context) {
		super(context);
		setupViews(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The styled attributes are obtained and recycled without reading any value.
		context.obtainStyledAttributes(attrs, R.styleable.AdView).recycle();
		setupViews(context);
	}
	
	public AdView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		context.obtainStyledAttributes(attrs, R.styleable.AdView, defStyle, 0).recycle();
		setupViews(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		setMeasuredDimension(adSize.getWidthInPixel(mContext), adSize.getHeightInPixel(mContext));
		getLayoutParams().width = adSize.getWidthInPixel(mContext);
		getLayoutParams().height = adSize.getHeightInPixel(mContext);
	}

	@Override
	public void onClick(View v) {
	}
	
	private Runnable rotateRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Needs a non-empty list; currentIndex wraps to 0 below, and starts again at 0 when a
			// new, shorter list has come in.
			if(currentIndex >= ads.size()){
				currentIndex = 0;
			}
			final AdsItem item = ads.get(currentIndex);			
			footerText.setVisibility(View.VISIBLE);
			AdsApi.computeCacheSize(mContext);
			thumbImage.setImageUrl(item.getImageUrl(), AdsApi.getImageLoader());
			// The listener captures this item, so a click opens the ad on screen, not the one at
			// currentIndex, which has already moved on.
			thumbImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// adRequest is set by loadAd, which must have run before any ad is shown.
					if(adRequest.getListener() != null){
						adRequest.getListener().onAdClicked();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					if(item.isOfficial()){
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.getStoreId()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						
						try {							
							mContext.startActivity(intent);
						} catch (android.content.ActivityNotFoundException e) {
							// Google Play Application is not found...
							Log.e("", "Google Play Application not found..");
							intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(item.getClickUrl())); // Browser
							mContext.startActivity(intent);
						}
						
						RalbetecAdsSDK.dispatchClick(null, item.getClickUrl());
					}
					else{
						intent.setData(Uri.parse(item.getClickUrl()));
						mContext.startActivity(intent);
					}
				}
			});
			
			currentIndex++;
			if(currentIndex == ads.size()){
				currentIndex = 0;
			}
			handler.postDelayed(this, RotateIntervalMs);
		}
	};
	
	private Runnable reloadRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(adRequest != null){
				Log.i("", "call reload");
				adRequest.start2();
			}			
		}
	};
	
	@Override
	protected void onDetachedFromWindow() {		
		super.onDetachedFromWindow();
		// Without removal the rotation would keep reposting itself, with the queued runnable still
		// holding this view.
		handler.removeCallbacks(rotateRunnable);
		handler.removeCallbacks(reloadRunnable);
	}
	
	private void setupViews(Context context){
		// Always uses the banner size; the image fills the view and the footer sits bottom-right,
		// hidden until the first ad is shown.
		adSize = AdSize.BANNER;
		
		// 4 dp converted to pixels for the footer's side padding.
		int margin = (int)AdsUtil.dpToPx(4, context);
		
		mContext = context;
		
		AdsApi.computeCacheSize(mContext);
		
		thumbImage = new NetworkImageView(context);
		AdsUtil.generateViewId(thumbImage);
		thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		thumbImage.setLayoutParams(params);
		
		
		footerText = new TextView(context);
		AdsUtil.generateViewId(footerText);
		footerText.setText("Ads by Ralbetec");
		footerText.setTextColor(Color.parseColor("#d0ccd0"));
		footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		footerText.setGravity(Gravity.CENTER_VERTICAL);
		footerText.setVisibility(View.GONE);
		footerText.setPadding(margin, 0, margin, 0);
		// Alpha 0x66 is 102 of 255, roughly 40% opaque black behind the footer text.
		footerText.setBackgroundColor(Color.parseColor("#66000000"));
		LayoutParams footerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		footerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerText.setLayoutParams(footerParams);
		
		addView(thumbImage);
		addView(footerText);
	}
	
	/**
	 * Loads banner ads for the given ad unit and schedules a reload.
	 * @param request AdRequest. 
	 * @param adUnitId ad unit id.
	 * @param production whether the request targets production.
	 */
	public void loadAd(final AdRequest request, int adUnitId, boolean production){
		// Nothing here starts the request; it configures it, attaches the callback and schedules
		// the reload.
		adRequest = request;
		
		Log.d("", "aui" + adUnitId + production);
		adRequest.setAdType("banner");
		adRequest.setRequestType(adUnitId);
		adRequest.setProduction(production);
		// adListener holds whatever setAdListener received before any request existed.
		adRequest.setListener(adListener);
		
		adRequest.setCallback(new AdRequest.AdsCallback() {
			
			@Override
			public void onAdsLoaded(ArrayList<AdsItem> arrayList, long rid) {
				AdsLog.debug("onReceiveAd , data size:" + arrayList.size());
				ads = arrayList;
				
				if(adRequest.getListener() != null){
					adRequest.getListener().onAdLoaded();
				}
				
				if(ads != null){
					showAds();
				}
			}
			
			@Override
			public void onAdsFailed(String message, long rid) {
				AdsLog.debug("onAdFailedToLoad " + message + " rid:" + rid);
			}
		});
		
		// Each call posts its own reload; reloads posted by earlier calls stay queued.
		handler.postDelayed(reloadRunnable, ReloadIntervalMs);
	}

	/**
	 * Sets ad listener for this adview.
	 * @param listener ads listener
	 */
	public void setAdListener(AdRequest.AdListener listener) {
		// Before loadAd the listener is kept in adListener and handed over there; afterwards it
		// replaces the request's listener directly.
		if(adRequest != null){
			adRequest.setListener(listener);
		}
		else{
			adListener = listener;
		}
	}
	private AdRequest.AdListener adListener;
	
	/**
	 * Expects a non-empty list: one item is shown once with no rotation, more items start the
	 * rotation immediately through post.
	 */
	private void showAds() {
		// A list that comes in while an earlier one rotates takes over its single rotation.
		handler.removeCallbacks(rotateRunnable);
		if(ads.size() > 1){
			handler.post(rotateRunnable);
		}
		else{
			footerText.setVisibility(View.VISIBLE);
			AdsApi.computeCacheSize(mContext);
			thumbImage.setImageUrl(ads.get(0).getImageUrl(), AdsApi.getImageLoader());
			thumbImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(adRequest.getListener() != null){
						adRequest.getListener().onAdClicked();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// ads.get(0) is read at click time, so a later delivery changes which ad a
					// click opens.
					if(ads.get(0).isOfficial()){
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ads.get(0).getStoreId()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						
						try {							
							mContext.startActivity(intent);
						} catch (android.content.ActivityNotFoundException e) {
							// Google Play Application is not found...
							Log.e("", "Google Play Application not found..");
							intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(ads.get(0).getClickUrl())); // Browser
							mContext.startActivity(intent);
						}
						
						RalbetecAdsSDK.dispatchClick(null, ads.get(0).getClickUrl());
					}
					else{
						intent.setData(Uri.parse(ads.get(0).getClickUrl()));
						mContext.startActivity(intent);
					}
				}
			});
		}
	}
}
