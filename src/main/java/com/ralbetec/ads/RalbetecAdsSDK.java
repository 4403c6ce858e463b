/*
 * Holds the SDK's process-wide state: the application context the other classes use, init
 * timestamps, and a map from string ids to ad listeners. init must run first; it requires the
 * storage write permission, keeps the application context, registers an advertising id when none
 * is saved and reads the package's first install time. dispatchClick notifies the listener
 * registered for an id and tracks the click URL; addListener and removeListener manage the map,
 * and removeListener also calls onAdClose.
 */
package com.ralbetec.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralbetec.ads.advertiser.util.AdsPrefs;
import com.ralbetec.ads.device.AdsUtil;
import com.ralbetec.ads.network.AdsNetwork;

import java.util.HashMap;

public class RalbetecAdsSDK {
	private static Context appContext;
	/**
	 * Keyed by ids such as the random one InterstitialAd passes in its intent; every method
	 * touching it is synchronized on the class.
	 */
	private static HashMap<String, AdRequest.AdListener> listeners = new HashMap<String, AdRequest.AdListener>();

	/** Time at which init() was called. */
	public static long initTime = 0;
	/** Package's first install time.. */
	public static long firstInstallTime = 0;
	
	public static void init(Context context) {
		String version = "1.2a";		
		Log.i("RalbetecAdsSDK", "version:" + version);
		
		// init throws unless WRITE_EXTERNAL_STORAGE is granted to this package.
		int permissionCheck = (context.getPackageManager().checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
		
		if(permissionCheck == 0){
			throw new RuntimeException("Need permission android.permission.WRITE_EXTERNAL_STORAGE for RalbetecAdsSDK.");
		}
		
		if(context == null){
			throw new RuntimeException("RalbetecAdsSDK.init(NULL)");
		}
		
		// Keeping the application context rather than the one passed in means this static field
		// does not hold an Activity.
		appContext = context.getApplicationContext();
		
		initTime = System.currentTimeMillis();
		
        if(TextUtils.isEmpty(AdsPrefs.getInstance().init(context).getAdvertisingId())) {
            AdsUtil.registerAdvertisingId(context);
        }
	    
		loadFirstInstallTime(context.getPackageManager(), context.getPackageName());
		
		sendAdsCheck();
	}
	
	private static void sendAdsCheck(){
		AdRequest adRequest = new AdRequest(appContext);
		adRequest.setRequestType(-1);
		adRequest.setProduction(true);
		adRequest.setAdType("AdsCheck");
	}
	
	/**
	 * Marks the app as active again.
	 * Calls made within one second of init() are ignored.
	 */
	public static void active(Context context) {
		// Example: if init ran at time T, a call before T plus 1000 ms returns early.
		long delay = initTime + 1000;
		long current = System.currentTimeMillis();
		if(current < delay){
			Log.i("", "Ignore re-call active since this is triggered caused onCreate->onResume");
			return;
		}
				
		if(context == null){
			throw new RuntimeException("RalbetecAdsSDK.active(NULL)");
		}
		
		// Lets active() supply a context when init never stored one.
		if(appContext == null){
			appContext = context.getApplicationContext();	
		}
		
		sendAdsCheck();
	}
	
	/**
	 * @return Application Context
	 */
	public static Context getContext() {
		return appContext;
	}
	
	private static void loadFirstInstallTime(PackageManager packageManager, String packageName)
	{
		firstInstallTime = 0L;
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			firstInstallTime = PackageInfo.class.getField("firstInstallTime").getLong(packageInfo);
			return;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			firstInstallTime = 0L;
			return;
		}
		catch (IllegalAccessException e)
		{
			firstInstallTime = 0L;
			return;
		}
		catch (NoSuchFieldException e)
		{
			firstInstallTime = 0L;
			return;
		}
		catch (IllegalArgumentException e)
		{
			firstInstallTime = 0L;
			return;
		}
		catch (SecurityException e)
		{
			firstInstallTime = 0L;
	    }
	}
	
	public static synchronized void dispatchClick(String requestId, String callUrl){
		// A null or empty requestId skips listener notification, and a null or empty callUrl skips
		// tracking, so either half can run alone.
		if(!TextUtils.isEmpty(requestId)){
			AdRequest.AdListener listener = listeners.get(requestId);
			if(listener != null){
				Log.i("", "trigger on ads click");
				listener.onAdClicked();
			} else{
				Log.w("", "Listener is null");
			}
		}
		
		if(!TextUtils.isEmpty(callUrl)){
			Log.i("", "call internally..");
			AdsNetwork.trackClick(callUrl);
		}		
	}
	
	public static synchronized void addListener(String requestId, AdRequest.AdListener listener){
		// The first listener registered for an id stays; null listeners and ids already present
		// are ignored.
		if(!listeners.containsKey(requestId) && listener != null){
			listeners.put(requestId, listener);
		}
	}
	
	public static synchronized void removeListener(String requestId){
		// onAdClose fires only when a listener was registered under that id.
		AdRequest.AdListener listener = listeners.remove(requestId);
		if(listener != null){
			listener.onAdClose();
		}
	}
}
