package com.privolor.android.view.qupai;

/**
 * Settings of the video recorder (VideoSessionCreateInfo in WaveApplication).
 */
public class Contant {

	/**
	 * 最长录制时间(秒)
	 */
	public static final int DEFAULT_DURATION_LIMIT = 8;

	/**
	 * 视频码率
	 */
	public static final int DEFAULT_BITRATE = 2000 * 1000;

	/**
	 * 最短录制时间(秒)
	 */
	public static final int DEFAULT_DURATION_MIN = 2;

	/**
	 * 水印图片
	 */
	public static final String WATER_MARK_PATH = "assets://watermark.png";
}
