/*
 * Binds a Group into the card_fans_group row: its name, its logo, and a preview of the first entry
 * in group_chats along with that chat's send time. setData needs initView to have stored the four
 * views first.
 */
package com.privolor.android.controller.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.SmileUtils;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.view.RoundImageView;

public class UserGroupListHolder extends BaseHolder<Group> {
	private RoundImageView iv_group_avatar;
	private TextView tv_group_name;
	private TextView tv_group_chat_num;
	private TextView tv_chat_time;

	public UserGroupListHolder(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.card_fans_group, null);
		iv_group_avatar = (RoundImageView) view
				.findViewById(R.id.iv_group_avatar);
		tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
		tv_group_chat_num = (TextView) view
				.findViewById(R.id.tv_group_chat_num);
		tv_chat_time = (TextView) view.findViewById(R.id.tv_chat_time);
		return view;
	}

	@Override
	public void setData(Group mData, int position) {
		super.setData(mData, position);
		tv_group_name.setText(mData.group_name);
		// A null or empty logo shows the bundled placeholder drawable; otherwise bitmapUtils loads
		// the logo URL into the view.
		if(TextUtils.isEmpty(mData.group_logo)){
			iv_group_avatar.setImageResource(R.drawable.img_shop_placeholder);
		}else{
			bitmapUtils.display(iv_group_avatar, mData.group_logo);
		}
		// 设置最后一条
		if (mData.group_chats == null || mData.group_chats.isEmpty() || null==mData.group_chats.get(0)||TextUtils.isEmpty(mData.group_chats.get(0).chat_content)) {
			// The preview is hidden when the list is null or empty, when its first element is
			// null, or when that element's content is empty. INVISIBLE keeps the row's layout
			// space, unlike GONE.
			tv_group_chat_num.setVisibility(View.INVISIBLE);
			tv_chat_time.setVisibility(View.INVISIBLE);
		} else {
			tv_group_chat_num.setVisibility(View.VISIBLE);
			tv_chat_time.setVisibility(View.VISIBLE);
			String chat_content = mData.group_chats.get(0).chat_content;
			// The content is passed through SmileUtils.getSmiledText and set with the SPANNABLE
			// buffer type so the returned spans stay on the text.
			Spannable span = SmileUtils.getSmiledText(context, chat_content);
			tv_group_chat_num.setText(span, TextView.BufferType.SPANNABLE);
			tv_chat_time.setText(mData.group_chats.get(0).chat_send_time);
		}

	}

}
