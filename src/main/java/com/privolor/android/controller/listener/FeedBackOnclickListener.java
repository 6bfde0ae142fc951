/*
 * Handles a tap on a card's feedback control. It shows a centered popup of the card's feedback
 * tags and dims the activity behind it. Tapping a tag or the "no" button calls submitFeedBack.
 * That method first tells the hosting screen's handler to drop the card, then dismisses the popup,
 * then POSTs to the "feedback" endpoint. A card with no tags skips the popup and submits an empty
 * tag at once.
 */
package com.privolor.android.controller.listener;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.controller.utils.WaveHttpUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.Card;
import com.privolor.android.model.view.tag.Tag;
import com.privolor.android.model.view.tag.TagListView;
import com.privolor.android.model.view.tag.TagView;
import com.privolor.android.view.activity.ChangeOtherActivity;
import com.privolor.android.view.activity.HomeActivity;
import com.privolor.android.view.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

public class FeedBackOnclickListener implements View.OnClickListener {
	private Activity activity;
	/**
	 * Holds only the popup from the latest onClick. It is still null when the no-tags path submits
	 * before any popup exists, which is why submitFeedBack checks it.
	 */
	private PopupWindow popupWindow;
	private List<String> tags;
	private Card card;
	private List<Tag> mTags;
	private String className;

	public FeedBackOnclickListener(Activity activity, Card card) {
		this.activity = activity;
		this.tags = card.feedback_tag;
		this.card = card;
		// The class name is captured once and later decides which handler receives the removal
		// message.
		this.className = activity.getClass().getName();
	}

	@Override
	public void onClick(View v) {
		View contentView = View.inflate(activity, R.layout.feedback_pop_window,
				null);
		TagListView tlv_tag = (TagListView) contentView
				.findViewById(R.id.tlv_tag);

		TextView tv_no = (TextView) contentView.findViewById(R.id.tv_no);

		tv_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				submitFeedBack("");
			}
		});

		// This check comes after the "no" button is wired, so on this path the inflated view is
		// never shown and feedback is sent with an empty tag.
		if (tags == null || tags.size() == 0) {
			submitFeedBack("");
			return;
		}

		mTags = new ArrayList<Tag>();
		for (int i = 0; i < tags.size(); i++) {
			String string = tags.get(i);
			// Empty strings are skipped, but the id is still the index in the original list, so
			// tags ["a", "", "b"] get ids 0 and 2.
			if (!TextUtils.isEmpty(string)) {
				Tag tag = new Tag();
				tag.setId(i);
				tag.setChecked(true);
				// The title is padded with two spaces on each side, and onTagClick submits that
				// padded title: tag "a" is sent as "  a  ".
				tag.setTitle("  " + string + "  ");
				mTags.add(tag);
			}

		}
		// 设置tag
		tlv_tag.setTags(mTags);
		tlv_tag.setOnTagClickListener(new TagListView.OnTagClickListener() {

			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				submitFeedBack(tag.getTitle());
			}
		});

		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置背景阴影
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Sets the activity window alpha to 0.4. The dismiss listener below restores it to 1
		// whenever the popup closes, including when submitFeedBack dismisses it.
		lp.alpha = 0.4f;
		activity.getWindow().setAttributes(lp);

		popupWindow.setTouchable(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 取消背景阴影
				WindowManager.LayoutParams lp = activity.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);

			}
		});

		// 不拦截触摸事件
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch continue to the popup's normal handling.
				return false;
			}
		});

		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.shap_circle_white));

		// 居中显示
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
 	}

	/**
	 * 反馈
	 * @param tag 反馈的内容
	 */
	private void submitFeedBack(final String tag) {
		// 不等待请求结果，先通知界面移除该卡片
		Message msg = Message.obtain();
		msg.what = 5;
		msg.obj = card;
		// The activity class decides the receiver: HomeActivity routes to its home fragment at
		// index 0; any other activity must be a ChangeOtherActivity or the cast throws.
		if (className.equals("com.privolor.android.view.activity.HomeActivity")) {
			HomeFragment homeFragment = (HomeFragment) ((HomeActivity) activity)
					.getHomeFragment(0);
			homeFragment.handler.sendMessage(msg);
		} else {
			((ChangeOtherActivity) activity).handler.sendMessage(msg);
		}

		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		WaveHttpUtils.sendHttpConnect(HttpRequest.HttpMethod.POST, "feedback",
				new WaveHttpUtils.NetWorkCallBack() {

					@Override
					public void setRequestParams(RequestParams mParams) {
						mParams.setHeader("uniqid",
								WaveApplication.getInstance().getUser_2().uniqid);

						mParams.addBodyParameter("fb_type_id", "0");

						// The tag is sent as passed in, so a tag tap sends the padded title and
						// the "no" path sends an empty fb_tag_str.
						mParams.addBodyParameter("fb_tag_str", tag);
						// 取出卡片 ：type_id ，obj_id
						mParams.addBodyParameter("type_id", String.valueOf(card.type_id));
						mParams.addBodyParameter("obj_id", String.valueOf(card.obj_id));
					}

					@Override
					public void onSuccess(String res) {
						// 不进行处理
					}

					@Override
					public void onFailure(HttpException exc, String msg) {
						// The card was already removed before the request, so a failure only shows
						// a toast and the card stays gone.
						UIUtils.showToastSafe("网络异常");
					}
				});
	}

}
