/*
 * Keeps SDK settings in one private SharedPreferences file: a called flag, language, pid, default
 * domain and advertising id. Callers must call getInstance() and then init(context) before any
 * getter or setter, because prefs and editor stay null until init runs. One shared Editor is
 * reused by every setter, and each setter commits synchronously, so the value is on disk when the
 * call returns.
 */
package com.ralbetec.ads.advertiser.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton that keeps the SDK settings in SharedPreferences.
 */
public class AdsPrefs {

	/**
	 * Both are null until init; calling any getter or setter before that throws
	 * NullPointerException.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private static AdsPrefs instance;

	/**
	 * Keys used by the library
	 */
	private static final String PREF_NAME = "com.ralbetec.ads";
	private static final String IS_CALLED = "com.ralbetec.ads.iscalled";
	private static final String LANG = "com.ralbetec.ads.lang";
	private static final String PID = "com.ralbetec.ads.pid";
	private static final String DEFAULTDM = "com.ralbetec.gamesdk.defaultdm";
	private static final String ADVERTISING_ID = "com.ralbetec.ads.advertisingid";

	/***************************************************************************************************/

	/**
	 * Returns the shared instance.
	 */
	public static AdsPrefs getInstance() {
		// The outer test skips the lock once the instance exists; the inner test stops two threads
		// that both saw null from creating two instances.
		if (instance == null) {
			synchronized (AdsPrefs.class) {
				if (instance  == null) {
					instance = new AdsPrefs();
				}
			}
		}

		return instance;
	}

	/**
	 * Creates the preference store and its editor on the first call.
	 */
	public final AdsPrefs init(Context context) {
		// Only the first Context passed is used; later calls keep the same store, even if they
		// pass a different Context.
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}

		if (editor == null ) {
			editor = prefs.edit();
		}

		return this;
	}

	/**
	 * Check app is called
	 * @return the stored flag, false if unset
	 */
	public final synchronized boolean isCalled() {
		// Returns false when the flag has never been written.
		return prefs.getBoolean(IS_CALLED, false);
	}

	/**
	 * Stores whether the app has been called.
	 */
	public final synchronized void setCalled(boolean isCalled) {
		editor.putBoolean(IS_CALLED, isCalled);
		editor.commit();
	}

	/**
	 * Get the stored language, "en" by default.
	 * 
	 * @return String
	 */
	private String getLang() {
		// Returns "en" when no language has been stored.
		return prefs.getString(LANG, "en");
	}

	/**
	 * Stores the language.
	 */
	private void setLang(String lang) {
		editor.putString(LANG, lang).commit();
	}

	/**
	 * Get the stored pid.
	 * 
	 * @return String
	 */
	public final String getPid() {
		// Returns "" when no pid has been stored, so callers cannot tell an unset pid from an
		// empty one.
		return prefs.getString(PID, "");
	}

	/**
	 * Stores the pid.
	 */
	public final void setPid(String pid) {
		editor.putString(PID, pid).commit();
	}

	/**
	 * Get the advertising id that the host's Play services gave, "" until one is stored.
	 */
	public final String getAdvertisingId() {
		return prefs.getString(ADVERTISING_ID, "");
	}

	public final void setAdvertisingId(String advertisingId) {
		editor.putString(ADVERTISING_ID, advertisingId).commit();
	}

	public final void setDefaultDm(String host) {
		editor.putString(DEFAULTDM, host).commit();
	}
	
	public final String getDefaultDm(){
		// Returns this host until setDefaultDm stores another one.
		return prefs.getString(DEFAULTDM, "api.adnetwork.example");
	}
}
