package com.ralbetec.ads.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Turns the SDK's embedded images (PNG files written as Base64 text) into Bitmaps.
 */
public final class EncodedImages {

    public static Bitmap decodeImage(String encodedPng) {
        byte[] png = Base64.decode(encodedPng, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
