/*
 * Drives the verification-code screen shared by registration, quick login and password reset, with
 * the mode chosen by intent extras. On create it fetches a sign token and then posts an SMS
 * request whose type number comes from those flags, while a one-second countdown offers a
 * phone-call retry once it runs out. The SMS reply supplies the expected code, a step number and a
 * user, all kept in fields. The next button compares the typed code with that stored code on the
 * device and only then routes on to a registration step, the home screen or the reset step. The
 * countdown timer belongs to the activity and is cancelled when it is replaced or the activity is
 * destroyed.
 */
package com.privolor.android.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.controller.utils.WaveHttpUtils.NetWorkCallBack;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.LoadingView;

import java.util.Timer;
import java.util.TimerTask;

public class CheckCodeActivity extends BaseLoginRegistActivity {
	private EditText et_phone_num;
	private EditText et_check_code;
	private EditText et_password;
	private TextView tv_next;
	private LoadingView rl_loading;
	private ImageView iv_back;
	/**
	 * Phone number from the intent; it is sent with every request and shown read-only in the first
	 * field.
	 */
	private String mobile;
	private boolean fast_login;
	private RelativeLayout rl_password;
	private boolean is_regist;
	private boolean is_reset_pwd;
	private AlertDialog dialog;
	private String pwd;
	private TextView tv_time;
	/**
	 * Switches the countdown from the SMS wait to the call wait; it starts false, is set true when
	 * the first countdown ends, and nothing here sets it back.
	 */
	private boolean phone_call = false;
	private LinearLayout ll_phone_call;
	private TextView tv_phone_call;
	/**
	 * Expected verification code from the SMS reply; while it is null the next button rejects any
	 * input, and it is cleared after each successful hand-off so a new code must be fetched.
	 */
	private String code;
	/**
	 * User parsed from the SMS reply, later replaced by the user-info lookup in the registration
	 * path.
	 */
	private User currentUser;
	/**
	 * Step number from the SMS reply; only the value "310" is tested, and it picks the later
	 * registration screen.
	 */
	private String step_num;
	private ImageView password_watch;
	//标记是否显示密码,默认false
	private boolean flag;
	/**
	 * Only countdown allowed to tick; getCheckCode cancels the previous one before storing a new
	 * one.
	 */
	private Timer countdownTimer;

	@Override
	protected void onDestroy() {
		// Stops the background ticks so they no longer post view updates once the screen is gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		fast_login = intent.getBooleanExtra("fast_login", false);
		is_regist = intent.getBooleanExtra("is_regist", false);
		is_reset_pwd = intent.getBooleanExtra("is_reset_pwd", false);
		// The code request starts before the layout is inflated; the countdown's view updates run
		// later on the UI thread, after initView has assigned the views.
		getSecurityCode();
		setContentView(R.layout.activity_checkcode);
		initView();
		initData();
		initListener();
	}

