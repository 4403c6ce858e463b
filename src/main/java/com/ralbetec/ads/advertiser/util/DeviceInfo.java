/*
 * Static helpers that read facts about the device: root markers, IMEI, screen size, dp/px
 * conversion, Build fields, carrier name, and whether an SMS app, a camera or mounted external
 * storage is present. Every method reads system state afresh and keeps nothing between calls. Only
 * isRooted and getDeviceDescription are public.
 */
package com.ralbetec.ads.advertiser.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.ralbetec.ads.device.AdsUtil;

import java.io.File;
import java.util.List;

public final class DeviceInfo {
	
	public static boolean isRooted() {
        // get from build info
        String buildTags = android.os.Build.TAGS;
        // Either marker makes the method return true at once; false only means neither marker was
        // found, not that the device is unrooted.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        // check if /system/app/Superuser.apk is present
        try {
            // A SecurityException from the file check is swallowed, and the method then falls
            // through to false.
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) { 
        
        }
        return false;
    }
	
	private static String getImei(Context context) {
		// Checking the permission first means a missing grant surfaces as this
		// NullPointerException instead of reaching TelephonyManager.
		if(!AdsUtil.hasPermission(context, "READ_PHONE_STATE")){
			throw new NullPointerException("You must add permistion 'android.permission.READ_PHONE_STATE' before get phone imei");
		}
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// The result can be null, for example on devices without telephony.
		return telephonyManager.getDeviceId();
	}
	
	private static int getScreenWidth(Context context){
		// Pixel dimensions follow the current orientation, so width and height swap when the
		// device rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	private static int getScreenHeight(Context context){
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	private static float dpToPx(float dp, Context context){
	    // densityDpi/160 is the scale factor: 16dp on a 480 dpi screen is 16 * 3.0 = 48px.
	    float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
	    return px;
	}

	private static float pxToDp(float px, Context context){
	    // The inverse of dpToPx: 48px on a 480 dpi screen is 48 / 3.0 = 16dp.
	    float dp = px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
	    return dp;
	}
	
	private static String getModel(){
		return Build.MODEL;
	}
	
	private static String getDevice(){
		return Build.DEVICE;
	}
	
	private static String getManufacturer(){
		return Build.MANUFACTURER;
	}
	
	private static String getProduct(){
		return Build.PRODUCT;
	}
	
	private static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}
	
	private static String getPlatform(){
		return "android";
	}
	
	public static String getDeviceDescription(){
		// Joins three Build fields with spaces, for example manufacturer "Maker", model "M1" and
		// release "13" give "Maker M1 13".
		return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
	}
	
	private static String getNetworkOperator(Context context){
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperatorName();
	}
	
	/**
	 * Returns true if some activity can handle the SMS/MMS view intent.
	 */
	private static boolean hasSmsApp(Context context){
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");
		
		// MATCH_DEFAULT_ONLY keeps only activities that accept the DEFAULT category, that is, the
		// ones startActivity could actually launch.
		final List<ResolveInfo> listApps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(listApps.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Method that returns true if the device has a camera
	 */
	private static boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Method that returns true if the external storage is mounted.
	 */
	private static boolean isSdCardMounted(){
		// Only the read-write mounted state counts; a read-only mount returns false.
		return android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	private static Camera openCamera() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		// A non-null Camera holds the device exclusively until the caller releases it.
		return c; // returns null if camera is unavailable
	}
}
