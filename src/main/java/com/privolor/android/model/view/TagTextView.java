package com.privolor.android.model.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Hot-search tag chip. The search screens build it in code and set its look themselves
 * (padding, background, colour, size, gravity), so it is a plain TextView.
 */
public class TagTextView extends TextView {

	public TagTextView(Context context) {
		super(context);
	}

	public TagTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
