package com.jalmelin.sword.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalmelin.sword.http.NetworkConnector;
import com.jalmelin.sword.http.Response;
import com.jalmelin.sword.http.SessionException;
import com.jalmelin.sword.http.SessionRequestCallback;
import com.jalmelin.sword.http.request.BytesRequest;

import java.io.File;

/**
 * One image load for ImageCreator: the file cached on disk under the transformer's key, else a
 * download through NetworkConnector whose bytes FileSaver writes to that file. The bitmap goes
 * into the memory cache and to the DiskLoadCallback; the listener hears the end of every load.
 */
class DiskCache implements SessionRequestCallback {
	
	interface ImageLoadListener {
		void onLoadOver();
	}
	
	private MemoryCache cache;
	private Context context;
	private String url;
	private int maxWidth;
	private int maxHeight;
	private Bitmap.Config config;
	private UrlTransformer transformer = new DefaultUrlTransformer();
	private ImageLoadListener listener;
	private DiskLoadCallback callback;
	private BytesRequest request;
	private String key;
	private String path;
	private volatile boolean canceled = false;
	private boolean over = false;
	
	DiskCache(MemoryCache cache, Context context, String url, int maxWidth, int maxHeight, Bitmap.Config config) {
		this.cache = cache;
		this.context = context;
		this.url = url;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.config = config;
	}
	
	void setTransformer(UrlTransformer transformer) {
		this.transformer = transformer;
	}
	
	void getBitmap(ImageLoadListener listener, DiskLoadCallback callback) {
		this.listener = listener;
		this.callback = callback;
		key = transformer.transform(url);
		path = context.getCacheDir().getAbsolutePath() + File.separator + "sword" + File.separator + key;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(canceled)
					return;
				if(key.length() > 0 && new File(path).isFile()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					setSampleSize(options);
					Bitmap bmp = BitmapFactory.decodeFile(path, options);
					if(bmp != null) {
						success(bmp);
						return;
					}
				}
				request = new BytesRequest(url, DiskCache.this);
				NetworkConnector.instance(context).addRequet(request);
			}
		}).start();
	}
	
	void cancel() {
		canceled = true;
		if(request != null)
			request.setCanceled(true);
		over();
	}
	
	@Override
	public void onRequest(String url, long userInfo, Response response) {
		byte[] bytes = (byte[]) response.getData();
		if(canceled || bytes == null) {
			failure();
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		setSampleSize(options);
		Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if(bmp == null) {
			failure();
			return;
		}
		if(key.length() > 0)
			new Thread(new FileSaver(path, bytes)).start();
		success(bmp);
	}
	
	@Override
	public void onError(String url, long code, SessionException e) {
		failure();
	}
	
	/** Halves the size until it fits maxWidth x maxHeight (0 = no limit). */
	private void setSampleSize(BitmapFactory.Options options) {
		int sample = 1;
		while((maxWidth > 0 && options.outWidth / sample > maxWidth)
				|| (maxHeight > 0 && options.outHeight / sample > maxHeight)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
	}
	
	/**
	 * NetworkImageView matches http:// urls by their key and any other url by its last segment,
	 * so other urls are reported as the cache file path, whose last segment is the key.
	 */
	private String reportedUrl() {
		return url.startsWith("http://") ? url : path;
	}
	
	private void success(Bitmap bmp) {
		if(canceled)
			return;
		cache.putBitmap(key, bmp);
		if(callback != null)
			callback.onLoadSuccess(reportedUrl(), bmp);
		over();
	}
	
	private void failure() {
		if(canceled)
			return;
		if(callback != null)
			callback.onLoadFailure(reportedUrl());
		over();
	}
	
	private void over() {
		synchronized(this) {
			if(over)
				return;
			over = true;
		}
		if(listener != null)
			listener.onLoadOver();
	}
}
