package com.privolor.android.model.view.popupview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privolor.android.controller.utils.UIUtils;

/**
 * Long-press menu of a comment: "复制" and "删除" for the user's own comment (mode 1), "复制" and
 * "举报" for anyone else's (mode 0). A tap on an action closes the menu and reports the action.
 */
public class CommentPopup extends PopupWindow implements View.OnClickListener {

	private Activity mActivity;
	private LinearLayout contentView;
	private TextView tv_paste;
	private TextView tv_delete;
	private TextView tv_report;
	private OnCommentPopupClickListener mOnCommentPopupClickListener;

	public interface OnCommentPopupClickListener {
		void onPasteClick(View v);

		void onDeleteClick(View v);

		void onReportClick(View v);
	}

	public CommentPopup(Activity activity, int mode) {
		super(activity);
		this.mActivity = activity;
		contentView = new LinearLayout(activity);
		contentView.setOrientation(LinearLayout.HORIZONTAL);
		contentView.setBackgroundColor(Color.parseColor("#cc000000"));
		tv_paste = addAction("复制");
		if (mode == 1) {
			tv_delete = addAction("删除");
		} else {
			tv_report = addAction("举报");
		}
		setContentView(contentView);
	}

	private TextView addAction(String text) {
		TextView tv = new TextView(mActivity);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setPadding(UIUtils.dip2px(15), UIUtils.dip2px(8), UIUtils.dip2px(15), UIUtils.dip2px(8));
		tv.setOnClickListener(this);
		contentView.addView(tv);
		return tv;
	}

	/**
	 * 设置popupwindow的样式: wraps its content, takes focus and closes on a touch outside it.
	 */
	public void setViewStyle() {
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnCommentPopupClickListener(OnCommentPopupClickListener l) {
		this.mOnCommentPopupClickListener = l;
	}

	/**
	 * Shows the menu centred over the top edge of the pressed row.
	 */
	public void showPopupWindow(View anchor) {
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int xoff = (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
		int yoff = -anchor.getHeight() - contentView.getMeasuredHeight() / 2;
		showAsDropDown(anchor, xoff, yoff);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v == tv_paste) {
			mOnCommentPopupClickListener.onPasteClick(v);
		} else if (v == tv_delete) {
			mOnCommentPopupClickListener.onDeleteClick(v);
		} else if (v == tv_report) {
			mOnCommentPopupClickListener.onReportClick(v);
		}
	}
}
