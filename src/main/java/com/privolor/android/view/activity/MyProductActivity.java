/*
 * Shows two tabs, "收藏商品" and "已买商品", with factory fragment 1 placed first and fragment 0 second;
 * the fragment list and titles are set before super.init() runs. The add button opens
 * ShoppingAccountActivity with is_come_product set to true, and Condition() is true only when the
 * first tab is showing.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.privolor.android.model.base.BaseUserActivity;

import java.util.ArrayList;

/**
 * 我的商品界面
 * 
 */
public class MyProductActivity extends BaseUserActivity {
	public static final int FROM_EXTRA = 20;
	public int come_from = -1;
	@Override
	protected void init() {
		come_from = getIntent().getIntExtra("come_from", -1);
		list = new ArrayList<Fragment>();
		titles = new String[]{"收藏商品","已买商品"};
		Fragment fragmentLists = factory.creatFragment(0);
		Fragment fragmentPraise = factory.creatFragment(1);
		// Fragments are added in reverse of their creation order, so index 0 of list holds factory
		// fragment 1.
		list.add(fragmentPraise);
		list.add(fragmentLists);
		super.init();
	}
	@Override
	public void initAddListener() {
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyProductActivity.this,ShoppingAccountActivity.class);
				intent.putExtra("is_come_product", true);
				startActivity(intent);
			}
		});
	}
	@Override
	protected boolean Condition() {
		return mViewPager.getCurrentItem()==0;
	}
}
