/*
 * Shows the screen a user sees while an account or device is blocked. onCreate reads the
 * "block_device", "blocklist_reason" and "remain_time" extras. A device block shows a static
 * layout and wipes the local session: preferences, the application's user and name, the database
 * and the chat login. An account ban shows the reason and a countdown that ticks every second on
 * the UI thread; when remain drops below zero it clears WaveApplication.ban_user and closes the
 * screen. Back is disabled, and the complain link opens ComplainActivity.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.SpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.db.WaveDBOpenHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户有违规时，则可以看到的界面
 */
public class BanActivity extends BaseActivity {


	private TextView tv_time;
	private TextView tv_reason;
	private TextView tv_complain;
	private String reason;
	/**
	 * Remaining ban time: seconds as read from the intent, milliseconds once initData converts it.
	 */
	private long remain;
	private Timer timer;
	private boolean is_block_device;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent, but onCreate has already read the extras, so the values shown are
		// not refreshed from it.
		setIntent(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//标志屏蔽设备：block_device blocklist_reason
		Intent intent = getIntent();
		is_block_device = intent.getBooleanExtra("block_device", false);
		reason = intent.getStringExtra("blocklist_reason");
		// Read as an int extra with a default of 0, so a missing value shows 00:00:00 and ends the
		// ban on the first tick.
		remain = intent.getIntExtra("remain_time",0);
		if(is_block_device){
			// 屏蔽设备
			setContentView(R.layout.activity_ban2);
			// This branch never calls initView or initData, so the text fields stay null and no
			// timer starts.
			SpUtils.clearSp(mActivity);
			WaveApplication.getInstance().clearUser();// 清除user
			WaveApplication.setName(null);
			WaveDBOpenHelper.closeDB();// 关闭当前数据库
			EMChatManager.getInstance().logout(null);// 退出环信
		}else{
			setContentView(R.layout.activity_ban);
			initView();
			initData();
			initListener();
		}
	}
	private void initView() {
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_complain = (TextView) findViewById(R.id.tv_complain);
	}

	private void initData() {
		tv_reason.setText(reason);
		remain = remain*1000;
		tv_time.setText(getDate(remain));
		timer = new Timer();
		// Starts immediately and repeats every 1000 ms; the body runs on the UI thread, so remain
		// and the TextViews are updated there.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						remain = remain - 1000;
						// Example: remain_time 2 gives 2000 ms. Successive ticks yield 1000, 0 and
						// then -1000, which ends the ban.
						if(remain < 0){
							// 解除封禁
							timer.cancel();
							WaveApplication.ban_user = false;
							// 销毁
							mActivity.finish();
						}
						tv_time.setText(getDate(remain));
					}
				});

			}
		}, 0, 1000);
	}

	private void initListener() {
		tv_complain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, ComplainActivity.class));
			}
		});
	}
	/**
	 * The empty body swallows the back key, so it cannot dismiss the ban screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		// The timer is null when the device-block branch ran, because only initData creates it.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Formats milliseconds as zero-padded HH:mm:ss by splitting off whole hours, then minutes,
	 * then seconds. Example: 3,725,000 ms gives 1 h, 2 min and 5 s, so "01:02:05". Hours are not
	 * capped, so 100 hours gives "100:00:00".
	 */
	private String getDate(long time) {
		long hour = (time / (1000 * 60 * 60));
		long minute = ((time - hour * 60 * 60 * 1000) / (1000 * 60));
		long second = ((time - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000);
		if (second >= 60) {
			second = second % 60;
			minute += second / 60;
		}
		if (minute >= 60) {
			minute = minute % 60;
			hour += minute / 60;
		}
		String sh;
		String sm;
		String ss;
		if (hour < 10) {
			sh = "0" + String.valueOf(hour);
		} else {
			sh = String.valueOf(hour);
		}
		if (minute < 10) {
			sm = "0" + String.valueOf(minute);
		} else {
			sm = String.valueOf(minute);
		}
		if (second < 10) {
			ss = "0" + String.valueOf(second);
		} else {
			ss = String.valueOf(second);
		}
		return sh + ":" + sm + ":" + ss;
	}

	@Override
	protected boolean Condition() {
		return false;
	}
}
