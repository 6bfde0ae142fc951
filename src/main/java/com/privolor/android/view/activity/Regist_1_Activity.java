/*
 * First registration step, which collects a phone number and hands it to CheckCodeActivity for
 * verification. A number passed in the "mobile" extra is prefilled. Pressing register with at
 * least 11 characters and the agreement box ticked starts CheckCodeActivity with that number and
 * is_regist set to true. The agreement link opens WaveProtocolActivity, and the back icon passes
 * this screen to WaveApplication.pullActivity before finishing it.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.LoadingView;

/**
 * 注册第一个界面，输入手机号
 * 
 */
public class Regist_1_Activity extends BaseLoginRegistActivity {
	private String phone; // 电话号码
	private EditText et_phonenum;
	private TextView tv_regist; // 注册加下一步按钮
	private CheckBox cb_protocol; // 注册协议打勾
	private TextView tv_protocol; // 注册协议
	private LoadingView rl_loading; // 转圈圈
	private ImageView iv_back;
	/**
	 * Number from the previous screen; when null or empty the field is left blank.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_1);
		mobile = getIntent().getStringExtra("mobile");
		initView();
		initData();
		initListener();
	}

	/**
	 * 加载视图资源
	 */
	private void initView() {
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		cb_protocol = (CheckBox) findViewById(R.id.cb_protocol);
		// The agreement box starts ticked, so the refusal toast only appears after the user
		// unticks it.
		cb_protocol.setChecked(true);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		tv_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_loading = (LoadingView) findViewById(R.id.rl_loading);
		rl_loading.setText("注册中...");
	}

	/**
	 * 这个页面的前一页传进来的手机号，需要设置到控件上
	 */
	private void initData() {
		if (!TextUtils.isEmpty(mobile)) {
			et_phonenum.setText(mobile);
			// Puts the cursor after the prefilled number.
			et_phonenum.setSelection(mobile.length());
		}
	}

	/**
	 * 给视图设置监听事件
	 */
	private void initListener() {

		tv_regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				phone = et_phonenum.getText().toString().trim();
				// Shorter input is ignored with no message, and longer input is accepted, since
				// only a minimum length is checked.
				if (phone.length() >= 11) {
					if (!cb_protocol.isChecked()) {
						UIUtils.showToastSafe("请同意边逛边聊用户协议");
						return;
					} else {
						// 打开转圈圈
						rl_loading.setVisibility(View.VISIBLE);
						// 跳转到验证码页面
						Intent intent = new Intent(BaseActivity.mActivity,
								CheckCodeActivity.class);
						intent.putExtra("mobile", phone);
						intent.putExtra("is_regist", true);
						startActivity(intent);
						// startActivity returns at once, so the spinner is hidden again within the
						// same click.
						rl_loading.setVisibility(View.GONE);
					}
				}
			}
		});
		tv_protocol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BaseActivity.mActivity,
						WaveProtocolActivity.class);
				startActivity(intent);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WaveApplication.pullActivity(BaseActivity.mActivity);
				BaseActivity.mActivity.finish();
			}
		});
	}
}
