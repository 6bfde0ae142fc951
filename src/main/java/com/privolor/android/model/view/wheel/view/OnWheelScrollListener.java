package com.privolor.android.model.view.wheel.view;

/**
 * 滚动轮对象滚动监听器接口类
 */
public interface OnWheelScrollListener {
	/**
	 * 开始滚动
	 * 
	 * @param wheel
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 结束滚动
	 * 
	 * @param wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
