/*
 * Wraps android.util.Log so that every level passes through one static on/off switch and one guard
 * against empty messages. The plain methods log under the fixed SDK tag. The ...For variants log
 * under the simple class name of the given Context instead. Only debug, info and warn are public;
 * the other levels are private.
 */
package com.ralbetec.ads.advertiser.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class AdsLog {
	private static final String TAG = "ADS_SDK";

	/**
	 * Read on every call; no method here assigns it, so it stays true and every call logs.
	 */
	private static boolean enabled = true;

	public static void debug(String msg) {
		if (enabled) {
			// TextUtils.isEmpty treats both null and "" as empty, so Log always receives a
			// non-empty placeholder instead.
			Log.d(TAG, TextUtils.isEmpty(msg) ? "Message for log is NULL" : msg);
		}
	}
	
	private static void debugFor(Context context, String msg) {
		if (enabled) {
			// The tag is the runtime class of the Context, so an Activity subclass named
			// MainActivity logs under "MainActivity". A null context throws here before anything
			// is logged.
			Log.d(context.getClass().getSimpleName(), TextUtils.isEmpty(msg) ? "Message for log is NULL" : msg);
		}
	}

	private static void error(String msg) {
		if (enabled) {
			Log.e(TAG, TextUtils.isEmpty(msg) ? "Message for log is NULL" : msg);
		}
	}
	
	private static void errorFor(Context context, String msg) {
		if (enabled) {
			Log.e(context.getClass().getSimpleName(), TextUtils.isEmpty(msg) ? "Message for log is NULL" : msg);
		}
	}

	public static void info(String msg) {
		if (enabled) {
			Log.i(TAG, TextUtils.isEmpty(msg) ? "Message for log is NULL" : msg);
		}
	}
	
	private static void infoFor(Context context, String msg) {
		if (enabled) {
			Log.i(context.getClass().getSimpleName(), TextUtils.isEmpty(msg) ? "Message for log is NULL" : msg);
		}
	}

	private static void wtf(String msg) {
		if (enabled) {
			Log.wtf(TAG, TextUtils.isEmpty(msg) ? "Message for log is NULL" : msg);
		}
	}
	
	private static void wtfFor(Context context, String msg) {
		if (enabled) {
			Log.wtf(context.getClass().getSimpleName(), TextUtils.isEmpty(msg) ? "Message for log is NULL" : msg);
		}
	}

	private static void verbose(String msg) {
		if (enabled) {
			Log.v(TAG, TextUtils.isEmpty(msg) ? "Message for log is NULL" : msg);
		}
	}
	
	private static void verboseFor(Context context, String msg) {
		if (enabled) {
			Log.v(context.getClass().getSimpleName(), TextUtils.isEmpty(msg) ? "Message for log is NULL" : msg);
		}
	}

	public static void warn(String msg) {
		if (enabled) {
			Log.w(TAG, TextUtils.isEmpty(msg) ? "Message for log is NULL" : msg);
		}
	}
	
	private static void warnFor(Context context, String msg) {
		if (enabled) {
			Log.w(context.getClass().getSimpleName(), TextUtils.isEmpty(msg) ? "Message for log is NULL" : msg);
		}
	}
}
