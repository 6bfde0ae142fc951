package com.privolor.android.model.view.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.privolor.android.model.view.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动轮: a vertical picker. It shows VISIBLE_ITEMS rows of the adapter's item views with the
 * current item in the middle, between two lines. Dragging or flinging scrolls it; when the
 * movement stops it settles on the nearest item.
 */
public class WheelView extends View {

	/** 显示的行数 */
	private static final int VISIBLE_ITEMS = 5;
	/** Duration of the settle animation, ms */
	private static final int JUSTIFY_DURATION = 300;
	/** Delay between two animation steps, ms */
	private static final int FRAME_DELAY = 16;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;

	/**
	 * The item views around the current item, drawn by hand; firstItem is the index of its first
	 * child (it may be out of range, which shows an empty item).
	 */
	private LinearLayout itemsLayout;
	private int firstItem;
	private int itemHeight = 0;

	/** How far the items are moved from their resting place, px; positive is downwards. */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean isFlinging;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;

	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#dddddd"));
		linePaint.setStrokeWidth(2);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (isScrollingPerformed) {
					// A touch stops a running fling or settle where it is.
					scroller.forceFinished(true);
					removeCallbacks(scrollStep);
					isFlinging = false;
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				isFlinging = true;
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				removeCallbacks(scrollStep);
				postDelayed(scrollStep, FRAME_DELAY);
				return true;
			}
		});
	}

	/**
	 * One step of a fling or settle animation; it posts itself again until the scroller is done.
	 */
	private Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (isFlinging) {
				isFlinging = false;
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	/**
	 * Shows the items of viewAdapter; the current item is kept, or becomes the last item when
	 * the new adapter has fewer.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects index at once (an index out of range is ignored) and reports the change to the
	 * changing listeners.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Fills itemsLayout with the views of the items from VISIBLE_ITEMS/2 + 1 above the current
	 * item to as many below it, and lays them out.
	 */
	private void rebuildItems() {
		itemsLayout.removeAllViews();
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		int half = VISIBLE_ITEMS / 2 + 1;
		firstItem = currentItem - half;
		for (int i = firstItem; i <= currentItem + half; i++) {
			View view;
			if (i >= 0 && i < count) {
				view = viewAdapter.getItem(i, null, itemsLayout);
			} else {
				view = viewAdapter.getEmptyItem(null, itemsLayout);
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		layoutItems(getWidth());
		invalidate();
	}

	private void layoutItems(int width) {
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
				MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		if (itemsLayout.getChildCount() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		layoutItems(widthMode == MeasureSpec.EXACTLY ? widthSize : 0);
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutItems(right - left);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemHeight == 0) {
			return;
		}
		int centerTop = (getHeight() - itemHeight) / 2;
		canvas.save();
		int dy = centerTop - (currentItem - firstItem) * itemHeight + scrollingOffset;
		canvas.translate(getPaddingLeft(), dy);
		itemsLayout.draw(canvas);
		canvas.restore();
		// 选中项上下的两条线
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isFlinging) {
			justify();
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
		}
		invalidate();
	}

	/**
	 * Moves the items by delta px. Each whole item passed changes the current item; the wheel
	 * stops at its first and last items.
	 */
	private void doScroll(int delta) {
		if (itemHeight == 0) {
			return;
		}
		scrollingOffset += delta;
		int count = getItemsCount();
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		if (pos < 0) {
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - passed * itemHeight;
		// No more than one item of pull beyond either end.
		if (currentItem == 0 && scrollingOffset > itemHeight) {
			scrollingOffset = itemHeight;
		} else if (currentItem == count - 1 && scrollingOffset < -itemHeight) {
			scrollingOffset = -itemHeight;
		}
		invalidate();
	}

	/**
	 * Settles on the nearest item with a short animation, or finishes at once when the items
	 * are already in place.
	 */
	private void justify() {
		if (scrollingOffset == 0 || itemHeight == 0) {
			finishScrolling();
			return;
		}
		int offset = scrollingOffset;
		int distance = -offset;
		if (offset > itemHeight / 2 && currentItem > 0) {
			distance = itemHeight - offset;
		} else if (offset < -itemHeight / 2 && currentItem < getItemsCount() - 1) {
			distance = -itemHeight - offset;
		}
		startScrolling();
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		removeCallbacks(scrollStep);
		postDelayed(scrollStep, FRAME_DELAY);
	}
}
