/*
 * First step of binding a phone number. It shows the current user's mobile number under a "绑定账号"
 * title, opens BoundMobile_2_Activity when the binding row is tapped, and closes when the title
 * bar's left button is pressed.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.TitleView;

/**
 * 手机绑定界面_第一步
 */
public class BoundMobile_1_Activity extends BaseActivity {
	private TitleView tv_titleview;
	private TextView tv_mobile;
	private RelativeLayout rl_bound_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_mobile_1);

		// initView must run first, because the other two methods use the views it binds.
		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void onResume() {
		// Set in onResume rather than onCreate, so the number is re-read from the inherited user
		// each time the screen returns to the front, for example after the later binding steps.
		tv_mobile.setText(user.user_mobile);
		super.onResume();
	}

	private void initData() {
		tv_titleview.setTitle("绑定账号");
	}

	private void initListener() {
		rl_bound_mobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mActivity,
						BoundMobile_2_Activity.class));
			}
		});

		tv_titleview.setLeftOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mActivity.finish();
			}
		});

	}

	private void initView() {
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		rl_bound_mobile = (RelativeLayout) findViewById(R.id.rl_bound_mobile);
	}

	@Override
	protected boolean Condition() {
		return true;
	}
}
