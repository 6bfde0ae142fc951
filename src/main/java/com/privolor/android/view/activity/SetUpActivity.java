/*
 * Four-page intro: initView inflates the page layouts into viewList, and initData binds them to
 * the ViewPager and adds one dot per page. A page-change listener moves the enabled state from the
 * old dot to the new one. dispatchTouchEvent sees every gesture, and a left swipe on the last page
 * opens HomeActivity and finishes this screen. The order in onCreate matters because initData
 * needs viewList filled to build the dots.
 */
package com.privolor.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SetUpActivity extends BaseActivity {

	private ViewPager vp_setup_images;
	/**
	 * Start point of the current touch, used on ACTION_UP to measure the swipe.
	 */
	private float downX;
	private float downY;
	private LinearLayout ll_points;
	/**
	 * Index of the page whose dot is enabled. It starts at 0 to match the ViewPager's first page.
	 */
	private int currentImagePager;
	private List<View> viewList = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		vp_setup_images.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				//取消原来的选中点
				ll_points.getChildAt(currentImagePager).setEnabled(false);
				// The previous dot is disabled first and then the new one enabled, so only one dot
				// is lit at a time.
				ll_points.getChildAt(position).setEnabled(true);
				//当前选中的position
				currentImagePager = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initData() {
		VpAdapter vpAdapter = new VpAdapter();
		vp_setup_images.setAdapter(vpAdapter);
		for (int i = 0; i < viewList.size(); i++) {
			//每一页对应的指示点
			View view = new View(mActivity);
			view.setBackgroundResource(R.drawable.start_point_selector);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dip2px(5), UIUtils.dip2px(5));
			//除了第一个点
			if(i != 0){
				// Dots are 5 dp square, with a 5 dp gap before every dot except the first.
				layoutParams.leftMargin = UIUtils.dip2px(5);
			}
			view.setLayoutParams(layoutParams);
			// All dots start disabled, and after the loop only the current page's dot is enabled.
			view.setEnabled(false);
			ll_points.addView(view);
		}
		ll_points.getChildAt(currentImagePager).setEnabled(true);
	}

	private void initView() {
		vp_setup_images = (ViewPager) findViewById(R.id.vp_setup_images);
		ll_points = (LinearLayout) findViewById(R.id.ll_points);
		View view_1 = View.inflate(mActivity, R.layout.item_start_setup_1, null);
		View view_2 = View.inflate(mActivity, R.layout.item_start_setup_2, null);
		View view_3 = View.inflate(mActivity, R.layout.item_start_setup_3, null);
		View view_4 = View.inflate(mActivity, R.layout.item_start_setup_4, null);
		viewList.add(view_1);
		viewList.add(view_2);
		viewList.add(view_3);
		viewList.add(view_4);
	}

	@Override
	protected boolean Condition() {
		return false;
	}

	class VpAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the View objects themselves, since instantiateItem returns them.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			float offsetX = event.getX() - downX;
			float offsetY = event.getY() - downY;
			// A swipe counts as horizontal when x travel exceeds y travel. Dragging left more than
			// 150 px on index 3, the last of four pages, leaves the intro: from x=600 to x=400
			// gives offsetX -200 and triggers it, and returning true consumes that up event.
			if(Math.abs(offsetX) > Math.abs(offsetY)){
				//横向滑动
				if(offsetX < -150){
					//左滑
					if(vp_setup_images.getCurrentItem() == 3){
						// 跳转至app主页面
						startActivity(new Intent(mActivity, HomeActivity.class));
						mActivity.finish();
						return true;
					}
				}
			}
			break;
		}
		// All other events, including an up event that does not leave, take normal dispatch so the
		// ViewPager still pages.
		return super.dispatchTouchEvent(event);
	}
}
