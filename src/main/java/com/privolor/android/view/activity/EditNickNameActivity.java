/*
 * Edits the signed-in user's nickname, prefilled from user.user_nickname. Save trims the text and
 * refuses an empty value with a toast. It then posts userinfoedit with type 7 and the nickname as
 * value under the uniqid header. On errorno 0 it updates the in-memory user, persists
 * user_nickname through SpUtils and finishes with result code 10. An error answer shows the
 * server's message and a network failure a generic toast; in both cases the screen stays open.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
 * 编辑昵称, 保存成功返回 10
 */
public class EditNickNameActivity extends BaseActivity {

	private TitleView tv_titleview;
	private EditText et_nickname;
	/**
	 * Holds the trimmed text between save and the asynchronous callback, so the value sent and the
	 * value stored on success are the same.
	 */
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_nickname);
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		tv_titleview.setTitle("昵称");
		tv_titleview.setRightVisibility();
		tv_titleview.setRightTitle("保存");
		et_nickname.setText(user.user_nickname);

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
		nickname = et_nickname.getText().toString().trim();
		if (TextUtils.isEmpty(nickname)) {
			UIUtils.showToastSafe("昵称不能为空");
			return;
		}
		// userinfoedit type 7 = 昵称
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "userinfoedit", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", user.uniqid);
				params.addBodyParameter("type", "7");
				params.addBodyParameter("value", nickname);
			}

			@Override
			public void onSuccess(String res) {
				if (JsonUtils.getErrorno(res) == 0) {
					// The field on user and the SpUtils key are both updated, so the running
					// session and a later start read the same nickname.
					user.user_nickname = nickname;
					SpUtils.setParam(mActivity, "user_nickname", nickname);
					setResult(10);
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
