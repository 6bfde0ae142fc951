/*
 * Builds the birth-date dialog entirely in code: the constructor lays out a button row above three
 * wheels, each fed by a NumberAdapter over a fixed number range. A change on the year or month
 * wheel runs updateDays, which swaps in a day adapter of the right length. setDate positions all
 * three wheels from a numeric date, and the sure button reads each wheel's current index back
 * through its adapter's text.
 */
package com.privolor.android.model.view;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.view.wheel.adapter.WheelViewAdapter;
import com.privolor.android.model.view.wheel.view.OnWheelChangedListener;
import com.privolor.android.model.view.wheel.view.WheelAdapter;
import com.privolor.android.model.view.wheel.view.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 出生日期选择框: three wheels (year, month, day) with "取消" and "确定". The day wheel follows
 * the chosen year and month. "确定" passes the date to the OnBirthListener as strings, month and
 * day with two digits ("1990", "01", "05"), and closes the dialog.
 */
public class ChangeBirthDialog extends Dialog implements View.OnClickListener {

	/** 可选的最早年份 */
	private static final int MIN_YEAR = 1900;

	private Context context;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private TextView tv_cancel;
	private TextView tv_sure;
	private NumberAdapter yearAdapter;
	private NumberAdapter monthAdapter;
	private NumberAdapter dayAdapter;
	private OnBirthListener onBirthListener;

	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}

	public ChangeBirthDialog(Context context) {
		super(context);
		this.context = context;
		// The no-title feature has to be requested before setContentView; the window layout is set
		// afterwards so the dialog spans the screen width.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createContentView());
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private View createContentView() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		tv_cancel = createButton("取消");
		tv_sure = createButton("确定");
		buttons.addView(tv_cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(tv_sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		// The year wheel runs from MIN_YEAR to the current year, so index i stands for MIN_YEAR +
		// i; the month and day wheels start at 1, so index i stands for i + 1.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		yearAdapter = new NumberAdapter(context, MIN_YEAR, thisYear, "%d");
		monthAdapter = new NumberAdapter(context, 1, 12, "%02d");
		dayAdapter = new NumberAdapter(context, 1, 31, "%02d");
		wv_year = createWheel(yearAdapter);
		wv_month = createWheel(monthAdapter);
		wv_day = createWheel(dayAdapter);
		wheels.addView(wv_year, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		wheels.addView(wv_month, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		wheels.addView(wv_day, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(wheels);

		// One listener serves both wheels, since either one can change the month's length; the day
		// wheel needs none.
		OnWheelChangedListener dayRange = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(dayRange);
		wv_month.addChangingListener(dayRange);
		return root;
	}

	private TextView createButton(String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(Color.parseColor("#fb7222"));
		tv.setPadding(0, UIUtils.dip2px(12), 0, UIUtils.dip2px(12));
		tv.setOnClickListener(this);
		return tv;
	}

	private WheelView createWheel(NumberAdapter adapter) {
		WheelView wheel = new WheelView(context);
		wheel.setViewAdapter(adapter);
		return wheel;
	}

	/**
	 * Gives the day wheel as many days as the chosen month has in the chosen year, keeping the
	 * chosen day where it still exists.
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Clearing first leaves the day of month at 1; without it today's day would stay set, and
		// a day such as 31 with February would roll into March and report 31 days. The month index
		// is 0-based, like Calendar.MONTH.
		calendar.set(Calendar.YEAR, MIN_YEAR + wv_year.getCurrentItem());
		calendar.set(Calendar.MONTH, wv_month.getCurrentItem());
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Worked case: year index 100 (2000) and month index 1 (February) give 29 days, and a
		// chosen day index of 30 (the 31st) is clamped to 28, the 29th. Equal counts leave the
		// adapter and the selection untouched.
		if (days != dayAdapter.getItemsCount()) {
			int day = Math.min(wv_day.getCurrentItem(), days - 1);
			dayAdapter = new NumberAdapter(context, 1, days, "%02d");
			wv_day.setViewAdapter(dayAdapter);
			wv_day.setCurrentItem(day);
		}
	}

	/**
	 * 设置选中的日期; month and day start at 1.
	 */
	public void setDate(int year, int month, int day) {
		// updateDays runs before the day is set, so the day wheel already has the chosen month's
		// length when day - 1 is applied.
		wv_year.setCurrentItem(year - MIN_YEAR);
		wv_month.setCurrentItem(month - 1);
		updateDays();
		wv_day.setCurrentItem(day - 1);
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	public void onClick(View v) {
		// The listener is called without a null check, so setBirthdayListener must come before the
		// sure button is tapped; either button closes the dialog.
		if (v == tv_sure) {
			onBirthListener.onClick(yearAdapter.getItem(wv_year.getCurrentItem()),
					monthAdapter.getItem(wv_month.getCurrentItem()), dayAdapter.getItem(wv_day.getCurrentItem()));
		}
		dismiss();
	}

	/**
	 * Wheel items for the numbers min..max, each shown as its text formatted with format.
	 */
	private static class NumberAdapter implements WheelViewAdapter, WheelAdapter {

		private Context context;
		private int min;
		private int max;
		private String format;

		NumberAdapter(Context context, int min, int max, String format) {
			this.context = context;
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			// The range is inclusive, so 1..12 gives 12 items.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			// Locale.US keeps the digits ASCII whatever the device locale; with "%02d", index 4 of
			// the month adapter gives "05".
			return String.format(Locale.US, format, min + index);
		}

		@Override
		public int getMaximumLength() {
			// The widest text is that of max, e.g. "31" for the days, 2 characters.
			return String.format(Locale.US, format, max).length();
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView tv = createTextView();
			tv.setText(getItem(index));
			return tv;
		}

		/**
		 * Blank slots use the same styled TextView, so they take the same height as the numbered
		 * rows.
		 */
		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			return createTextView();
		}

		private TextView createTextView() {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setTextColor(Color.parseColor("#333333"));
			tv.setPadding(0, UIUtils.dip2px(8), 0, UIUtils.dip2px(8));
			return tv;
		}

		/** The numbers never change, so there is nothing to observe. */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
}
