/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.bitmap.BitmapDisplayConfig: only passed to
 * BitmapLoadCallBack.onLoadCompleted here.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
