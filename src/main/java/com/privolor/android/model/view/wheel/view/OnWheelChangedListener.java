package com.privolor.android.model.view.wheel.view;

/**
 * 滚动轮选择改变状态事件监听器
 */
public interface OnWheelChangedListener {
	/**
	 * 改变当前滚动轮构成分子
	 * 
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
