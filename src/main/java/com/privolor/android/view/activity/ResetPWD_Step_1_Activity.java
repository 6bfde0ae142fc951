/*
 * First step of a password reset: it takes a phone number and passes it to CheckCodeActivity with
 * is_reset_pwd set. A "mobile" extra pre-fills the field. A true "fast_login" extra relabels the
 * button to request a verification code and is forwarded to the next screen.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.base.BaseActivity;

/**   
 * @Description: 重置密码 之获取手机号界面
 */

public class ResetPWD_Step_1_Activity extends BaseLoginRegistActivity {

	private EditText et_phonenum;
	private TextView tv_next;
	private ImageView iv_back;
	private boolean fast_login;
	private String mobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		fast_login = intent.getBooleanExtra("fast_login", false);
		mobile = intent.getStringExtra("mobile");
		setContentView(R.layout.activity_reset_pwd_1);
		initView();
		initListener();
	}

	private void initView() {
		et_phonenum =(EditText) findViewById(R.id.et_phonenum);
		tv_next = (TextView) findViewById(R.id.tv_next);
		// Without braces, only the relabel depends on fast_login.
		if(fast_login)
		tv_next.setText("获取验证码");
		if(!TextUtils.isEmpty(mobile)){
			et_phonenum.setText(mobile);
			// The cursor is placed after the pre-filled number.
			et_phonenum.setSelection(mobile.length());
		}
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private void initListener() {
		tv_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phonenum = et_phonenum.getText().toString().trim();
				if (!TextUtils.isEmpty(phonenum)) {
					// Only length is checked. A 10-character entry is rejected, while 11 or more
					// characters, digits or not, pass.
					if(phonenum.length()<11){
						UIUtils.showToastSafe("手机号格式不正确");	
					}else{
						Intent intent = new Intent(mActivity,
								CheckCodeActivity.class);
						intent.putExtra("mobile", phonenum);
						intent.putExtra("is_reset_pwd", true);
						// fast_login is forwarded only when true; otherwise the extra is absent.
						if(fast_login) intent.putExtra("fast_login", true);
						startActivity(intent);						
					}
				} else {
					UIUtils.showToastSafe("请输入手机号");
				}

			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back hands this activity to WaveApplication.pullActivity before finishing. The
				// next button instead leaves this screen open under CheckCodeActivity.
				WaveApplication.pullActivity(mActivity);
				mActivity.finish();
			}
		});
	}
}
