package com.privolor.android.model.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid dividers drawn with the theme's list divider: a line under every cell and one to the
 * right of every cell.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable mDivider;

	public DividerGridItemDecoration(Context context) {
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		mDivider = a.getDrawable(0);
		a.recycle();
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int size = dividerSize();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// 底部的横线
			int left = child.getLeft() - params.leftMargin;
			int right = child.getRight() + params.rightMargin + size;
			int top = child.getBottom() + params.bottomMargin;
			mDivider.setBounds(left, top, right, top + size);
			mDivider.draw(c);
			// 右侧的竖线
			top = child.getTop() - params.topMargin;
			int bottom = child.getBottom() + params.bottomMargin;
			left = child.getRight() + params.rightMargin;
			mDivider.setBounds(left, top, left + size, bottom);
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int size = dividerSize();
		outRect.set(0, 0, size, size);
	}

	/** listDivider is often a shape or colour without intrinsic size; it is then 1px. */
	private int dividerSize() {
		return Math.max(mDivider.getIntrinsicHeight(), 1);
	}
}
