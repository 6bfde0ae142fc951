/*
 * UI helpers that may be called from any thread. runInMainThread funnels work to the main looper,
 * and the toasts use the application context from WaveApplication, so no Activity is needed.
 */
package com.privolor.android.controller.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.privolor.android.model.application.WaveApplication;

import java.util.UUID;

public class UIUtils {

	/**
	 * Shared by showOnceToast and only touched on the main thread through runInMainThread.
	 */
	private static Toast toast;

	/**
	 * dip转px
	 */
	public static int dip2px(int dip) {
		float density = WaveApplication.getApplication().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest value before truncation: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 在主线程执行, 已在主线程时直接执行
	 */
	public static void runInMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			// Off the main thread the runnable is posted, so it runs later and the caller
			// continues before it.
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * 任意线程可调用的Toast
	 */
	public static void showToastSafe(final String text) {
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(WaveApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 只用一个Toast, 连续调用时替换文字而不排队
	 */
	public static void showOnceToast(final String text) {
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(WaveApplication.getApplication(), text, Toast.LENGTH_SHORT);
				} else {
					toast.setText(text);
				}
				toast.show();
			}
		});
	}

	/**
	 * 设置文字并把[start,end)部分设为color颜色
	 */
	public static void setTextPartColor(TextView tv, String text, String color, int start, int end) {
		SpannableString span = new SpannableString(text);
		// Color.parseColor throws IllegalArgumentException for an unknown color string, and start
		// and end must lie within text.
		span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(span);
	}

	/**
	 * 新的上传文件名
	 */
	public static String getkey() {
		// Current milliseconds followed by the first 8 hex characters of a random UUID with its
		// dashes removed.
		return System.currentTimeMillis() + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
	}

	/**
	 * 视频的一帧作为封面, 失败时为null
	 */
	public static Bitmap getOneBitmapsFromVideo(String videoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			return retriever.getFrameAtTime();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
