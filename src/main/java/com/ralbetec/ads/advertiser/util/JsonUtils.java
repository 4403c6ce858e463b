/*
 * Wraps org.json so that each accessor makes one JSONObject or JSONArray call, logs any
 * JSONException through AdsLog.warn, and returns a fallback instead of throwing. The fallbacks
 * differ: getString and most typed readers return a caller-supplied default, getBoolean and getInt
 * return fixed false and 0, and the parse and nested readers return null, which callers must check
 * for. Only JSONException is caught, so a null object or array still throws NullPointerException.
 */
package com.ralbetec.ads.advertiser.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
	
	/**
	 * Returns null for malformed text, after logging the parser's message.
	 */
	private static JSONObject parseObject(String string){
		JSONObject object = null;
		try {
			object = new JSONObject(string);
        } catch (JSONException e) {
        	AdsLog.warn(e.getMessage());
        }
		return object;
	}
	
	private static JSONArray parseArray(String string){
		JSONArray array = null;
		try {
			array = new JSONArray(string);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return array;
	}
	
	/**
	 * Reads a string value, or returns defaultValue on error.
	 */
	public static String getString(JSONObject object, String key, String defaultValue){
		try {
			// org.json coerces non-string values, so {"n":5} gives "5". A missing key falls
			// through to defaultValue.
			return object.getString(key);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return defaultValue;
	}
	
	private static String getStringAt(JSONArray array,int index, String defaultValue){
		try {
			// An index outside the array raises JSONException, so the call returns defaultValue.
			return array.getString(index);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return defaultValue;
	}
	
	/**
	 * Reads a boolean value, or returns false on error.
	 */
	public static boolean getBoolean(JSONObject object, String key){
		try {
			// Accepts JSON booleans and the strings "true" or "false" in any case; anything else
			// gives false.
			return object.getBoolean(key);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return false;
	}
	
	private static boolean getBooleanAt(JSONArray array, int index, boolean defaultValue){
		try {
			return array.getBoolean(index);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return defaultValue;
	}

	/**
	 * Reads an integer value, or returns 0 on error.
	 */
	public static int getInt(JSONObject object, String key){
		try {
			// Coerces numbers and numeric strings by truncating, so 3.9 and "3.9" both give 3.
			// Because failure also returns 0, a stored 0 and a missing key look the same to
			// callers.
			return object.getInt(key);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return 0;
	}
	
	private static int getIntAt(JSONArray array,int index, int defaultValue){
		try {
			return array.getInt(index);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return defaultValue;
	}
	
	/**
	 * Reads a long value, or returns defaultValue on error.
	 */
	private static long getLong(JSONObject object, String key, long defaultValue){
		try {
			// Numeric strings are coerced the same way as in getInt; a missing or non-numeric
			// value returns defaultValue.
			return object.getLong(key);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return defaultValue;
	}
	
	private static long getLongAt(JSONArray array, int index, long defaultValue){
		try {
			return array.getLong(index);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return defaultValue;
	}
	
	/**
	 * Reads a double value, or returns defaultValue on error.
	 */
	private static double getDouble(JSONObject object, String key, double defaultValue){
		try {
			return object.getDouble(key);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return defaultValue;
	}
	
	private static double getDoubleAt(JSONArray array, int index, double defaultValue){
		try {
			return array.getDouble(index);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return defaultValue;
	}
	
	/**
	 * Reads a nested JSON object, or returns null on error.
	 */
	private static JSONObject getJsonObject(JSONObject object, String key){
		try {
			// A value that is present but not an object also fails, so the method returns null.
			return object.getJSONObject(key);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return null;
	}

	/**
	 * Reads the JSON object at index, or returns null on error.
	 */
	public static JSONObject getJsonObjectAt(JSONArray array, int index){
		try {
			// An index out of range or a non-object element returns null rather than throwing.
			return array.getJSONObject(index);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return null;
	}
	
	public static JSONArray getJsonArray(JSONObject object, String key){
		try {
			// Returns null when the key is missing or the value is not an array, so callers must
			// null-check before iterating.
			return object.getJSONArray(key);
		} catch (JSONException e) {
			AdsLog.warn(e.getMessage());
		}
		return null;
	}
}
