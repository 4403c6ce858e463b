/*
 * Stores strings in a private SharedPreferences file named prefName: a session id, plus any other
 * key through saveString and getString. Each write makes a new Editor and commits synchronously.
 * The constructor and every method are private, so no code outside this class can create or use
 * it.
 */
package com.ralbetec.ads.advertiser.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SessionPrefs {

	private static final String prefName = "pref";
	
	private static final String sessionIdKey = "sessionId";
	
	private SharedPreferences prefs;
	
	private SessionPrefs(Context context){
		prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
	
	private void saveString(String key, String value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	private String getString(String key, String defaultValue){
		return prefs.getString(key, defaultValue);
	}
	
	private void setSessionId(String sessionId){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(sessionIdKey, sessionId);
		editor.commit();
	}
	
	private String getSessionId(){
		// Returns "" when no session id has been saved.
		return prefs.getString(sessionIdKey, "");
	}
}
