/*
 * Defines fixed ad dimensions in density-independent units and converts each side to device pixels
 * through AdsUtil.dpToPx with the caller's Context. Two instances are equal when both width and
 * height match.
 */
package com.ralbetec.ads.advertiser;

import android.content.Context;

import com.ralbetec.ads.device.AdsUtil;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	private int width;
	private int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public final boolean equals(Object o) {
		return (this.width == ((AdSize)o).width && this.height == ((AdSize)o).height) ? true : false;
	}

	private int getWidth() {
		return width;
	}

	private int getHeight() {
		return height;
	}

	/**
	 * The int cast truncates toward zero, so a converted value of 100.7 pixels becomes 100.
	 */
	public int getWidthInPixel(Context context) {
		return (int)AdsUtil.dpToPx(width, context);
	}

	public int getHeightInPixel(Context context) {
		return (int)AdsUtil.dpToPx(height, context);
	}
}