	/**
	 * Gets a sign token, with an empty string standing in for a missing one, then asks for an SMS
	 * of type 1 for registration, 2 for quick login or 3 for reset, checked in that order; if none
	 * of the three flags is set, no code is requested.
	 */
	private void getSecurityCode() {
		WaveHttpUtils.sendHttpConnect(HttpMethod.GET, "sign", new NetWorkCallBack() {
			
			@Override
			public void setRequestParams(RequestParams params) {
				
			}
			
			@Override
			public void onSuccess(String res) {
				if (0 == JsonUtils.getErrorno(res)) {
					String sign = JSON.parseObject(res).getString("sign");
					if (TextUtils.isEmpty(sign)) {
						sign = "";
					}
					if (is_regist) {
						getCheckCode(1, 1, sign);
					} else if (fast_login) {
						getCheckCode(1, 2, sign);
					} else if(is_reset_pwd) {
						getCheckCode(1, 3, sign);
					}
				} else {
					UIUtils.showOnceToast(JsonUtils.getShowMsg(res));
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtils.showOnceToast("网络异常");
			}
		});
	}

	/**
	 * Starts a fresh countdown and posts the SMS request in parallel; the code, step number and
	 * user are filled in only when the reply has error number 0.
	 */
	private void getCheckCode(final int sms_type, final int msg_type, final String sign) {
		
		final Timer timer = new Timer();
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = timer;

		timer.schedule(new TimerTask(){
			// The counters are shown before they are decremented, so the SMS wait displays 60 down
			// to 0 over 61 ticks and ends when i reaches -1; the call wait likewise shows 30 down
			// to 0.
			int i = 60;
			int j = 30;
			@Override
			public void run() {
				// Timer tasks run on the timer's own thread, so every view change is posted to the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!phone_call) {
							tv_time.setText("预计还有" + i-- + "秒");
							// When the SMS wait ends, the countdown text gives way to the
							// phone-call row and the mode flips; tapping that row runs
							// getSecurityCode again, which now runs the call countdown.
							if(i < 0) {
								timer.cancel();
								ll_phone_call.setVisibility(View.VISIBLE);
								tv_time.setVisibility(View.GONE);
								phone_call = true;
							}
						} else {
							tv_time.setVisibility(View.VISIBLE);
							ll_phone_call.setVisibility(View.GONE);
							tv_time.setText("你即将接到Wave的电话，预计时间" + j-- + "秒");
							if(j < 0){
								timer.cancel();
								ll_phone_call.setVisibility(View.VISIBLE);
								tv_time.setVisibility(View.GONE);
							}
						}
						
					}
				});
			}
		},0,1000);
		
		WaveHttpUtils.sendHttpConnect(HttpMethod.POST, "sendmobilesms", new NetWorkCallBack() {
			
			@Override
			public void setRequestParams(RequestParams params) {
				params.addBodyParameter("mobile", mobile);
				params.addBodyParameter("num", "" + sms_type);
				params.addBodyParameter("msg_type", "" + msg_type);
				params.addBodyParameter("sign", sign);
			}
			
			@Override
			public void onSuccess(String decode) {
				if (JsonUtils.getErrorno(decode) == 0) {
					JSONObject jsonObj = JSON.parseObject(decode);
					currentUser = JSON.parseObject(decode, User.class);
					// The reply does not carry the phone number, so the known one is copied onto
					// the user.
					currentUser.user_mobile = mobile;
					code = jsonObj.getString("code");
					step_num = jsonObj.getString("step_num");
				} else {
					UIUtils.showToastSafe(JsonUtils.getShowMsg(decode));
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtils.showToastSafe("网络异常");
			}
		});
	}
	
	private void initData() {
		// The number only comes from the intent, so the field is made unfocusable rather than
		// editable.
		et_phone_num.setText(mobile);
		et_phone_num.setFocusable(false);
	}

	private void initView() {
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_check_code = (EditText) findViewById(R.id.et_check_code);
		et_password = (EditText) findViewById(R.id.et_password);
		rl_password = (RelativeLayout) findViewById(R.id.rl_password);
		password_watch = (ImageView) findViewById(R.id.password_watch);
		// The password row is shown only when registering, which is also what makes the next
		// button check the password.
		if (is_regist) {
			rl_password.setVisibility(View.VISIBLE);
		} else {
			rl_password.setVisibility(View.GONE);
		}
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		tv_next = (TextView) findViewById(R.id.tv_next);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_phone_call = (LinearLayout) findViewById(R.id.ll_phone_call);
		tv_phone_call = (TextView) findViewById(R.id.tv_phone_call);
		tv_phone_call.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private void initListener() {

		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String et_code = et_check_code.getText().toString().trim();
				pwd = et_password.getText().toString().trim();
				// The password rule applies only while the password field is visible, so quick
				// login and reset skip it; the regex limits the length to 6-20.
				if (et_password.isShown() && (!pwd.matches("[A-Z0-9a-z._%+-?]{6,20}") || pwd.length() < 6)) {
					UIUtils.showToastSafe("密码由6-20位字母、数字或符号组成");
				} else if (!TextUtils.isEmpty(et_code) && et_code.length() >= 4 && code != null) {
					if (et_code.equals(code)) {
						// The user from the SMS reply is stored application-wide before any branch
						// runs.
						WaveApplication.getInstance().setUser(currentUser);
						if (is_regist) {
							// Looks the number up by type 2: with no user id, a new account is
							// created; with status "0", registration resumes at a step chosen by
							// step_num; otherwise a dialog offers to log in.
							WaveHttpUtils.sendHttpConnect(HttpMethod.GET, "userinfoget", new NetWorkCallBack() {
								
								@Override
								public void setRequestParams(RequestParams params) {
									params.addQueryStringParameter("get_type", "2");
									params.addQueryStringParameter("get_value", mobile);
								}
								
								@Override
								public void onSuccess(String res) {
									if (0 == JsonUtils.getErrorno(res)) {
										currentUser = JSON.parseObject(res, User.class);
										if (currentUser.user_id == null) {
											registFromNet();
										} else if("0".equals(currentUser.user_status)) {
											if ("310".equals(step_num)) {
												Intent intent = new Intent(mActivity, Regist_4_Activity.class);
												startActivity(intent);
											} else {
												Intent intent = new Intent(mActivity, Regist_2_Activity.class);
												startActivity(intent);
											}
										} else {
											AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
											View view = View.inflate(mActivity, R.layout.dialog_is_login, null);
											TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
											tv_title.setText("你已注册,是否直接登录?");
											TextView tv_yes = (TextView) view.findViewById(R.id.tv_yes);
											tv_yes.setText("登录");
											TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
											tv_yes.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													rl_loading.setVisibility(View.VISIBLE);
													// Logs in with the number and the password typed on
													// this screen; on success it stores the user, sets
													// the name and cache path, opens home, starts the
													// chat login without waiting for its result, and
													// closes the stacked activities.
													WaveHttpUtils.sendHttpConnect(HttpMethod.POST, "login", new NetWorkCallBack() {
														
														@Override
														public void setRequestParams(RequestParams params) {
															params.addBodyParameter("type", "1");
															params.addBodyParameter("name", mobile);
															params.addBodyParameter("passwd", pwd);
														}
														
														@Override
														public void onSuccess(String res) {
															if(0 == JsonUtils.getErrorno(res)){
																
																WaveApplication.getInstance().setUser(currentUser);
																WaveApplication.setName(currentUser.uniqid);
																WaveApplication.getInstance().setCatchPath();
																dialog.dismiss();
																Intent intent = new Intent(mActivity, HomeActivity.class);
																startActivity(intent);
																EMChatManager.getInstance().login(currentUser.im_login_name, currentUser.im_login_passwd,new EMCallBack() {//回调
																	@Override
																	public void onSuccess() {
																		
																	}

																	@Override
																	public void onProgress(int progress, String status) {
																		
																	}

																	@Override
																	public void onError(int code, String message) {
																		
																	}
																});
																dialog.dismiss();
																rl_loading.setVisibility(View.GONE);
																WaveApplication.finishActivities();
															}else{
																rl_loading.setVisibility(View.GONE);
																dialog.dismiss();
																UIUtils.showToastSafe(JsonUtils.getShowMsg(res));
																// A failed login clears the password so the user
																// retypes it before trying again.
																et_password.setText("");
															}
														}
														
														@Override
														public void onFailure(HttpException error, String msg) {
															rl_loading.setVisibility(View.GONE);
															UIUtils.showToastSafe("网络异常");
														}
													});
												}
											});
											tv_no.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});
											builder.setView(view);
											dialog = builder.create();
											dialog.show();
										}
									} else {
										UIUtils.showToastSafe(JsonUtils.getShowMsg(res));
									}
								}
								
								@Override
								public void onFailure(HttpException error, String msg) {
									
								}
							});
						} else {
							if (fast_login) {
								// Status "0" resumes registration as in the registration path; any
								// other status logs straight into chat, and home opens only from
								// the chat success callback.
								if("0".equals(currentUser.user_status)) {
									if ("310".equals(step_num)) {
										Intent intent = new Intent(mActivity, Regist_4_Activity.class);
										startActivity(intent);
									} else {
										Intent intent = new Intent(mActivity, Regist_2_Activity.class);
										startActivity(intent);
									}
									code = null;
								} else {									
									rl_loading.setVisibility(View.VISIBLE);
									WaveApplication.setName(currentUser.uniqid);
									WaveApplication.getInstance().setCatchPath();
									EMChatManager.getInstance().login(currentUser.im_login_name, currentUser.im_login_passwd,new EMCallBack() {//回调
										@Override
										public void onSuccess() {
											hideLoading();
											Intent intent = new Intent(mActivity, HomeActivity.class);
											startActivity(intent);
											WaveApplication.finishActivities();
										}

										@Override
										public void onProgress(int progress, String status) {
											
										}

										@Override
										public void onError(int code, String message) {
											hideLoading();
											UIUtils.showToastSafe("网络异常,请重新登录!");
										}
									});
									
									
								}
							} else {
								// Reset mode (neither registering nor quick login) passes the user
								// on as an extra to the next reset step.
								Intent intent = new Intent(mActivity, ResetPWD_Step_2_Activity.class);
								intent.putExtra("user", currentUser);
								startActivity(intent);
								code = null;
							}
						}
					} else {
						UIUtils.showToastSafe("验证码输入有误");
					}
				} else {
					UIUtils.showToastSafe("验证码错误");
				}
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes this activity from the application's activity list before finishing it,
				// so a later finishActivities does not reach it.
				WaveApplication.pullActivity(mActivity);
				mActivity.finish();
			}
		});
		
		ll_phone_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSecurityCode();
			}
		});
	
		// Each tap flips the field between masked and plain text, swaps the icon and keeps the
		// cursor at the end of the trimmed text.
		flag = false;
		password_watch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (flag) {
					//密码变为密文
					et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					et_password.setSelection(et_password.getText().toString().trim().length());
					flag = false;
					//设置ico为不可见
					password_watch.setImageResource(R.drawable.account_password_close);
				} else {
					//密码变为明文
					et_password.setInputType(InputType.TYPE_CLASS_TEXT);
					et_password.setSelection(et_password.getText().toString().trim().length());
					flag = true;
					//设置ico为可见
					password_watch.setImageResource(R.drawable.account_password_open);
				}
			}
		});
	}

	/**
	 * Creates the account with the number and the password checked on the next tap, then stores
	 * the returned user application-wide and opens the first registration step.
	 */
	protected void registFromNet() {
		WaveHttpUtils.sendHttpConnect(HttpMethod.POST, "reg", new NetWorkCallBack() {
			
			@Override
			public void setRequestParams(RequestParams params) {
				params.addBodyParameter("mobile", mobile);
				params.addBodyParameter("passwd", pwd);
			}
			
			@Override
			public void onSuccess(String res) {
				if(0 == JsonUtils.getErrorno(res)) {
					User _user = JSON.parseObject(res, User.class);
					_user.user_mobile = mobile;
					
					WaveApplication.setName(_user.uniqid);
					WaveApplication.getInstance().setUser(_user);
					WaveApplication.getInstance().setCatchPath();
					Intent intent = new Intent(mActivity, Regist_2_Activity.class);
					startActivity(intent);
					code = null;
				} else {
					UIUtils.showToastSafe(JsonUtils.getShowMsg(res));
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtils.showToastSafe("网络异常");
			}
		});
	}
	/**
	 * Posts to the main thread, because the chat login callbacks that call this are not assumed to
	 * run there.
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
