/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.bitmap.callback.BitmapLoadFrom: where the stand-in
 * BitmapUtils found a bitmap (URI = freshly loaded from its source).
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
