package com.ralbetec.ads.advertiser.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * This class provides a basic in-memory LRU cache for bitmap images with a
 * given limit.
 */
public final class BitmapLruCache extends LruCache implements ImageLoader.ImageCache {

    /**
     * Constructor for the BitmapLruCache.
     *
     * @param maxSize This parameter defines the maximum allowed size of the
     *            cache in kilobytes.
     */
    private BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * This constructor will calculate the maximum allowed size of the cache
     * based on the available RAM space.
     */
    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    private static int defaultCacheSize() {
        // Computed in KB to stay within int. For example, a 256 MB heap gives 262144 KB, and
        // 262144 / 8 = 32768 KB as the limit.
        int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int sizeOfCache = maxMemoryKb / 8;
        return sizeOfCache;
    }

    private static int bitmapSize(Bitmap bitmap) {
        // Size in KB, rounded down. A bitmap under 1 KB counts as 0. For example, a 100x100 bitmap
        // with 400 row bytes is 40000 / 1024 = 39.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return (Bitmap) get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        // Only Bitmaps are stored through putBitmap, so this cast holds.
        Bitmap bitmap = (Bitmap) value;
        return bitmapSize(bitmap);
    }
}
