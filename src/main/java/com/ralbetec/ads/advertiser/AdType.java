/*
 * Holds the string labels for the screen, banner and icon ad kinds.
 */
package com.ralbetec.ads.advertiser;

public final class AdType {
	public static final String SCREEN = "screen";
	public static final String BANNER = "banner";
	public static final String ICON = "icon";
}
