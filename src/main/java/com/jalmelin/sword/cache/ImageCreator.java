/*
 * Serves bitmaps by url from a memory cache, and on a miss starts a DiskCache load that gets a
 * listener and the caller's callback. The UrlTransformer turns each url into the key used both for
 * the MemoryCache and for the table of pending loads, which cancelLoad uses to stop a load. One
 * shared instance is created on first use. The task table is guarded by locking that instance, and
 * each load removes its own entry when its listener reports it is over.
 */
package com.jalmelin.sword.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.jalmelin.sword.utils.SwordLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片下载与缓存管理类
 * <br>1.请求从内存直接返回</br>
 *
 */
public class ImageCreator {
	
	private Context context;
    
	private MemoryCache cache;
    
	/**
	 * Pending loads keyed by transformed url. The override drops the oldest entry once more than
	 * WARN_COUNT (100) are held, and a newer request for the same key replaces the older entry.
	 */
	private LinkedHashMap<String, DiskCache> taskList;
	
	private UrlTransformer transformer = new DefaultUrlTransformer();
	
	private int WARN_COUNT = 100;
	
	private static ImageCreator creator = null;

	/**
	 *
	 * @param context 上下文
	 */
	public static ImageCreator instance(Context context){
        // Only the first call's context is kept; contexts passed in later calls are ignored.
        if(creator==null){
        	creator = new ImageCreator(context);
        }
        return creator;
	}
	
	private ImageCreator(Context context){
			this.context = context;
			this.cache = new MemoryCache();
			this.taskList = new LinkedHashMap<String, DiskCache>(10){
				private static final long serialVersionUID = -3910587047433943282L;
				@Override
				protected boolean removeEldestEntry(
						java.util.Map.Entry<String, DiskCache> eldest) {
					return size() > WARN_COUNT;
				}
			};
	}
    /**
     * 加载图片
     * @param requestUrl 图片url
     * @param diskCallback 图片加载回调
     */
    public Bitmap loadBitmap(String requestUrl, DiskLoadCallback diskCallback){
    	return this.loadBitmap(requestUrl, 0, 0, Bitmap.Config.ARGB_8888, diskCallback);
    }
    /**
     *
     * @param requestUrl 图片url
     * @param maxWidth 最大宽
     * @param maxHeight 最大高
     * @param diskCallback 图片加载回调
     */
    public Bitmap loadBitmap(String requestUrl, int maxWidth, int maxHeight, DiskLoadCallback diskCallback){
    	return this.loadBitmap(requestUrl, maxWidth, maxHeight, Bitmap.Config.ARGB_8888, diskCallback);
    }
    /**
     *
     * @param requestUrl 图片url
     * @param maxWidth 最大宽
     * @param maxHeight 最大高
     * @param config 图片色彩保留度 ARGB_8888, ARGB_4444, RGB_565,
     * @param diskCallback 图片加载回调
     */
    public Bitmap loadBitmap(String requestUrl, int maxWidth, int maxHeight, Bitmap.Config config, DiskLoadCallback diskCallback){
		// On a memory hit, onLoadSuccess is called right away and the bitmap is returned. On a
		// miss, null is returned and diskCallback is handed to the disk load.
		final String tag = transformer.transform(requestUrl);
    	Bitmap bmp = cache.getBitmap(tag);
        if (bmp!=null) {
        	if(diskCallback!=null)
        		diskCallback.onLoadSuccess(requestUrl, bmp);
		} else {
			final DiskCache load = new DiskCache(cache, context, requestUrl, maxWidth, maxHeight, config);
			load.setTransformer(transformer);
			// Uses the same lock on the shared instance as cancelLoad and onLoadOver.
			synchronized(creator){
				taskList.put(tag, load);
			}
			load.getBitmap(new DiskCache.ImageLoadListener(){

				@Override
				public void onLoadOver() {
					// Removes only this task's own entry, so a newer request for the same key stays.
					synchronized(creator){
						if(taskList.get(tag)==load)
							taskList.remove(tag);
					}
				}
				
			}, diskCallback);
        }
		return bmp;
    }
    /**
     *
     * @param url 要取消的图片url
     */
    public void cancelLoad(String url){
    	SwordLogger.printLog(Log.DEBUG, "Image end loading");
    	final String tag = transformer.transform(url);
    	// The entry is removed before the task is cancelled, so a late onLoadOver finds no
    	// matching entry and removes nothing.
    	synchronized(creator){
    		DiskCache task = taskList.get(tag);
    		taskList.remove(tag);
    		if(task!=null)
    			task.cancel();
    	}
    }
    /**
     *清理内存cache的bitmap
     */
    public void clear(){
    	// Recycles every cached bitmap, so bitmaps already returned to callers must no longer be
    	// drawn.
    	cache.recycle();
    }
    
    public UrlTransformer getTransformer() {
		return transformer;
	}

	/**
	 * Affects only calls made afterwards; keys already in the caches or the task table were made
	 * with the old transformer.
	 */
	public void setTransformer(UrlTransformer transformer) {
		this.transformer = transformer;
	}
}
