package com.jalmelin.sword.cache;

/**
 *
 * 图片url转化接口
 *
 */
public interface UrlTransformer {

	/**
	 * 转化过的字符串作为key值
	 * @param urlStr 图片原始url
	 * @return key值
	 */
	public String transform(String urlStr);
}
