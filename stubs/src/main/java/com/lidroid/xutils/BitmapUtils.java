/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.BitmapUtils (the library is not served here).
 * display() loads the image named by uri (an http(s) URL or a local file path, "file://" allowed)
 * on a background thread with BitmapFactory, scaled down to about the view's (else the screen's)
 * size unless showOriginal, and hands it over on the main thread: without a callback it is set
 * with ImageView.setImageBitmap, with one the callback gets onLoadCompleted / onLoadFailed.
 * Lookup order: memory cache, then the disk cache directory (3-argument constructor), then the
 * source. Both caches are shared by all instances. A later display() on the same view wins; an
 * older load for that view is dropped.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private static LruCache<String, Bitmap> memoryCache;

    /** The newest load asked for each view (touched on the main thread only). */
    private static final Map<View, Object> pending = new WeakHashMap<View, Object>();

    private final Context context;
    private final String diskCachePath;
    private boolean showOriginal;

    public BitmapUtils(Context context) {
        this(context, null, (int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCachePath = diskCachePath;
        synchronized (BitmapUtils.class) {
            if (memoryCache == null) {
                memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return value.getByteCount();
                    }
                };
            }
        }
    }

    public BitmapUtils configDefaultShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        final Object token = new Object();
        pending.put(container, token);
        if (TextUtils.isEmpty(uri)) {
            deliver(container, uri, null, null, callBack);
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            deliver(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int maxW = container.getWidth() > 0 ? container.getWidth() : dm.widthPixels;
        final int maxH = container.getHeight() > 0 ? container.getHeight() : dm.heightPixels;
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                Bitmap bitmap = null;
                try {
                    File file = localFile(uri);
                    if (file == null) {
                        file = diskFile(uri);
                        if (file.exists()) {
                            from = BitmapLoadFrom.DISK_CACHE;
                        } else {
                            download(uri, file);
                        }
                    }
                    bitmap = decode(file.getPath(), maxW, maxH);
                } catch (Exception e) {
                    bitmap = null;
                }
                if (bitmap != null) {
                    memoryCache.put(uri, bitmap);
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom resultFrom = from;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending.get(container) == token) {
                            deliver(container, uri, result, resultFrom, callBack);
                        }
                    }
                });
            }
        });
    }

    private static <T extends View> void deliver(T container, String uri, Bitmap bitmap, BitmapLoadFrom from,
                                                 BitmapLoadCallBack<T> callBack) {
        pending.remove(container);
        if (callBack == null) {
            if (bitmap != null && container instanceof ImageView) {
                ((ImageView) container).setImageBitmap(bitmap);
            }
        } else if (bitmap != null) {
            callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), from);
        } else {
            callBack.onLoadFailed(container, uri, null);
        }
    }

    /** The file behind a local uri, or null for an http(s) uri. */
    private static File localFile(String uri) {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return null;
        }
        return new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
    }

    private File diskFile(String uri) throws Exception {
        File dir = diskCachePath != null ? new File(diskCachePath) : new File(context.getCacheDir(), "xBitmapCache");
        dir.mkdirs();
        byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
        return new File(dir, String.format("%032x", new BigInteger(1, md5)));
    }

    /**
     * Downloads to a temporary file of this thread first, so a failed download leaves no cache
     * entry and two loads of one uri do not write into the same file.
     */
    private static void download(String uri, File file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        try {
            if (conn.getResponseCode() >= 300) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (!tmp.renameTo(file)) {
            throw new Exception("cannot store " + file);
        }
    }

    private Bitmap decode(String path, int maxW, int maxH) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (!showOriginal) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(path, opts);
    }
}
