/*
 * Gathers device and process facts. Methods without a Context use WaveApplication's application
 * context, so they can be called from anywhere once it exists. getMacAddress returns null and
 * getVersionName returns an empty string when their lookups fail.
 */
package com.privolor.android.controller.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.privolor.android.model.application.WaveApplication;

import java.util.List;

public class SystemUtils {

	/**
	 * 进程号对应的进程名, 找不到时为null
	 */
	public static String getAppName(int pid) {
		ActivityManager am = (ActivityManager) WaveApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		// The process list may be null; then, as when no pid matches, the result is null.
		if (infos != null) {
			for (ActivityManager.RunningAppProcessInfo info : infos) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * WIFI网卡地址, 取不到时为null
	 */
	public static String getMacAddress() {
		try {
			WifiManager wm = (WifiManager) WaveApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 应用进程不在前台时为true
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		if (infos != null) {
			for (ActivityManager.RunningAppProcessInfo info : infos) {
				// Matches the process whose name equals the package name, which is the main
				// process. If it is missing, the app is reported as foreground (false).
				if (info.processName.equals(context.getPackageName())) {
					return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public static String getVersionName() {
		try {
			Context context = WaveApplication.getApplication();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
