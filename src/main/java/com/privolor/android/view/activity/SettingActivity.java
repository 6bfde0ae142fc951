/*
 * Hosts the settings screen: onCreate first starts an asynchronous fetch of the pull-user setting,
 * then binds the views and attaches click listeners that open the account, password, profile,
 * about and invite-setting screens, clear cached folders, or log out. The label under the invite
 * row follows a "pulluserset" preference holding "0" or "1". initView reads it, the network
 * callback stores a fresh value and forwards it through the handler, and onActivityResult reads it
 * again when the invite screen returns. Cache clearing deletes folders on a worker thread and uses
 * the same handler to hide the loading view on the main thread.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.FileUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.SpUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.LoadingView;
import com.privolor.android.model.view.TitleView;

import java.io.File;

public class SettingActivity extends BaseActivity {
	private TitleView tv_titleview;
	private TextView tv_motify_pwd;
	private TextView tv_exit;
	private TextView tv_bound_account_num;
	private TextView tv_group_invite;
	private TextView tv_about_wave;
	private TextView tv_clear_cache;
	private TextView tv_edit_user;

	private LoadingView pb_clear_cache;
	private TextView tv_pull_user;
	/**
	 * Request code for the invite-setting screen; the fetch callback also reuses it as the Message
	 * what value, which handleMessage never checks.
	 */
	private final int EDIT_PULL_USER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		// The request is started before initView binds the views; its result reaches the label
		// only through a handler message.
		getEditPullUserInfo();
		initView();
		initListener();
	}
	
	

	private void initListener() {
		tv_titleview.setTitle("设置");
		tv_titleview.setLeftOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mActivity.finish();
			}
		});
		// 绑定账号和手机号
		tv_bound_account_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, BoundMobile_1_Activity.class));
			}
		});
		// 修改密码
		tv_motify_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, MotifyPwdActivity.class));
			}
		});
		// 清除缓存
		tv_clear_cache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清理指定文件夹
				pb_clear_cache.setVisibility(View.VISIBLE);
				// File deletion runs on a new thread, so the click returns at once while the
				// loading view stays visible.
				new Thread() {
					@Override
					public void run() {
						// Shared folders are resolved under getCachePath(); the per-user folders
						// below, named from user.user_id plus a subfolder, are resolved under
						// getEtPath().
						clearCachePath("avatar", false);
						clearCachePath("picture", false);
						clearCachePath("voice", false);

						clearCachePath(user.user_id + File.separator + "chat",
								true);
						clearCachePath(user.user_id + File.separator + "file",
								true);
						clearCachePath(user.user_id + File.separator + "image",
								true);
						clearCachePath(user.user_id + File.separator + "video",
								true);
						clearCachePath(user.user_id + File.separator + "voice",
								true);

						// handler was created on the main thread along with the activity, so this
						// Runnable runs there and may touch views. The 2000 ms delay keeps the
						// loading view up for two seconds after deletion ends, even when there was
						// nothing to delete.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								pb_clear_cache.setVisibility(View.GONE);
								UIUtils.showToastSafe("清理成功");
							}
						}, 2000);
					}
				}.start();
			}
		});

		// 群邀请圈设置
		tv_group_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Started for a result so that onActivityResult refreshes the pull-user label when
				// the invite screen closes.
				startActivityForResult(new Intent(mActivity, EditPullUserActivity.class), EDIT_PULL_USER);
			}
		});
		// 关于波
		tv_about_wave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mActivity, AboutWaveActivity.class));
			}
		});
		// 退出当前帐号
		tv_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Logout is requested first; the two WaveApplication calls follow, and initView
				// registered this screen through pushActivity beforehand.
				WaveHttpUtils.loginOut(mActivity);

				WaveApplication.finishActivities();
				WaveApplication.clearActivity();
			}
		});
		
		// 编辑用户资料
		tv_edit_user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(mActivity, EditUserInfoActivity.class));
			}
		});
	}

	/**
	 * The path is built by plain string concatenation, so both roots must already end with a
	 * separator. For example, ("avatar", false) deletes getCachePath() + "avatar", while isEt true
	 * switches the root to getEtPath().
	 */
	private void clearCachePath(String dirName, boolean isEt) {

		if (isEt) {

			FileUtils.deleteAll(new File(WaveApplication.getEtPath() + dirName));
		} else {
			FileUtils.deleteAll(new File(WaveApplication.getCachePath()
					+ dirName));
		}
	}

	@Override
	protected boolean Condition() {
		return true;
	}

	private void initView() {
		WaveApplication.pushActivity(this);
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		tv_edit_user = (TextView) findViewById(R.id.tv_edit_user);
		tv_clear_cache = (TextView) findViewById(R.id.tv_clear_cache);
		tv_bound_account_num = (TextView) findViewById(R.id.tv_bound_account_num);
		tv_motify_pwd = (TextView) findViewById(R.id.tv_motify_pwd);
		tv_group_invite = (TextView) findViewById(R.id.tv_group_invite);
		tv_about_wave = (TextView) findViewById(R.id.tv_about_wave);
		pb_clear_cache = (LoadingView) findViewById(R.id.pb_clear_cache);
		pb_clear_cache.setText("清理中...");
		
		// 群邀请设置
		tv_pull_user = (TextView) findViewById(R.id.tv_pull_user);
		// Defaults to "1" when nothing is stored, so the label reads as enabled until a value is
		// fetched or saved. Any stored value other than "0" or "1" leaves the layout's text
		// unchanged.
		String pulluserset = (String) SpUtils.getParam(this, "pulluserset", "1");
		if ("0".equals(pulluserset)) {
			
			tv_pull_user.setText("已关闭");
		} else if ("1".equals(pulluserset)){
			
			tv_pull_user.setText("已开启");
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reads the preference again on every result, whatever the requestCode or resultCode, so
		// the label shows the value stored at the moment the child screen returns.
		String pulluserset = (String) SpUtils.getParam(this, "pulluserset", "1");
		if ("0".equals(pulluserset)) {
			
			tv_pull_user.setText("已关闭");
		} else if ("1".equals(pulluserset)){
			
			tv_pull_user.setText("已开启");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Built with the no-argument constructor during activity construction, so it is bound to the
	 * main thread's looper. Both the fetch callback's messages and the cache-clearing Runnable
	 * rely on this to update views safely from other threads.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			
			// msg.obj carries the is_set string from the server response.
			String is_set = (String) msg.obj;
			if ("0".equals(is_set)) {
				
				tv_pull_user.setText("已关闭");
			} else if ("1".equals(is_set)){
				
				tv_pull_user.setText("已开启");
			}
		};
	};
	
	/**
	 * 获取提拉人设置
	 */
	private void getEditPullUserInfo() {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.GET, "pullusersetinfo",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams params) {
						// Identifies the caller with the uniqid header, taken from
						// WaveApplication.getName().
						params.setHeader("uniqid", WaveApplication.getName());

					}

					@Override
					public void onSuccess(String decode) {
						// On errorno 0, is_set is saved before it is posted, so later reads in
						// onActivityResult see the same value. Other errorno values go to
						// JsonUtils.getShowMsg and leave the preference untouched.
						if (JsonUtils.getErrorno(decode) == 0) {
							
							String is_set = JSON.parseObject(decode).getString("is_set");
							SpUtils.setParam(mActivity, "pulluserset", is_set);
							Message msg = new Message();
							msg.what = EDIT_PULL_USER;
							msg.obj = is_set;
							handler.sendMessage(msg);
						} else {
							
							JsonUtils.getShowMsg(decode);
						}
					}

					// Network failures are ignored, so the label keeps the stored or default
					// value.
					@Override
					public void onFailure(HttpException exc, String message) {

					}
				});
	}
	
	private void download(){
		HttpUtils uils = new HttpUtils();
		String string = "http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box";
		uils.download(string,Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator  + "360shoujizhushou.apk", null);
	}
	

}
