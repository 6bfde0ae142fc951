/*
 * Reserves the drawable's intrinsic height under each row in getItemOffsets and fills that gap in
 * onDraw, so the last row gets a divider too.
 */
package com.privolor.android.model.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable under every row of a vertical list, as tall as the drawable's intrinsic
 * height.
 */
public class ItemDivider extends RecyclerView.ItemDecoration {

	private Drawable mDivider;

	public ItemDivider(Context context, int drawableRes) {
		mDivider = context.getResources().getDrawable(drawableRes);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Left and right come from the list's padding, not from the row, so every divider has the
		// same width.
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider starts at the row's bottom plus its bottom margin, which is where the
			// reserved offset begins.
			int top = child.getBottom() + params.bottomMargin;
			mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
	}
}
