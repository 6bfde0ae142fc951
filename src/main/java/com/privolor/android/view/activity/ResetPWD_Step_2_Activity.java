/*
 * Second step of the password reset: the user types a new password, which is checked locally and
 * then posted with the uniqid and mobile number of the User passed in the "user" extra. On errorno
 * 0 the response becomes the app-wide User. A user_status of "0" sends the user to a registration
 * step chosen by step_num. Any other status logs into chat with the returned credentials and, once
 * that succeeds, opens HomeActivity. The loading view is shown before the request and hidden on
 * each exit path.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.LoadingView;

public class ResetPWD_Step_2_Activity extends BaseLoginRegistActivity {
	private ImageView iv_back, password_watch;
	private boolean flag;
	private TextView tv_yes;
	private EditText et_password;
	private LoadingView rl_loading;
	private String newPwd;
	private User _user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout is set. The confirm handler later reads uniqid and user_mobile
		// from it, so the extra must be present when a reset is sent.
		_user = (User) mActivity.getIntent().getSerializableExtra("user");
		setContentView(R.layout.activity_reset_pwd_2);
		initView();
		initListener();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_password = (EditText) findViewById(R.id.et_password);
		password_watch = (ImageView) findViewById(R.id.password_watch);
		tv_yes = (TextView) findViewById(R.id.tv_yes);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		// Label shown while the reset request and the chat login that can follow it are running.
		rl_loading.setText("登录中...");
	}

	private void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WaveApplication.pullActivity(BaseActivity.mActivity);
				mActivity.finish();
			}
		});
		// flag records whether the password is shown as plain text. It starts false to match the
		// masked input.
		flag = false;
		password_watch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching the input type moves the cursor, so it is put back at the length of
				// the trimmed text after each toggle.
				if (flag) {
					et_password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					et_password.setSelection(et_password.getText().toString()
							.trim().length());
					flag = false;
					password_watch
							.setImageResource(R.drawable.account_password_close);
				} else {
					et_password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_NORMAL);
					et_password.setSelection(et_password.getText().toString()
							.trim().length());
					flag = true;
					password_watch
							.setImageResource(R.drawable.account_password_open);
				}
			}
		});

		// 获取新密码 与uniqid向后台请求 更改密码
		tv_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trimmed, so surrounding spaces are neither validated nor sent. An empty value
				// makes the click do nothing, with no toast.
				newPwd = et_password.getText().toString().trim();
				if (!TextUtils.isEmpty(newPwd)) {
					// Only 6 to 20 characters from the bracketed class pass. Anything else shows
					// the format toast and sends no request.
					if (newPwd.matches("[A-Z0-9a-z._%+-?]{6,20}")) {
						// 获取 user的 uniqid
						final String uniqid = _user.uniqid;
						rl_loading.setVisibility(View.VISIBLE);
						// 密码重置
						WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST,
								"passwdreset", new WaveHttpUtils.NetWorkCallBack() {
									@Override
									public void setRequestParams(
											RequestParams params) {
										// The uniqid travels as a header, while the mobile number
										// and new password go in the form body.
										params.setHeader("uniqid", uniqid);
										// 传递电话号码.
										params.addBodyParameter("mobile",
												_user.user_mobile);
										// 设置新密码
										params.addBodyParameter("passwd",
												newPwd);
									}

									@Override
									public void onSuccess(String res) {
										try {
											JSONObject parseObject = JSONObject
													.parseObject(res);
											// On errorno 0 the whole response is mapped onto a
											// User and stored as the current user before either
											// status branch runs.
											if (JsonUtils.getErrorno(res) == 0) {
												User user = JSON.parseObject(
														res, User.class);
												// 设置user
												WaveApplication.getInstance()
														.setUser(user);
												// Status "0" skips the chat login and goes to
												// registration: step_num "310" opens
												// Regist_4_Activity and any other value opens
												// Regist_2_Activity. The loading view is hidden here
												// because this branch starts no further async work.
												if ("0".equals(user.user_status)) {
													rl_loading
															.setVisibility(View.GONE);
													if ("310"
															.equals(parseObject
																	.getString("step_num"))) {
														Intent intent = new Intent(
																BaseActivity.mActivity,
																Regist_4_Activity.class);
														startActivity(intent);
														return;
													}
													Intent intent = new Intent(
															BaseActivity.mActivity,
															Regist_2_Activity.class);
													startActivity(intent);
													return;
												} else {
													// 设置这条记录 为本地预存
													WaveApplication
															.setName(user.uniqid);
													// 设置catch目录
													WaveApplication
															.getInstance()
															.setCatchPath();
													// 环信登陆
													EMChatManager
															.getInstance()
															.login(user.im_login_name,
																	user.im_login_passwd,
																	new EMCallBack() {
																		// UI work in these callbacks goes through
																		// hideLoading and runOnUiThread, so it reaches the
																		// main thread whatever thread the chat SDK calls
																		// from.
																		@Override
																		public void onSuccess() {
																			hideLoading();
																			runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					// 设置成功并返回 -- 关掉所有activity 跳转页面
																					WaveApplication
																							.finishActivities();
																					Intent intent = new Intent(
																							BaseActivity.mActivity,
																							HomeActivity.class);
																					startActivity(intent);
																				}
																			});
																		}

																		@Override
																		public void onProgress(
																				int arg0,
																				String arg1) {
																		}

																		@Override
																		public void onError(
																				int arg0,
																				String arg1) {
																			// A failed chat login keeps the stored User and
																			// cache path already set above. Only the toast
																			// asking the user to log in again is shown.
																			hideLoading();
																			UIUtils.showToastSafe("网络异常,请重新登录!");
																		}
																	});
												}
											} else {
												rl_loading
														.setVisibility(View.GONE);
												// For a non-zero errorno the server's message is
												// shown, and the user stays on this screen with the
												// typed password.
												UIUtils.showToastSafe(JsonUtils
														.getShowMsg(res));
											}
										} catch (Exception e) {
											e.printStackTrace();
											// Parse exceptions hide the loading view here; the other
											// paths hide it themselves.
											rl_loading.setVisibility(View.GONE);
											UIUtils.showToastSafe("网络异常");
										}
									}

									@Override
									public void onFailure(HttpException exc,
											String msg) {
										// A transport failure shows the same toast as a parse
										// error and leaves the entered password in the field.
										rl_loading.setVisibility(View.GONE);
										UIUtils.showToastSafe("网络异常");
									}
								});
					} else {
						UIUtils.showToastSafe("密码由6-20位字母、数字或符号组成");
					}
				}
			}
		});
	}

	/**
	 * Posts the hide through UIUtils.runInMainThread so the chat login callbacks can call it from
	 * any thread.
	 */
	private void hideLoading() {
		UIUtils.runInMainThread(new Runnable() {
			@Override
			public void run() {
				rl_loading.setVisibility(View.GONE);
			}
		});
	}
}
