/*
 * An ImageView that shows a bitmap fetched by URL through the ImageCreator obtained in init.
 * setImageUrl records the request, stamps the view's tag with the transformed URL and asks the
 * creator for the bitmap. A bitmap returned at once is shown directly; otherwise the load image is
 * shown, and the DiskLoadCallback later posts either the result or the error image, but only if
 * the tag still matches. Detaching or losing window focus cancels the pending load, and regaining
 * focus replays setImageUrl with the remembered size limits and decode config. An optional time
 * stamp kept in SharedPreferences can be appended to URLs so that they change once per expiry
 * period.
 */
package com.jalmelin.sword.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalmelin.sword.cache.DiskLoadCallback;
import com.jalmelin.sword.cache.ImageCreator;
import com.jalmelin.sword.http.NetworkConnector;

public class NetworkImageView extends ImageView {
    
    private ImageCreator creator;
    private String mUrl;
    /**
     * Drawable resource shown while a load is pending; when it is 0, the view keeps whatever it
     * already displays.
     */
    private int loadImageId;
    /**
     * Drawable resource shown for an empty URL or after a failed load.
     */
    private int errorImageId;
    /**
     * The size limits and decode config of the last load are kept so onWindowFocusChanged can
     * repeat that load exactly.
     */
    private int lastMaxWidth;
    private int lastMaxHeight;
    private Bitmap.Config lastDecodeConfig;
    /**
     * Set when a focus loss cancelled a load that was still pending; it tells the next focus
     * regain to restart that load.
     */
    private boolean loadCancelled;
    /**
     * True from a synchronous cache miss in setImageUrl until a posted success or failure runnable
     * runs.
     */
    private boolean loading;
    
    /**
     * Preferences key under which the expiry start time is stored in milliseconds; every view
     * reading the same preferences file shares it.
     */
    private final String IMAGE_OVERDUE = "image_overdue"; 
    private SharedPreferences sharedPreferences;
    
    public NetworkImageView(Context context) {
        super(context);
        init();
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    } 
    
    private void init() {
        creator = ImageCreator.instance(getContext());
        // The time stamp is kept in the private "wave_sword" preferences file, so it survives
        // process restarts.
        sharedPreferences = getContext().getSharedPreferences("wave_sword", Context.MODE_PRIVATE);
    }
    
    /**
     * Each shorter overload forwards to the five-argument form, supplying false for the overdue
     * flag, 0 for both size limits and ARGB_8888 where they are omitted.
     */
    public void setImageUrl(String url) {
        setImageUrl(false, url, 0, 0, Bitmap.Config.ARGB_8888);
    }
    
    public void setImageUrl(boolean useImageOverDue, String url) {
        setImageUrl(useImageOverDue, url, 0, 0, Bitmap.Config.ARGB_8888);
    }
    
    public void setImageUrl(String url, Bitmap.Config decodeConfig) {
        setImageUrl(false, url, 0, 0, decodeConfig);
    }
    
    public void setImageUrl(boolean useImageOverDue, String url, Bitmap.Config decodeConfig) {
        setImageUrl(useImageOverDue, url, 0, 0, decodeConfig);
    }
    
