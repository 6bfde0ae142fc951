/*
 * Shows the about screen: a title, the app's version name from SystemUtils, and three click
 * targets. The back button finishes, the protocol text opens WaveProtocolActivity, and the idea
 * text opens ChatActivity with the group GroupDao returns from getWaveGroup. onCreate inflates the
 * layout before initView looks up the views, and initView must run before initData and
 * initListener use them.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.dao.GroupDao;
import com.privolor.android.controller.listener.toChatOnclicklistener;
import com.privolor.android.controller.utils.SystemUtils;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.view.TitleView;

public class AboutWaveActivity extends BaseActivity {
	private TitleView tv_titleview;
	private TextView tv_wave_protocol;
	private TextView tv_version;
	private TextView tv_idea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_wave);

		initView();

		initData();

		initListener();
	}

	private void initView() {
		tv_titleview = (TitleView) findViewById(R.id.tv_titleview);
		tv_wave_protocol = (TextView) findViewById(R.id.tv_wave_protocol);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_idea = (TextView) findViewById(R.id.tv_idea);
	}

	private void initData() {
		tv_titleview.setTitle("关于我们");

		// The version name is appended directly after the label text, with no separator added.
		tv_version.setText("当前版本号" + SystemUtils.getVersionName());
	}

	private void initListener() {

		tv_idea.setOnClickListener(new toChatOnclicklistener(mActivity, GroupDao.getInstance().getWaveGroup(), null, null));

		tv_idea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The group is looked up when the text is clicked, not when the listener is
				// attached, so it reflects the DAO contents at click time.
				Group group = GroupDao.getInstance().getWaveGroup();
				Intent intent = new Intent(mActivity, ChatActivity.class);
				intent.putExtra("group", group);
				startActivity(intent);
			}
		});

		tv_titleview.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tv_wave_protocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mActivity, WaveProtocolActivity.class));
			}
		});

	}

	@Override
	protected boolean Condition() {
		return true;
	}
}
