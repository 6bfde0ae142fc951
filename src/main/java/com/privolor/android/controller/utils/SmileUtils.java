/*
 * Builds the emoji picker entries and turns their text tokens back into pictures. getSmiledText
 * scans for the same bracketed token the picker inserts and lays an ImageSpan over each one whose
 * name resolves to a drawable in the app's package.
 */
package com.privolor.android.controller.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji: the text token "[ee_N]" stands for the drawable ee_N (N = 1..35); chat text carries the
 * tokens and the views show the drawables.
 */
public class SmileUtils {

	private static final int COUNT = 35;
	private static final Pattern TOKEN = Pattern.compile("\\[(ee_\\d+)\\]");

	/**
	 * 表情面板用的drawable名字
	 */
	public static List<String> getExpressionNames() {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= COUNT; i++) {
			names.add("ee_" + i);
		}
		return names;
	}

	/**
	 * 表情名字对应的文字
	 */
	public static String getExpressionText(String name) {
		return "[" + name + "]";
	}

	/**
	 * 把文字中的表情换成图片
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// Null text yields an empty Spannable.
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
		Matcher matcher = TOKEN.matcher(spannable);
		while (matcher.find()) {
			// getIdentifier returns 0 for unknown names, so a token such as "[ee_99]" matches the
			// pattern but stays plain text.
			int resId = context.getResources().getIdentifier(matcher.group(1), "drawable", context.getPackageName());
			if (resId != 0) {
				spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
