/*
 * Lets the signed-in user change their password. The screen has two password fields, each with an
 * eye icon that toggles masking, and a confirm button whose background shows whether both fields
 * hold text. On confirm, the old password is first checked by posting it to the login endpoint
 * with the stored mobile number. Only when that returns error number 0 is the new password sent to
 * the passwdreset endpoint. Both trimmed inputs are kept in fields so the nested request callbacks
 * can read them.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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

public class MotifyPwdActivity extends BaseActivity {

	private ImageView old_password_watch;
	private ImageView new_password_watch;
	private TitleView tv_titleview;
	private EditText et_old_password;
	private EditText et_new_password;
	private TextView tv_yes;
	/**
	 * True while the old password is shown as plain text. initListener sets it to false to match
	 * the masked field and the closed-eye icon.
	 */
	private boolean old_pwd_flag;
	/**
	 * Same meaning as old_pwd_flag, but for the new-password field and its eye icon.
	 */
	private boolean new_pwd_flag;

	/**
	 * Trimmed values captured when confirm is pressed. The request callbacks read these fields
	 * rather than reading the EditTexts again.
	 */
	private String oldPwd;
	private String newPwd;

	@Override
	protected boolean Condition() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motify_pwd);

		// Views must be bound first, because initData and initListener both dereference them.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		old_password_watch = (ImageView) findViewById(R.id.old_password_watch);
		new_password_watch = (ImageView) findViewById(R.id.new_password_watch);
		tv_yes = (TextView) findViewById(R.id.tv_yes);
	}

	private void initData() {
		tv_titleview.setTitle("修改密码");
	}

	private void initListener() {
		tv_titleview.setLeftOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		old_pwd_flag = false;
		old_password_watch.setOnClickListener(new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
		
		
		// Each tap flips between two states and swaps the icon to match. Masked input is the text
		// class plus the password variation, and plain text class shows the characters; the open
		// icon means visible.
		if (old_pwd_flag) {
		et_old_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|
		InputType.TYPE_CLASS_TEXT); 
		old_pwd_flag = false;
		old_password_watch
		.setImageResource(R.drawable.account_password_close);
		} else {
		et_old_password.setInputType(InputType.TYPE_CLASS_TEXT);
		old_pwd_flag = true;
		old_password_watch
		.setImageResource(R.drawable.account_password_open);
		}
		}
		});
		
		new_pwd_flag = false;
		new_password_watch.setOnClickListener(new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
		
		
		if (new_pwd_flag) {
		et_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|
		InputType.TYPE_CLASS_TEXT); 
		new_pwd_flag = false;
		new_password_watch
		.setImageResource(R.drawable.account_password_close);
		} else {
		et_new_password.setInputType(InputType.TYPE_CLASS_TEXT);
		new_pwd_flag = true;
		new_password_watch
		.setImageResource(R.drawable.account_password_open);
		}
		}
		});
		
		// Both watchers re-evaluate the confirm button after every edit, because its look depends
		// on both fields at once.
		et_old_password.addTextChangedListener(new TextWatcher () {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				loginColorChange();
			}
		});
		
		et_new_password.addTextChangedListener(new TextWatcher () {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				loginColorChange();
			}
		});
		
		tv_yes.setOnClickListener(new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
		
		// Values are trimmed, so leading or trailing spaces are never part of either password that
		// is sent.
		oldPwd = et_old_password.getText().toString().trim();
		newPwd = et_new_password.getText().toString().trim();
		
		// Step one re-authenticates with type 1, the user's mobile as name and the old password. A
		// wrong old password gives a nonzero error number, and the server's message is shown as a
		// toast.
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "login", new WaveHttpUtils.NetWorkCallBack() {
			
			
			@Override
			public void setRequestParams(RequestParams params) {
				params.addBodyParameter("type", "1");
				params.addBodyParameter("name", WaveApplication.getInstance().getUser_2().user_mobile);
				params.addBodyParameter("passwd", oldPwd);
			}
			
			@Override
			public void onSuccess(String res) {

				int errorno = JsonUtils.getErrorno(res);
				if (errorno == 0) {
					// Step two runs only after the old password is accepted. It sends the uniqid
					// header from WaveApplication.getName() and the new password for the same
					// mobile number.
					WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "passwdreset", new WaveHttpUtils.NetWorkCallBack() {
						
						
						@Override
						public void setRequestParams(RequestParams params) {
							params.addHeader("uniqid", WaveApplication.getName());
							params.addBodyParameter("mobile", WaveApplication.getInstance().getUser_2().user_mobile);
							params.addBodyParameter("passwd", newPwd);
						}
						
						@Override
						public void onSuccess(String res) {
							int errorno2 = JsonUtils.getErrorno(res);
							// Error number 0 shows a success toast and closes the screen. Any
							// other number shows the server's message and leaves the screen open
							// for another try.
							if(errorno2 == 0){
								UIUtils.showToastSafe("密码修改成功");
								mActivity.finish();
							}else{
								UIUtils.showToastSafe(JsonUtils.getShowMsg(res));
							}
							
						}
						
						@Override
						public void onFailure(HttpException e, String msg) {
							// A transport failure in either step shows the same network-error
							// toast, and the fields are left as typed.
							UIUtils.showToastSafe("网络异常");
						}
					});
				}else {
					UIUtils.showToastSafe(JsonUtils.getShowMsg(res));
				}
			}
			
			@Override
			public void onFailure(HttpException e, String msg) {
				UIUtils.showToastSafe("网络异常");
			}
		});
		}
		});
	}

	/**
	 * Only the confirm button's background changes. It gets the active drawable when both trimmed
	 * fields are non-empty and the black circle otherwise; for example, an old password of "abc"
	 * with a new one of "  " counts as empty and stays black.
	 */
	private void loginColorChange() {
		String oldPwd = et_old_password
				.getText().toString().trim();
		String newPwd = et_new_password
				.getText().toString().trim();
		if (!TextUtils.isEmpty(oldPwd)
				&& !TextUtils.isEmpty(newPwd)) {
			tv_yes.setBackgroundResource(R.drawable.select_btn_login_regist_xgc);
		} else {
			tv_yes.setBackgroundResource(R.drawable.shap_circle_black);
		}
	}

}
