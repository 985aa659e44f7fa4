package com.zenrolia.mediktor.mediktorui.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Images kept by url, up to a size in kilobytes; the least recently used go first.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxSizeInKb) {
        super(maxSizeInKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return Math.max(1, value.getByteCount() / 1024);
    }
}
