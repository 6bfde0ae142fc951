/*
 * Reports a load result by url, with the bitmap on success.
 */
package com.jalmelin.sword.cache;

import android.graphics.Bitmap;

/**
 *
 * 网络请求返回回调
 *
 */
public interface DiskLoadCallback {

	public void onLoadFailure(String url);
    
	public void onLoadSuccess(String url, Bitmap bitmap);
}
