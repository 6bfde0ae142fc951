package com.privolor.android.view.qupai;

import android.content.Intent;

/**
 * Reads the result Intent of the recorder page: extra "path" is the video file, extra
 * "thumbnail" the thumbnail files.
 */
public class RecordResult {

	private static final String RESULT_KEY_PATH = "path";
	private static final String RESULT_KEY_THUMBNAIL = "thumbnail";

	private Intent data;

	public RecordResult(Intent data) {
		this.data = data;
	}

	/**
	 * 视频文件路径
	 */
	public String getPath() {
		return data.getStringExtra(RESULT_KEY_PATH);
	}

	/**
	 * 缩略图路径
	 */
	public String[] getThumbnail() {
		return data.getStringArrayExtra(RESULT_KEY_THUMBNAIL);
	}
}
