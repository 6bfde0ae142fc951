package com.privolor.android.model.view.wheel.view;

/**
 * 滚动轮接口
 */
public interface WheelAdapter {

	/**
	 * 获取元素数量
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * 获取一个元素
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text
	 */
	public String getItem(int index);

	/**
	 * Returns maximum item length.
	 * 
	 * @return the maximum item length
	 */
	public int getMaximumLength();
}
