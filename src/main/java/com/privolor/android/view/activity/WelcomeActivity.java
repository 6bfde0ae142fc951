/*
 * Splash screen that loads the saved user, starts app setup through JsonUtils.initApp, and then
 * routes on the messages its Handler receives. Message 1000 pads the splash to at least two
 * seconds, then opens SetUpActivity on first install or otherwise calls JsonUtils.startUp. Message
 * 100 installs the saved user into WaveApplication before opening HomeActivity, and message 10
 * opens HomeActivity directly.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.SpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.User;

public class WelcomeActivity extends BaseActivity {

	private SharedPreferences sp;

	private long start_time;// 开始时间

	private String current_version;// 当前版本

	//登录账户
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded first because setAppSign and handler case 100 dereference it, so spToUser must
		// return a non-null User.
		currentUser = SpUtils.spToUser(WaveApplication.getInstance());
		setAppSign();
		
		setContentView(R.layout.activity_welcome);
		sp = getSharedPreferences("is_first_install", MODE_PRIVATE);
		
		start_time = System.currentTimeMillis();
		// The same handler is later handed to startUp, so every routing message arrives in this
		// one switch.
		JsonUtils.initApp(mActivity,handler);
	}

	@Override
	protected boolean Condition() {
		
		return false;
	}
	
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			case 10:
				startActivity(new Intent(mActivity, HomeActivity.class));
				mActivity.finish();
				break;
			case 100:
				WaveApplication.setName(currentUser.uniqid);
				
				//存储用户
				WaveApplication.getInstance().setUser(currentUser);
				WaveApplication.getInstance().setCatchPath();
				
				Intent intent = new Intent(mActivity, HomeActivity.class);
				startActivity(intent);
				mActivity.finish();
				break;
				
			case 1000:
				// 如果距启动未满2秒, 那么等待至满2秒
				long end_time = System.currentTimeMillis();
				if (end_time - start_time < 2000) {//时间间隔未满两秒
					
					// Waits out the rest of the two seconds. For example, if 700 ms have passed
					// since onCreate, it sleeps 1300 ms; at 2000 ms or more it does not sleep.
					SystemClock.sleep(2000 - (end_time - start_time));
				}
				initVersion();
				break;

			}
		};
	};
	
	/**
	 * 没有uniqid时清除应用签名
	 */
	private void setAppSign() {
		
		if(TextUtils.isEmpty(currentUser.uniqid)){
			
			WaveApplication.setAppSign(null);
		}
	}

	private void initVersion() {
		// 判断是否第一次安装
		if (sp.getBoolean("first_install", true)) {
			Intent intent = new Intent(mActivity, SetUpActivity.class);
			startActivity(intent);
			mActivity.finish();
			// The flag is cleared only on this path, so SetUpActivity appears once for each fresh
			// "is_first_install" preferences file.
			sp.edit().putBoolean("first_install", false).commit();
		} else {// 不是第一次安装
			initData();
		}
	}


	private void initData() {
		//已有登录用户
		if(!TextUtils.isEmpty(currentUser.user_id)){
			JsonUtils.startUp(mActivity,currentUser.uniqid,handler);
		}else{
			JsonUtils.startUp(mActivity,null,handler);
		}
	}
}
