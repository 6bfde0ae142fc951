/*
 * Sets up a two-page user screen for one goods item on top of BaseUserActivity, reading goods_id
 * from the intent and filling the fragment list and titles before calling super.init.
 */
package com.privolor.android.view.activity;

import android.support.v4.app.Fragment;

import com.privolor.android.model.base.BaseUserActivity;

import java.util.ArrayList;

public class GoodsUserListActivity extends BaseUserActivity{
	public String goods_id;
	
	@Override
	protected void init() {
		goods_id = getIntent().getStringExtra("goods_id");
		isshow = true;
		list = new ArrayList<Fragment>();
		titles = new String[]{"收藏用户","已购用户"};
		
		Fragment fragmentLists = factory.creatFragment(11);
		Fragment fragmentPraise = factory.creatFragment(12);
		
		// Fragment 12 is added first, so it is page 0 and pairs with the first title.
		list.add(fragmentPraise);
		list.add(fragmentLists);	
		
		super.init();
	}
	@Override
	public void initAddListener() {

	}
	@Override
	protected boolean Condition() {
		return mViewPager.getCurrentItem() == 0;
	
	}

}
