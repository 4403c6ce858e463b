/*
 * Holds one constant, the name string used for the tracker.
 */
package com.ralbetec.ads.advertiser.network;

public final class TrackConstants {
	public static final String TRACKER_NAME = "ctrack";
}
