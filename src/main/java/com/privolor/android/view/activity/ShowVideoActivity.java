/*
 * Plays a chat video with a standard MediaController. It uses the local file named by the
 * localpath extra when that file exists, and otherwise streams the remotepath extra parsed as a
 * URI.
 */
package com.privolor.android.view.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseActivity;

import java.io.File;

/**
 * 播放聊天中的视频: 本地文件存在时播放 localpath, 否则播放 remotepath
 */
public class ShowVideoActivity extends BaseActivity {

	private VideoView vv_video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_video);
		vv_video = (VideoView) findViewById(R.id.vv_video);
		String localpath = getIntent().getStringExtra("localpath");
		// A null or empty localpath, or a path whose file no longer exists, falls back to the
		// remote address.
		if (!TextUtils.isEmpty(localpath) && new File(localpath).exists()) {
			vv_video.setVideoPath(localpath);
		} else {
			vv_video.setVideoURI(Uri.parse(getIntent().getStringExtra("remotepath")));
		}
		vv_video.setMediaController(new MediaController(this));
		vv_video.start();
	}

	@Override
	protected boolean Condition() {
		return true;
	}

}
