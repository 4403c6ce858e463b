package com.ralbetec.ads.advertiser;

import android.content.Context;

import com.ralbetec.ads.advertiser.util.DeviceUtil;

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

	private int getWidthPixels(Context context) {
		return (int)DeviceUtil.dpToPx(width, context);
	}

	private int getHeightPixels(Context context) {
		return (int)DeviceUtil.dpToPx(height, context);
	}
}
