/*
 * Final registration step: the user picks a sex and a birthday, and the next button, styled active
 * only once both are set, submits them together with the nickname and avatar key held on the
 * shared user. The POST response is decoded by CyptoUtils before its errorno is read. On errorno
 * 0, the decoded body replaces the application's user. Its chat credentials are then used for an
 * EMChatManager login, and a successful login closes the registration activities and opens
 * HomeActivity. Any other errorno clears stored preferences, the user and the name.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.CyptoUtils;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.SpUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.ChangeBirthDialog;
import com.privolor.android.model.view.LoadingView;

public class Regist_3_Activity extends BaseLoginRegistActivity {

	private ImageView iv_male;
	private ImageView iv_female;
	private LinearLayout ll_date;
	private ImageButton ib_return;
	private TextView tv_year;
	private TextView tv_month;
	private TextView tv_day;
	private TextView tv_next;
	/**
	 * Date picker created once in initView; the listener set in initListener fills the three date
	 * labels and the birthday string.
	 */
	private ChangeBirthDialog dialog;
	private String sex;// 0 女 1男
	/**
	 * Joined from the picker's strings; null until a date is chosen.
	 */
	private String birthday;
	private LoadingView rl_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same restore as the previous step: the saved bundle is used only when the inherited user
		// is missing or has no id.
		if((user==null||TextUtils.isEmpty(user.user_id))){
			if (savedInstanceState!=null) {
				user=(User) savedInstanceState.getSerializable("user");
				WaveApplication.getInstance().setUser(user);
			}
		}
		setContentView(R.layout.activity_regist_3);
		initView();
		initListener();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the user field, which holds sex and birthday only after next has been pressed.
		outState.putSerializable("user", user);
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		iv_male = (ImageView) findViewById(R.id.iv_male);
		iv_female = (ImageView) findViewById(R.id.iv_female);
		ll_date = (LinearLayout) findViewById(R.id.ll_date);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_month = (TextView) findViewById(R.id.tv_month);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		ib_return = (ImageButton) findViewById(R.id.ib_return);
		// The dialog must exist before initListener attaches the birthday listener to it.
		dialog=new ChangeBirthDialog(this);		
	}

	private void initListener() {
		iv_male.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_male.setImageResource(R.drawable.boy_yes);
				iv_female.setImageResource(R.drawable.girl_no);
				sex = "1";
				loginColorChange();
			}
		});
		iv_female.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_male.setImageResource(R.drawable.boy_no);
				iv_female.setImageResource(R.drawable.girl_yes);
				sex = "0";
				loginColorChange();
			}
		});
		dialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
			@Override
			public void onClick(String year, String month, String day) {
				tv_day.setText(day);
				tv_month.setText(month);
				tv_year.setText(year);
				// The parts are joined without padding; for example, year "1990", month "01" and
				// day "05" give "1990-01-05", so whatever the dialog passes is kept as is.
				birthday = year + "-" + month + "-" + day;
				loginColorChange();
			}
		});
		ll_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker is reset to 1990-1-1 each time it opens, so an earlier choice is not
				// preselected.
				dialog.setDate(1990, 1, 1);
				dialog.show();
			}
		});
		ib_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				WaveApplication.pullActivity(mActivity);
				mActivity.finish();
			}
		});
		tv_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With sex or birthday missing, the tap does nothing and shows no message.
				if (sex != null && birthday != null) {
					rl_loading.setVisibility(View.VISIBLE);
					// The values are copied onto user before the request because commitRegsitInfo
					// reads every field from user.
					user.user_sex=sex;
					user.user_birthday=birthday;
					commitRegsitInfo();
				}
			}
		});
	}
	/**
	 *提交注册资料至服务器
	 */
	protected void commitRegsitInfo() {
		RequestParams params = WaveApplication.getParams_2();
		params.setHeader("uniqid", user.uniqid);
		// nickname and avatar_img are the values the previous step wrote onto user after its
		// upload succeeded.
		params.addBodyParameter("nickname", user.user_nickname);
		params.addBodyParameter("avatar_img", user.user_avatar_img);
		params.addBodyParameter("sex", user.user_sex);
		params.addBodyParameter("birthday", user.user_birthday);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, WaveApplication.getUri()+"reginfo?tn=json&step=1",params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						rl_loading.setVisibility(View.GONE);
						UIUtils.showToastSafe("网络异常");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String res = response.result;
						// The response body is decoded before JSON parsing, and both errorno and
						// the error message are read from the decoded text.
						String decode = CyptoUtils.decode(res);
						int errorno = JsonUtils.getErrorno(decode);
						if(errorno==0){
							//读环信账号,登录环信
							User user = JSON.parseObject(decode, User.class);
							WaveApplication.setName(user.uniqid);
							WaveApplication.getInstance().setUser(user);
							WaveApplication.getInstance().setCatchPath();
							// Chat login starts only after the new user is stored, and the loading
							// view stays visible until it succeeds or fails.
							EMChatManager.getInstance().login(user.im_login_name, user.im_login_passwd, new EMCallBack() {
								
								@Override
								public void onSuccess() {
									hideLoading();
									// finishActivities runs before HomeActivity starts.
									WaveApplication.finishActivities();
									Intent intent = new Intent(mActivity,HomeActivity.class);
									startActivity(intent);
								}
								
								@Override
								public void onProgress(int arg0, String arg1) {
									
								}
								
								@Override
								public void onError(int arg0, String arg1) {
									// On chat login failure, the stored user is kept and this
									// screen stays open.
									hideLoading();
									UIUtils.showToastSafe("网络异常,请重新登录!");
								}
							});
						}else {
							rl_loading.setVisibility(View.GONE);
							// A non-zero errorno discards the registration session: preferences,
							// the application user and the name are all cleared before the message
							// is shown.
							SpUtils.clearSp(mActivity);
							WaveApplication.getInstance().clearUser();
							WaveApplication.setName(null);
							UIUtils.showToastSafe(JsonUtils.getShowMsg(decode));
						}
					}
					
				});
		
	}
	
	
	/**
	 * The view change is posted through UIUtils.runInMainThread; the chat login callbacks use
	 * this, while the HTTP callbacks set visibility directly.
	 */
	private void hideLoading() {
		UIUtils.runInMainThread(new Runnable() {
			@Override
			public void run() {
				rl_loading.setVisibility(View.GONE);
			}
		});
	}

	 
	private void loginColorChange() {
		// Same rule as the next button's own check: the active style appears only when both sex
		// and birthday are set.
		if (sex != null && birthday != null) {
			tv_next.setBackgroundResource(R.drawable.select_btn_login_regist_xgc);
		} else {
			tv_next.setBackgroundResource(R.drawable.shap_circle_black);
		}
	}
}
