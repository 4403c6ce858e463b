/*
 * Holds fixed strings for the SDK: one preferences key and tracker URLs whose %1$s slot is filled
 * by the first argument to String.format.
 */
package com.ralbetec.ads.advertiser.util;

public final class AdsConstants {
		
	public static final String deviceIdKey = "d_i_n";
	
	// Tracker URL constants
	public static final String checkinUrlTemplate = "https://track.%1$s/checkin.php";
	public static final String helloUrl = "http://hello.adnetwork.example";
	public static final String feedbackUrlTemplate = "https://track.%1$s/feedback.php";
}
