/*
 * Turns an image url into a cache key by taking the text after the third '/' and replacing '.',
 * '/' and ':' with '_' and dropping '?'. Without three slashes and some text after the third, the
 * key is empty.
 */
package com.jalmelin.sword.cache;

/**
 *
 * (图片key提取器)
 *
 */
class DefaultUrlTransformer implements UrlTransformer {

	@Override
	public String transform(String str) {
		String ret = "";
		if (!str.contains("/")) {
			return ret;
		}
		int index = str.indexOf("/") + 1;
		if (str.length() == index) {
			return ret;
		}
		
		String sep = str.substring(index, str.length());
		if (!sep.contains("/")) {
			return ret;
		}
		int twoIndex = sep.indexOf("/") + 1;
		if (str.length() == index + twoIndex) {
			return ret;
		}
		
		sep = sep.substring(twoIndex, sep.length());
		if (!sep.contains("/")) {
			return ret;
		}
		int threeIndex = sep.indexOf("/") + 1;
		if (str.length() == index + twoIndex + threeIndex) {
			return ret;
		}
		
		// key is everything after the third '/', with separators flattened
		sep = sep.substring(threeIndex, sep.length());
		return sep.replace("?", "").replace(".", "_").replace('/', '_').replace(':', '_');
	}

}
