/*
 * Shows a User as a row of avatar, nickname and signature, and opens ChangeOtherActivity for that
 * user when the row is tapped.
 */
package com.privolor.android.controller.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.view.activity.ChangeOtherActivity;

public class UserItemHolder extends BaseHolder<User> {

	/**
	 * The inflated root is kept so setData can attach the click listener to the whole row.
	 */
	private View view;
	private CircleImageView civ_avatar;
	private TextView tv_user_name;
	private TextView tv_signature;

	public UserItemHolder(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		view = View.inflate(context, R.layout.item_visitor, null);
		civ_avatar = (CircleImageView) view.findViewById(R.id.civ_avatar);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		tv_signature = (TextView) view.findViewById(R.id.tv_signature);
		return view;

	}

	@Override
	public void setData(final User user, int position) {
		super.setData(user, position);
		civ_avatar.setImageUrl(user.user_avatar_img);
		tv_user_name.setText(user.user_nickname);
		tv_signature.setText(user.user_signature);
		// Each bind replaces the previous listener with one that captures the current user, so a
		// reused row never opens the user it showed before. The user is passed as an Intent extra,
		// with is_visitor set to true.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			     Intent intent = new Intent(context,ChangeOtherActivity.class);
			     intent.putExtra("is_visitor", true);
			     intent.putExtra("user", user);
			     context.startActivity(intent);
			}
		});
	}
}
