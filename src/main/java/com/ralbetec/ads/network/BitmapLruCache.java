/*
 * Volley image cache on an LruCache whose capacity and entry weights are both counted in
 * kilobytes.
 */
package com.ralbetec.ads.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for bitmaps, sized in kilobytes.
 */
public final class BitmapLruCache extends LruCache implements ImageLoader.ImageCache {

  public BitmapLruCache() {
    this(defaultCacheSize());
  }

  public BitmapLruCache(int sizeInKiloBytes) {
    super(sizeInKiloBytes);
  }

  private static int defaultCacheSize() {
    // E.g. a 256 MB heap gives 262144 KB, so the cache holds 32768 KB.
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    // Use 1/8th of the available memory for this memory cache.
    final int cacheSize = maxMemory / 8;
    return cacheSize;
  }

  @Override
  protected int sizeOf(Object key, Object value) {
    Bitmap bitmap = (Bitmap) value;
    // Integer division: a 1000-px ARGB_8888 row is 4000 bytes, and 500 rows make 1953 KB; bitmaps
    // under 1 KB weigh 0.
    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
  }

  private static int sizeOf(Bitmap bitmap) {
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
}
