package com.privolor.android.model.view.tag;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.UIUtils;

import java.util.List;

/**
 * Lays out its children left to right and wraps them into rows. setTags fills it with one
 * TagView per Tag; screens may also add their own children (check boxes) with addView.
 */
public class TagListView extends ViewGroup {

	/** 标签之间的间距 */
	private int horizontalSpacing = UIUtils.dip2px(8);
	private int verticalSpacing = UIUtils.dip2px(8);

	private OnTagClickListener mOnTagClickListener;
	/**
	 * false makes the created tags ignore taps, so a click listener set on the whole list gets
	 * them instead.
	 */
	private boolean flag = true;
	/** 0 keeps the TagView's own text size */
	private int textSize;
	/** 0 keeps the TagView's own text colour */
	private int textColor;

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	public TagListView(Context context) {
		super(context);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTagClickListener(OnTagClickListener l) {
		this.mOnTagClickListener = l;
	}

	public void setFlag(boolean clickable) {
		this.flag = clickable;
	}

	/** Text size in sp of the tags created by later setTags calls. */
	public void setTextSize(int sp) {
		this.textSize = sp;
	}

	/** Takes a colour string such as "#ffffff" for the tags created by later setTags calls. */
	public void setTagViewTextColorRes(String color) {
		this.textColor = Color.parseColor(color);
	}

	/**
	 * Replaces all children with one TagView per tag.
	 */
	public void setTags(List<Tag> tags) {
		removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			addTag(tags.get(i));
		}
	}

	private void addTag(final Tag tag) {
		final TagView tagView = new TagView(getContext());
		tagView.setText(tag.getTitle());
		// Tags without a background of their own get the normal chip look, the same one a
		// screen restores when it un-highlights a tag.
		tagView.setBackgroundResource(tag.getBackgroundResId() != 0 ? tag.getBackgroundResId()
				: R.drawable.tag_normal);
		tagView.setCompoundDrawablesWithIntrinsicBounds(tag.getLeftDrawableResId(), 0,
				tag.getRightDrawableResId(), 0);
		if (textSize != 0) {
			tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		if (textColor != 0) {
			tagView.setTextColor(textColor);
		}
		if (flag) {
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(tagView, tag);
					}
				}
			});
		}
		addView(tagView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Children are measured against the full width; a row wraps when the next child does
		// not fit. UNSPECIFIED keeps everything on one row.
		int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingRight();

		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			usedWidth = Math.max(usedWidth, x + w);
			x += w + horizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
		int height = y + rowHeight + getPaddingBottom();
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
