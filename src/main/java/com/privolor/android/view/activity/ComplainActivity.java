package com.privolor.android.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

public class ComplainActivity extends BaseActivity {

	private EditText et_content;
	private TextView tv_length;
	private String reason;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);
		initView();
	}
	private void initView() {
		et_content = (EditText) findViewById(R.id.et_content);
		tv_length = (TextView) findViewById(R.id.tv_length);
		
		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Reads the field rather than s and trims, so leading and trailing spaces do not
				// count toward the 100.
				String temp = et_content.getText().toString().trim();
				if (TextUtils.isEmpty(temp)) {
					tv_length.setText("100");
				}else {
					// Shows characters left out of 100 on trimmed text, e.g. 30 characters leaves
					// "70"; past 100 the value goes negative.
					tv_length.setText(String.valueOf(100-temp.length()));
				}
			}
		});
	}
	/**
	 * Blank or whitespace-only text shows a prompt and sends nothing.
	 */
	public void submit(View v){
		reason = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(reason)) {
			UIUtils.showToastSafe("请填写申诉理由");
		}else {
			WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "complain", new WaveHttpUtils.NetWorkCallBack() {
				
				@Override
				public void setRequestParams(RequestParams mParams) {
					mParams.setHeader("uniqid", WaveApplication.getName());
					// The reported id comes from getUser_2() on the application instance.
					mParams.addBodyParameter("report_id", WaveApplication.getInstance().getUser_2().user_id);
					mParams.addBodyParameter("reason", reason);
				}
				
				@Override
				public void onSuccess(String result) {
					int errorno = JsonUtils.getErrorno(result);
					if (errorno == 0) {
						UIUtils.showToastSafe("申诉成功!");
						// The screen closes only when errorno is 0; other results keep the typed
						// text so the user can retry.
						finish();
					}else {
						UIUtils.showToastSafe(JsonUtils.getShowMsg(result));
					}
				}
				
				@Override
				public void onFailure(HttpException exception, String msg) {
					UIUtils.showToastSafe("网络异常");
				}
			});
		}
	}
	@Override
	protected boolean Condition() {
		return true;
	}

}
