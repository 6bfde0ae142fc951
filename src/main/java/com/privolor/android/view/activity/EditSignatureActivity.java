/*
 * Edits the signed-in user's personal signature, prefilled from user.user_signature. Save trims
 * the text and posts userinfoedit with type 9 and the text as value under the uniqid header. There
 * is no length check, so an empty or all-space text is sent as an empty value. On errorno 0 the
 * user object and the SpUtils key user_signature are updated, and the screen finishes with result
 * code 12. Otherwise a toast shows the server message or a network error and the screen stays.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.SpUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.TitleView;

/**
 * 编辑个人签名, 保存成功返回 12
 */
public class EditSignatureActivity extends BaseActivity {

	private TitleView tv_titleview;
	private EditText et_signature;
	/**
	 * Holds the trimmed text from save so the request and the success handler use the same value.
	 */
	private String signature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_signature);
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		et_signature = (EditText) findViewById(R.id.et_signature);
		tv_titleview.setTitle("个人签名");
		tv_titleview.setRightVisibility();
		tv_titleview.setRightTitle("保存");
		et_signature.setText(user.user_signature);

		tv_titleview.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_titleview.setRightOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Trimming turns "  hi " into "hi"; text made only of spaces becomes "".
		signature = et_signature.getText().toString().trim();
		// userinfoedit type 9 = 个人签名
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "userinfoedit", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", user.uniqid);
				params.addBodyParameter("type", "9");
				params.addBodyParameter("value", signature);
			}

			@Override
			public void onSuccess(String res) {
				if (JsonUtils.getErrorno(res) == 0) {
					user.user_signature = signature;
					SpUtils.setParam(mActivity, "user_signature", signature);
					setResult(12);
					finish();
				} else {
					UIUtils.showToastSafe(JsonUtils.getShowMsg(res));
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				UIUtils.showToastSafe("网络异常");
			}
		});
	}

	@Override
	protected boolean Condition() {
		return true;
	}

}
