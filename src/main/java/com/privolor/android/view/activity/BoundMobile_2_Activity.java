/*
 * Second step of binding a phone: asks for the password of the already-known mobile number and
 * checks it by logging in. The number field is prefilled from user and disabled, and a button
 * toggles password visibility. Both fields' text watchers recolor the login button once the inputs
 * meet the length rule. Tapping login validates the inputs and posts a "login" request through
 * WaveHttpUtils. On errorno 0 it records this screen with WaveApplication.pushActivity and moves
 * on to BoundMobile_3_Activity, and isLogin stops a second request from starting while one is
 * pending.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.TitleView;

/**
 * 手机绑定界面_第二步
 */
public class BoundMobile_2_Activity extends BaseActivity {

	private TitleView tv_titleview;
	/**
	 * 手机号码
	 */
	private EditText et_phonenum;
	/**
	 * 密码
	 */
	private EditText et_password;
	private ImageView password_watch;
	private TextView tv_login;
	// 密码是否可见的标记
	private boolean flag;
	private String username;
	private String pwd;
	// 判断是否在登陆标志
	private boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_mobile_2);

		initView();
		initListener();
	}

	private void initView() {
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_password = (EditText) findViewById(R.id.et_password);
		password_watch = (ImageView) findViewById(R.id.password_watch);
		tv_login = (TextView) findViewById(R.id.tv_login);
		// Prefilled and disabled, so the length rule on username checks the stored number rather
		// than typed input.
		et_phonenum.setText(user.user_mobile);
		et_phonenum.setEnabled(false);
	}

	private void initListener() {

		tv_titleview.setTitle("验证手机号");

		tv_titleview.setLeftOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Starting false makes the first tap take the reveal branch.
		flag = false;

		password_watch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag) {
					et_password.setInputType(129);// 对密码进行隐藏
					flag = false;
					// 在edittext的图片位置显示遮住眼睛的图片
					password_watch.setImageResource(R.drawable.account_password_close);
				} else {
					et_password.setInputType(1);// 对密码进行显示
					flag = true;
					// 在edittext的图片位置显示睁开眼睛的图片
					password_watch.setImageResource(R.drawable.account_password_open);
				}
			}
		});

		// Both watchers call loginColorChange after every edit, keeping the button's look in step
		// with the inputs.
		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				loginColorChange();
			}
		});

		et_phonenum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				loginColorChange();
			}
		});

		tv_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				username = et_phonenum.getText().toString().trim();
				pwd = et_password.getText().toString().trim();
				// Checks run in order: empty number, empty password, then the same length rule
				// that loginColorChange uses. Inputs that fail only the length rule are ignored
				// without a message; a 5-character password is one example.
				if(TextUtils.isEmpty(username)){
					UIUtils.showToastSafe("请输入手机号");
				}else if(TextUtils.isEmpty(pwd)){
					UIUtils.showToastSafe("密码不能为空");
				}else if (pwd.length() >= 6 && username.length() == 11) {
					   if (!isLogin) {
					    WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "login", new WaveHttpUtils.NetWorkCallBack() {
					     @Override
					     public void setRequestParams(RequestParams params) {
					      // Sends the number and password as form fields, with type "1".
					      params.addBodyParameter("type", "1");
					      params.addBodyParameter("name", username);
					      params.addBodyParameter("passwd", pwd);
					     }
					     @Override
					     public void onSuccess(String res) {
					      int errorno = JsonUtils.getErrorno(res);
					      if (errorno == 0) {
					       // Adds this screen to the application's activity registry before
					       // opening step three.
					       WaveApplication.pushActivity(mActivity);
					       Intent intent = new Intent(mActivity,
					         BoundMobile_3_Activity.class);
					       startActivity(intent);
					       isLogin = false;
					      } else {
					       UIUtils.showToastSafe("手机号或密码输入错误");
					       isLogin = false;
					      }
					     }
					     @Override
					     public void onFailure(HttpException exc, String str) {
					      UIUtils.showToastSafe("网络异常");
					      isLogin = false;
					     }
					    });
					    // Set after sendHttpConnect returns, so this relies on the callbacks
					    // arriving later; a callback that ran inside the call would have its reset
					    // overwritten here.
					    isLogin = true;
					   }

				}
			}
		});

	}

	/**
	 * The active button style needs a trimmed password of at least 6 characters and a trimmed
	 * number of exactly 11; for example, password "12345" keeps the black style. The method also
	 * overwrites username and pwd, which the login click reads again anyway.
	 */
	private void loginColorChange() {
		username = et_phonenum.getText().toString().trim();
		pwd = et_password.getText().toString().trim();
		if (pwd.length() >= 6 && username.length()==11) {
			tv_login.setBackgroundResource(R.drawable.select_btn_login_regist_xgc);
		} else {
			tv_login.setBackgroundResource(R.drawable.shap_circle_black);
		}
	}

	@Override
	protected boolean Condition() {
		return true;
	}

}