    public void setImageUrl(String url, int maxWidth, int maxHeight) {
        setImageUrl(false, url, maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
    }
    
    public void setImageUrl(String url, int maxWidth, int maxHeight, Bitmap.Config decodeConfig) {
        setImageUrl(false, url, maxWidth, maxHeight, decodeConfig);
    }
    
    public void setImageUrl(boolean useImageOverDue, String url, int maxWidth, int maxHeight) {
        setImageUrl(useImageOverDue, url, maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
    }
    
    public void setImageUrl(boolean useImageOverDue, String url, int maxWidth, int maxHeight, Bitmap.Config decodeConfig) {
        // An empty URL starts no load and clears mUrl and the tag, so any earlier load result is
        // ignored.
        if(TextUtils.isEmpty(url)) {
            setTag(null);
            mUrl = null;
            // Clearing loadCancelled stops a later focus regain from reloading a URL that has just
            // been removed.
            loadCancelled = false;
            if(errorImageId != 0)
                setImageResource(errorImageId);
        } else {
            if(useImageOverDue) {  // 激活图片失效机制
                long imageOverDue = sharedPreferences.getLong(IMAGE_OVERDUE, 0l);  // 读取失效时间
                // For example, with a stored stamp of 1000 and an expiry period of 500, a call at
                // 1400 keeps 1000, while a call at 1600 replaces it with 1600, so the URL changes
                // and the image is fetched as a new entry.
                if(imageOverDue == 0l) {  // 如果失效时间未曾设置过，则以系统时间为起始失效时间。
                    imageOverDue = System.currentTimeMillis();
                    saveImageOverDue(imageOverDue);
                } else if(System.currentTimeMillis()-imageOverDue>NetworkConnector.getImageOverDue()){  // 如果当前系统时间超过最大失效时间，则更新最大失效时间。
                    imageOverDue = System.currentTimeMillis();
                    saveImageOverDue(imageOverDue);
                }                
                // The timestamp is added with "&" if the URL already has a query, else with "?". For
                // example, "a?x=1" becomes "a?x=1&1700000000000".
                url = url + (url.contains("?") ? "&" : "?") + imageOverDue;
            }
            
            mUrl = url;
            lastMaxWidth = maxWidth;
            lastMaxHeight = maxHeight;
            lastDecodeConfig = decodeConfig;
            loadCancelled = false;
            // The tag is set before loadBitmap is called so that callbacks for this request can
            // match it; a later setImageUrl overwrites it, so callbacks for the older URL then
            // fail the comparison.
            setTag(creator.getTransformer().transform(url));
            Bitmap bitmap = creator.loadBitmap(url, maxWidth, maxHeight, decodeConfig, new DiskLoadCallback() {

                @Override
                public void onLoadSuccess(String url, final Bitmap data) {
                    // A callback affects the view only when its tag equals parseUrl of the loaded
                    // URL; post() then runs the update on the UI thread, whichever thread
                    // delivered the callback.
                    String tag = (String) getTag();
                    if(tag != null && tag.equals(parseUrl(url))) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                setImageBitmap(data);
                                invalidate();  // 强制执行 View的onDraw方法
                            }
                        });
                    }
                }

                @Override
                public void onLoadFailure(String url) {
                    String tag = (String) getTag();
                    if(tag != null && tag.equals(parseUrl(url))) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                setImageResource(errorImageId);
                            }
                        });
                    }
                }
            });
            
            // A non-null bitmap was available synchronously, so nothing is pending and loading
            // stays false.
            loading = bitmap == null;
            if(bitmap != null) {
                setImageBitmap(bitmap);
            } else {
                if(loadImageId != 0) {
                    setImageResource(loadImageId);
                }
            }
        }
    }
    
    /** 存储图片失效时间 */
    private void saveImageOverDue(long imageOverDue) {
        // commit() writes synchronously, so the new stamp is stored before the URL built from it
        // is loaded.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(IMAGE_OVERDUE, imageOverDue);
        editor.commit();
    }
    
    private String parseUrl(String url) {
        return url.startsWith("http://") ? creator.getTransformer().transform(url) 
                                                        : url.substring(url.lastIndexOf("/")+1);
    }
    
    public String getImageURL() {
        return mUrl;
    }
    
    public void setLoadImageId(int loadImageId) {
        this.loadImageId = loadImageId;
    }

    public void setErrorImageId(int errorImageId) {
        this.errorImageId = errorImageId;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // An OutOfMemoryError while drawing a large bitmap is caught, so that frame is skipped
        // instead of crashing the app.
        try {
            super.onDraw(canvas);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // mUrl is the URL after any stamp was appended, so the cancel uses the same key the load
        // was started with.
        if(!TextUtils.isEmpty(mUrl)) creator.cancelLoad(mUrl);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus also cancels the load. It is restarted when focus returns.
        if(!hasWindowFocus && !TextUtils.isEmpty(mUrl)) {
            creator.cancelLoad(mUrl);
            // loadCancelled copies loading, so a load that had already finished is not repeated
            // when focus returns.
            loadCancelled = loading;
        } else if(hasWindowFocus && loadCancelled && !TextUtils.isEmpty(mUrl)) {
            loadCancelled = false;
            // The overdue flag is false because mUrl already carries the stamp appended on the
            // first call; passing true would append a second stamp.
            setImageUrl(false, mUrl, lastMaxWidth, lastMaxHeight, lastDecodeConfig);
        }
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forces a redraw after pressed, focused or similar state changes, so the new drawable
        // state appears at once.
        invalidate();
    }
}
