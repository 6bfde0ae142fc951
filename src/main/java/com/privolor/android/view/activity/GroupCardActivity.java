/*
 * Pages through the sub-groups of a Group passed in the intent, one GroupCardFragment per entry of
 * its group_list, in a ViewPager with previous and next buttons. The position field is updated
 * only by onPageSelected, and the buttons move one page from it. onPageSelected also hides the
 * previous button on the first page and the next button on the last. initView must run first since
 * initData and initListener use its views.
 */
package com.privolor.android.view.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseActivity;
import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.model.base.BaseFragmentPagerAdapter;
import com.privolor.android.model.domain.Group;
import com.privolor.android.view.fragment.GroupCardFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupCardActivity extends BaseActivity {
	private ViewPager vp_groups;
	private ImageButton ib_pre;
	private ImageButton ib_next;
	private List<Group> group_list;
	private List<BaseFragment> fragments;
	/**
	 * Index of the selected page; 0 until a page is selected.
	 */
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupcard);	
		initView();
		initData();
		initListener();
	}
	private void initListener() {
		ib_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp_groups.setCurrentItem(position-1);
			}
		});
		ib_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp_groups.setCurrentItem(position+1);
			}
		});
		vp_groups.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				GroupCardActivity.this.position = position;
				// Button visibility changes only here, so before any page is selected it is
				// whatever the layout sets.
				if(position == 0)
				{
					ib_pre.setVisibility(View.GONE);
					ib_next.setVisibility(View.VISIBLE);
				}
				else if(position == group_list.size()-1)
				{
					ib_next.setVisibility(View.GONE);
					ib_pre.setVisibility(View.VISIBLE);
				}else{
					ib_next.setVisibility(View.VISIBLE);
					ib_pre.setVisibility(View.VISIBLE);
				}
			}		
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				
			}		
			@Override
			public void onPageScrollStateChanged(int position) {
					
			}
		});
	}
	private void initData() {
		Group group = (Group)getIntent().getSerializableExtra("group");
		group_list = group.group_list;
		
		fragments = new ArrayList<BaseFragment>();
		
		// A null group_list leaves the pager with no pages.
		if(group_list!=null)
		{
			for (Group g : group_list) {
				GroupCardFragment fragment = new GroupCardFragment(GroupCardActivity.this, g);
				fragments.add(fragment);
			}	
		}
		BaseFragmentPagerAdapter myPageAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		
		vp_groups.setAdapter(myPageAdapter);
	}
	private void initView() {
		vp_groups = (ViewPager) findViewById(R.id.viewpager);
		ib_pre = (ImageButton)findViewById(R.id.ib_pre);
		ib_next = (ImageButton)findViewById(R.id.ib_next);
	}
	/**
	 * Public with a single View parameter, the form a layout's android:onClick attribute calls.
	 */
	public void finish(View view){
		finish();
	}
	@Override
	protected boolean Condition() {
		return vp_groups.getCurrentItem() == 0;
	}

}
