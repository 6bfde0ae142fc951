/*
 * Shows one image full-screen in a zoomable PhotoView while a progress spinner is visible. The
 * image path comes from the "path" intent extra and is handed to the shared BitmapUtils from
 * WaveApplication. Its callback hides the spinner in both outcomes, then shows either the loaded
 * bitmap or the default drawable. dispatchTouchEvent records where a touch went down so that the
 * up position can be compared with it, and it always forwards the event afterwards.
 */
package com.privolor.android.view.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.privolor.android.app.R;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.photoview.PhotoView;

/**
 * 显示照片的界面
 */
public class ShowBigImage extends BaseActivity {

	private PhotoView image;
	private ProgressBar loadLocalPb;
	private BitmapUtils bitmapUtils;

	@Override
	protected boolean Condition() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_big_image);
		super.onCreate(savedInstanceState);

		image = (PhotoView) findViewById(R.id.image);
		loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);

		// 获取传递过来的图片路径
		String path = getIntent().getStringExtra("path");
		// One shared loader from the application is used rather than a per-screen instance, so its
		// cache and configuration are the same as elsewhere.
		bitmapUtils = WaveApplication.getBitmapUtils();		
		bitmapUtils.display(image, path, new BitmapLoadCallBack<View>() {

			// 获取图片成功
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				// 加载进度旋转控件隐藏
				loadLocalPb.setVisibility(View.GONE);

				// 展示加载到的图片
				image.setImageBitmap(bitmap);
			}

			// 获取图片失败
			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				// 加载进度旋转控件隐藏
				loadLocalPb.setVisibility(View.GONE);

				// 图片展示成默认图片
				image.setImageResource(R.drawable.default_image);
			}
		});
	}

	/**
	 * Set on ACTION_DOWN and read on the following ACTION_UP; the values persist between gestures.
	 */
	private float downy;
	private float downx;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {	
		//获取触摸动作，按下、抬起、移动等  
        switch (ev.getAction()) {  
            //获取按下时的坐标  
            case MotionEvent.ACTION_DOWN:  
                downx = ev.getX();  
                downy = ev.getY();  
                break;  
            //获取抬起时的坐标  
            case MotionEvent.ACTION_UP:  
                //判断按下和抬起时的坐标是否相近，相近则视为一次点击事件  
                if(Math.abs(ev.getX() - downx)<5 && Math.abs(ev.getY()-downy)< 5){  
                }  
                break;  
            default:  
                break;  
        }  
		// The event is passed on in every case, so PhotoView still receives all gestures for
		// zooming and panning.
		return super.dispatchTouchEvent(ev);
	}
}
