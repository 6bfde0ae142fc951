/*
 * Two-level bitmap cache: an LruCache limited to a quarter of the process's maximum heap, measured
 * in bitmap bytes, plus a soft-reference map of up to 30 entries. The soft map receives each
 * bitmap the LRU drops or replaces. A lookup tries the LRU first, then the soft map, and moves a
 * surviving soft entry back into the LRU while counting hits and misses. recycle frees the bitmaps
 * in both levels.
 */
package com.jalmelin.sword.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class MemoryCache{
	/**
	 * 软引用图片
	 */
	private LinkedHashMap<String, SoftReference<Bitmap>> softCache; 
	/**
	 * Lru缓存,载入强引用
	 */
	private LruCache<String, Bitmap> hardCache;
	
	private final int INIT_CAPACITY = 15;
	private final int MAX_CAPACITY = 30;
	private int hitCount = 0;
	private int missCount = 0;

	MemoryCache() {
		//Gets an approximation of the maximum amount of memory this process will use before it will throw
		long hardMemCacheSize = Runtime.getRuntime().maxMemory() ;
		
		// For example, a 64 MB maximum heap gives a 16 MB limit, counted in bytes because sizeOf
		// returns bytes.
		int size = (int) (hardMemCacheSize / 4.0F);
		hardCache = new LruCache<String, Bitmap>(size){
			//在每次存入缓存的时候调用
			@Override
            protected int sizeOf(String key, Bitmap value) {
            	// Bytes per row times rows; a 100x100 ARGB_8888 bitmap counts 400 * 100 = 40000.
            	return value!=null?value.getRowBytes()*value.getHeight():0;
            }
            
            //当item被回收或删掉时调用。该方法当value被回收释放存储空间时被remove调用
			@Override
            protected void entryRemoved(boolean evicted,
                    String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // LruCache calls this on eviction, on explicit remove and on replacement by put
                // alike. softCache is assigned in the constructor before any entry exists, so it
                // is set by the time this runs.
                if (null != oldValue) {
                	//可能被回收的bitmap放入软引用容器中
                    SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(oldValue);
                    synchronized (softCache) {
                        softCache.put(key, softRef);
                    }
                }
            }
        };
        
        softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(INIT_CAPACITY){
			private static final long serialVersionUID = 4552095609510330208L;
			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, SoftReference<Bitmap>> eldest) {
				// Entries stay in insertion order, so the 31st put drops the earliest inserted
				// entry.
				return size() > MAX_CAPACITY;
			}
        };
	}
	
	/**
	 * 保存缓存
	 * @param tag 缓存key
	 * @param value 内存缓存
	 */
	public void putBitmap(String tag, Bitmap value){
		if(value!=null){
			synchronized (this.hardCache) {
				hardCache.put(tag, value);
			}
		}
	}
	
	/**
	 * 取得内存缓存
	 * @param tag 缓存key
	 * @return Bitmap
	 */
	public Bitmap getBitmap(String tag){
		Bitmap bmp = null;
		//可能存在硬缓存中
		synchronized (this.hardCache) {
			bmp = hardCache.get(tag);
			if (null != bmp) {
				// remove fires entryRemoved, so a hard hit also leaves a copy of the bitmap in the
				// soft map.
				hardCache.remove(tag); // 此条目移到尾部（新）（为了Lru的淘汰策略）
				hardCache.put(tag, bmp);
				hitCount ++;
				return bmp;
			}
		}
		//硬缓存中没有就在软缓存中查询
		synchronized (softCache) {
			SoftReference<Bitmap> bitmapReference = softCache.get(tag);
			// A key whose soft referent was cleared stays in the map and counts as a miss on every
			// lookup. A key absent from both levels counts nothing.
			if(softCache.containsKey(tag)){
				bmp = bitmapReference.get();
				if(bmp!=null){
					softCache.remove(tag);
					hitCount ++;
				}else
					missCount++;
			}
		}
		if (bmp != null) {
			// Called after the soft-cache lock is released, since eviction takes that lock.
			hardCache.put(tag, bmp);
		}
		return bmp;
	}
	
	public void recycle(){
		synchronized (this) {
            Map<String, Bitmap> snapshot = hardCache.snapshot();
            Set<String> set1 = snapshot.keySet();
            Iterator<String> iterator = set1.iterator();
            while (iterator.hasNext()) {
                Bitmap bmp = hardCache.get((String) iterator.next());
                if (bmp != null)
                    bmp.recycle();
            }
            // This clears only the snapshot copy; the cache itself is emptied by evictAll.
            set1.clear();
            // evictAll fires entryRemoved for each entry, moving the now recycled bitmaps into the
            // soft map, which the clear below empties.
            hardCache.evictAll();

            iterator = softCache.keySet().iterator();
            while (iterator.hasNext()) {
                // Entries whose referent was already cleared yield null and are skipped.
                Bitmap bmp = ((SoftReference<Bitmap>) softCache.get((String)iterator.next())).get();
                if (bmp != null)
                    bmp.recycle();
            }
            softCache.clear();
        }
	}
	
	/**
	 * Hits include both hard-cache hits and soft-map recoveries.
	 */
	public int getHitCount() {
		return hitCount;
	}

	public int getMissCount() {
		return missCount;
	}
}
