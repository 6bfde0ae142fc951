/*
 * Shows and changes whether others may pull the user into group chats. The checkbox starts from
 * the local pulluserset value, which defaults to "1" when nothing is stored. Each toggle at once
 * posts pulluserset with is_set "1" or "0". Only an errorno 0 answer writes that value back to
 * SpUtils. On an error answer or a network failure a toast is shown, and the stored value stays as
 * it was.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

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
 * 群聊邀请设置: 是否允许别人拉我进群, "1" 开启 "0" 关闭, 存在 SpUtils 的 pulluserset
 */
public class EditPullUserActivity extends BaseActivity {

	private TitleView tv_titleview;
	private CheckBox cb_pull_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pull_user);
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		cb_pull_user = (CheckBox) findViewById(R.id.cb_pull_user);
		tv_titleview.setTitle("群聊邀请");
		tv_titleview.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The check state is restored before the listener is attached, so setting it here sends no
		// request.
		cb_pull_user.setChecked("1".equals(SpUtils.getParam(this, "pulluserset", "1")));
		cb_pull_user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				save(isChecked ? "1" : "0");
			}
		});
	}

	/**
	 * is_set is final so the anonymous callback can read it; the listener only ever passes "1" or
	 * "0".
	 */
	private void save(final String is_set) {
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "pulluserset", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", user.uniqid);
				params.addBodyParameter("is_set", is_set);
			}

			@Override
			public void onSuccess(String res) {
				if (JsonUtils.getErrorno(res) == 0) {
					SpUtils.setParam(mActivity, "pulluserset", is_set);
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
