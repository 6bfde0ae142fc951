/*
 * Lets the user rename a group. The group is picked by the group_id extra and the current name
 * comes from the group_name extra. Tapping the right title button runs save, which trims the text
 * and rejects an empty name. It then posts groupedit with the uniqid session header. Only an
 * answer with errorno 0 writes the name to GroupDao and returns it to the caller as the group_name
 * extra with RESULT_OK; an error answer or a network failure shows a toast and keeps the screen
 * open.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.utils.JsonUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.view.TitleView;

/**
 * 修改群名称, 成功后把新名称以 group_name 返回
 */
public class EditGroupNameActivity extends BaseActivity {

	private TitleView tv_titleview;
	private EditText et_group_name;
	/**
	 * Read once in onCreate and sent unchanged by every save.
	 */
	private String group_id;
	/**
	 * Set by save before the request starts, so setRequestParams and onSuccess send and store the
	 * same checked text.
	 */
	private String group_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group_name);
		group_id = getIntent().getStringExtra("group_id");
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		et_group_name = (EditText) findViewById(R.id.et_group_name);
		tv_titleview.setTitle("群名称");
		tv_titleview.setRightVisibility();
		tv_titleview.setRightTitle("保存");
		et_group_name.setText(getIntent().getStringExtra("group_name"));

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
		// Trimming turns input of only spaces, such as "   ", into an empty string, which the
		// check below rejects instead of sending.
		group_name = et_group_name.getText().toString().trim();
		if (TextUtils.isEmpty(group_name)) {
			UIUtils.showToastSafe("群名称不能为空");
			return;
		}
		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "groupedit", new WaveHttpUtils.NetWorkCallBack() {

			@Override
			public void setRequestParams(RequestParams params) {
				params.setHeader("uniqid", user.uniqid);
				params.addBodyParameter("group_id", group_id);
				params.addBodyParameter("group_name", group_name);
			}

			@Override
			public void onSuccess(String res) {
				if (JsonUtils.getErrorno(res) == 0) {
					GroupDao.getInstance().updataGroupName(group_id, group_name);
					Intent data = new Intent();
					data.putExtra("group_name", group_name);
					setResult(RESULT_OK, data);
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
