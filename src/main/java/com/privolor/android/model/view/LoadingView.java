/*
 * Builds a vertical column of a spinner and a label and places it in the middle of the frame.
 * tv_text is the only view kept in a field, so the label is the only part changed after creation.
 */
package com.privolor.android.model.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privolor.android.controller.utils.UIUtils;

/**
 * Loading overlay: a spinner with a label under it, centred in the view. Screens show and hide
 * it with setVisibility; setText changes the label.
 */
public class LoadingView extends FrameLayout {

	private TextView tv_text;

	public LoadingView(Context context) {
		super(context);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * init runs from each constructor, so views inflated from XML and ones built in code get the
	 * same content.
	 */
	private void init(Context context) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);

		ProgressBar progressBar = new ProgressBar(context);
		// The spinner is square, UIUtils.dip2px(40) on each side.
		content.addView(progressBar, new LinearLayout.LayoutParams(UIUtils.dip2px(40),
				UIUtils.dip2px(40)));

		tv_text = new TextView(context);
		tv_text.setText("加载中...");
		tv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv_text.setTextColor(Color.parseColor("#999999"));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = UIUtils.dip2px(8);
		content.addView(tv_text, textParams);

		// The column wraps its content and Gravity.CENTER centres it both ways in the frame;
		// CENTER_HORIZONTAL on the column lines the label up under the spinner.
		addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
	}

	public void setText(String text) {
		tv_text.setText(text);
	}
}
