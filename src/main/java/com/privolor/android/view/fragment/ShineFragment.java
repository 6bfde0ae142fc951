/*
 * Three-tab screen in which clickable headers (focus, recommend, newest) and a ViewPager of
 * ShinePager views stay in step. switchType is the single place that recolours the labels, shows
 * one underline and moves the pager. Header clicks and pager swipes both call it with the same
 * index numbering. mPagerList is ordered recommend, focus, newest, so page 0 is recommend, page 1
 * is focus and page 2 is newest. initView builds the headers and listeners, and initData then
 * creates the pagers and attaches the adapter.
 */
package com.privolor.android.view.fragment;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseFragment;
import com.privolor.android.view.fragment.shinePager.ShinePager;

import java.util.Arrays;
import java.util.List;

public class ShineFragment extends BaseFragment {
	private ViewPager mViewPager;//进行切换的ViewPager
	/**
	 * The adapter reports this as its count and indexes mPagerList by position, so it must not
	 * exceed the list size of 3.
	 */
	private int mPagerCount=3;//viewpager的数量
	private List<ShinePager> mPagerList;
	private TabPagerAdapter mAdapter;
	
	private final int FOCUS_TYPE=0;
	private final int RECOMMEND_TYPE=1;
	private final int NEWEST_TYPE=2;
	/**
	 * Holds the last tapped tab in switchType's numbering: 0 recommend, 1 focus, 2 newest.
	 */
	private int type=0;
	
	private TextView tv_focus;
	private TextView tv_recommend;
	private TextView tv_newest;
	private View focus_line;
	private View recommend_line;
	private View newest_line;
	private FrameLayout fl_focus;
	private FrameLayout fl_recommend;
	private FrameLayout fl_newest;
	@Override
	public View initView() {
		View view = View.inflate(mActivity,
				R.layout.fragment_shine_2, null);
		mViewPager = (ViewPager)view.findViewById(R.id.viewPager_shine);
		tv_focus = (TextView)view.findViewById(R.id.tv_focus);
		focus_line = view.findViewById(R.id.focus_line);
		tv_recommend = (TextView)view.findViewById(R.id.tv_recommend);
		recommend_line = view.findViewById(R.id.recommend_line);
		tv_newest = (TextView)view.findViewById(R.id.tv_newest);
		newest_line = view.findViewById(R.id.newest_line);
		fl_focus = (FrameLayout)view.findViewById(R.id.fl_focus);
		fl_recommend = (FrameLayout)view.findViewById(R.id.fl_recommend);
		fl_newest = (FrameLayout)view.findViewById(R.id.fl_newest);
		
		fl_focus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Focus maps to index 1 because the focus pager is second in mPagerList.
				type=1;
				switchType(type);
			}
		});
		fl_recommend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type=0;
				switchType(type);
			
			}
		});
		fl_newest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type=2;
				switchType(type);
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Swiping calls the same routine, so the header highlight follows the visible
				// page.
				switchType(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					 int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return view;
	}
	
	
	
	
	/**
	 * 
	 * 用于设置tab点击的状态
	 */
	private void switchType(int typeTemp){
		// Each case colours one label #fb7222 with its underline and the other two #333333, then
		// jumps to the page of the same index without a smooth scroll. Any other value changes
		// nothing.
		switch (typeTemp) {
		case 0:
			tv_focus.setTextColor(Color.parseColor("#333333"));
			tv_recommend.setTextColor(Color.parseColor("#fb7222"));
			tv_newest.setTextColor(Color.parseColor("#333333"));
			focus_line.setVisibility(View.GONE);
			recommend_line.setVisibility(View.VISIBLE);
			newest_line.setVisibility(View.GONE);
			mViewPager.setCurrentItem(0,false);
			break;

		case 1:
			tv_focus.setTextColor(Color.parseColor("#fb7222"));
			tv_recommend.setTextColor(Color.parseColor("#333333"));
			tv_newest.setTextColor(Color.parseColor("#333333"));
			focus_line.setVisibility(View.VISIBLE);
			recommend_line.setVisibility(View.GONE);
			newest_line.setVisibility(View.GONE);
			mViewPager.setCurrentItem(1,false);
			break;
		case 2:
			tv_focus.setTextColor(Color.parseColor("#333333"));
			tv_recommend.setTextColor(Color.parseColor("#333333"));
			tv_newest.setTextColor(Color.parseColor("#fb7222"));
			focus_line.setVisibility(View.GONE);
			recommend_line.setVisibility(View.GONE);
			newest_line.setVisibility(View.VISIBLE);
			mViewPager.setCurrentItem(2,false);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void initData() {
		super.initData();
		//初始化pager
		ShinePager focusShinePager=new ShinePager(mActivity, 0);
		ShinePager recommendShinePager=new ShinePager(mActivity, 1);
		ShinePager newestShinePager=new ShinePager(mActivity, 2);
		
		// This order, not the constructor arguments, decides the page positions, and it matches
		// switchType's cases.
		mPagerList=Arrays.asList(
				recommendShinePager,
				focusShinePager,
				newestShinePager);
		
		mAdapter=new TabPagerAdapter(mPagerCount, mPagerList);
		// Needs mViewPager from initView, so it only works after initView has run.
		mViewPager.setAdapter(mAdapter);
	}
	
	class TabPagerAdapter extends PagerAdapter{
		private int pager_count;
		private List<ShinePager> pagerList;
		
		public TabPagerAdapter(int pager_count,List<ShinePager> pagerList){
			this.pager_count=pager_count;	
			this.pagerList=pagerList;
		}

		@Override
		public int getCount() {
			return pager_count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view, so an identity comparison is enough.
			return view==object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view comes from the ShinePager at this position and is added when the pager
			// requests it.
			View pagerView=pagerList.get(position).getView();
			container.addView(pagerView);
			return pagerView;
		
			
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned as the key.
			container.removeView((View)object); 
		}
	}
	
}
