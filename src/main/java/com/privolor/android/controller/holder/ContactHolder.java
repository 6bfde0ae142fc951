/*
 * Binds a phone contact row whose layout depends on whether the contact is already an app user.
 * Users show their nickname or mobile, a "from contacts" line, their avatar and a selected marker.
 * Non-users show their real name or mobile, a default image and an invite button, which opens the
 * SMS app with the text passed to the constructor.
 */
package com.privolor.android.controller.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.model.base.BaseHolder;
import com.privolor.android.model.domain.Contacts;
import com.privolor.android.model.view.CircleImageView;

public class ContactHolder extends BaseHolder<Contacts> {
	private CircleImageView civ_avatar;
	private TextView tv_invite;
	private TextView tv_selected;
	private TextView tv_name1;
	private TextView tv_name2;
	private View v_line;
	/**
	 * Body text preset in every invite SMS sent from this holder.
	 */
	private String sms;

	public ContactHolder(Context context, String sms) {
		super(context);
		this.sms = sms;
	}

	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.item_contact, null);
		civ_avatar = (CircleImageView) view.findViewById(R.id.civ_avatar);
		tv_invite = (TextView) view.findViewById(R.id.tv_invite);
		tv_selected = (TextView) view.findViewById(R.id.tv_selected);
		tv_name1 = (TextView) view.findViewById(R.id.tv_name1);
		tv_name2 = (TextView) view.findViewById(R.id.tv_name2);

		return view;
	}

	@Override
	public void setData(Contacts mData, int position) {
		super.setData(mData, position);
		// Each branch sets the visibility of every view it uses, because recycled rows keep the
		// previous contact's state.
		if (mData.is_user) {
			tv_name1.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);
			// The name falls back from nickname to mobile; if both are null, the line is hidden.
			if (mData.nickname != null) {
				tv_name1.setText(mData.nickname);
			} else if (mData.mobile != null) {
				tv_name1.setText(mData.mobile);
			} else {
				tv_name1.setVisibility(View.GONE);
			}
			if (mData.realname != null) {
				// The real name is shown after the 来自联系人 prefix.
				tv_name2.setText("来自联系人：" + mData.realname);
			} else {
				tv_name2.setVisibility(View.GONE);
			}
			// With no avatar the previous image is cleared so a recycled row shows none.
			if (!TextUtils.isEmpty(mData.avatar)){
			civ_avatar.setImageUrl(mData.avatar);
			} else {
				civ_avatar.setImageUrl(null);
				civ_avatar.setImageDrawable(null);
			}
			tv_invite.setVisibility(View.GONE);
			tv_selected.setVisibility(View.VISIBLE);
		} else {
			// Non-users always show the default wave photo.
			civ_avatar.setImageResource(R.drawable.icon_photo_wave);
			tv_name1.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.GONE);
			if (mData.realname != null) {
				tv_name1.setText(mData.realname);
			} else if (mData.mobile != null) {
				tv_name1.setText(mData.mobile);
			} else {
				tv_name1.setVisibility(View.GONE);
			}

			tv_selected.setVisibility(View.GONE);
			tv_invite.setVisibility(View.VISIBLE);

			// The contact is stored on the button, and the click handler reads it back from the
			// clicked view.
			tv_invite.setTag(mData);

			tv_invite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Contacts con = (Contacts) v.getTag();
					sendSMS(con.mobile);
				}
			});
		}

	}
	
	/**
	 * Opens the SMS app addressed to the phone with the body preset; a null mobile leaves the
	 * recipient empty.
	 */
	private void sendSMS(String phone) {

		Uri smsToUri = Uri.parse("smsto:" + (phone == null ? "" : phone));
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		intent.putExtra("sms_body", sms);
		context.startActivity(intent);
	}

}
