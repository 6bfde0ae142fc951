/*
 * Shows two tabs, "我的清单" and "我的收藏", filled by factory fragments 5 and 6; the fragment list and
 * titles are set before super.init() runs. The add button opens CreateOrderActivity, and
 * Condition() is true only when come_from is not FROM_EXTRA and the first tab is showing.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseUserActivity;

import java.util.ArrayList;

public class MyListActivity extends BaseUserActivity{
	public static final int FROM_EXTRA = 40;
	public int come_from = -1;
	@Override
	protected void init() {
		// come_from stays -1 when the extra is missing, which never equals FROM_EXTRA.
		come_from = getIntent().getIntExtra("come_from", -1);
		list = new ArrayList<Fragment>();
		titles = new String[]{"我的清单","我的收藏"};
		Fragment fragmentLists = factory.creatFragment(5);
		Fragment fragmentPraise = factory.creatFragment(6);
		list.add(fragmentLists);
		list.add(fragmentPraise);
		super.init();
		setRightImage(R.drawable.icon_listnew);
	}
	@Override
	public void initAddListener() {
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MyListActivity.this,CreateOrderActivity.class));
			}
		});
	}
	@Override
	protected boolean Condition() {
		return come_from!=FROM_EXTRA&&mViewPager.getCurrentItem()==0;
	}
}
