/*
 * Lists the users stored as a JSON array under "user_list" in the "_startup" preferences. Tapping
 * a user opens ChangeOtherActivity in visitor mode for that user. If no string is stored, the list
 * gets no adapter and no click handler, so it stays empty.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.privolor.android.app.R;
import com.privolor.android.controller.holder.UserItemHolder;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.base.BaseListViewAdapter;
import com.privolor.android.model.domain.User;

import java.io.Serializable;
import java.util.List;

public class VisitorActivity extends BaseActivity {

	private ListView lv_list;
	private List<User> user_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor);

		init();
	}

	private void init() {

		lv_list = (ListView) findViewById(R.id.lv_list);

		SharedPreferences sp = getSharedPreferences("_startup", MODE_PRIVATE);
		String json = sp.getString("user_list", "");
		if (!TextUtils.isEmpty(json)) {
			// The parsed list is kept in user_list so the click handler indexes the same rows the
			// adapter shows.
			user_list = JSON.parseArray(json, User.class);
			lv_list.setAdapter(new UserItemAdapter(user_list));
			lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mActivity, ChangeOtherActivity.class);
					intent.putExtra("is_visitor", true);
					// The cast needs User to implement Serializable; otherwise it throws when the
					// row is tapped.
					intent.putExtra("user", (Serializable) user_list.get(position));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * The public void(View) signature is the shape a layout onClick attribute needs; the method
	 * only closes the screen.
	 */
	public void back(View view) {
		finish();
	}

	class UserItemAdapter extends BaseListViewAdapter<User> {
		public UserItemAdapter(List<User> list) {
			super(list);
		}

		@Override
		public BaseHolder getHolder() {
			return new UserItemHolder(mActivity);
		}

	}

	@Override
	protected boolean Condition() {
		return true;
	}
}
