/*
 * Feeds a ListView with sections built from one user list. With recommendations, the rows are a
 * title, the recommended users, a second title, an invite card, then the remaining users. With
 * recommendNum zero, the rows are a title, the card, then every user. getCount, getItem and
 * getItemViewType must agree on this position map. getView picks a layout by view type, reuses
 * convertView through a tag holder, and fills user rows from getItem. recommendNum decides which
 * map applies; it stays zero until setRecommendPeopleNum sets it.
 */
package com.privolor.android.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolor.android.app.R;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.domain.User;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.view.activity.ContactActivity;

import java.util.ArrayList;

/**
 * 聊天列表界面 的Adapter
 */
public class CommunicationAdapter extends BaseAdapter {

	private ArrayList<User> user_list;
	private Context context;
	/**
	 * Number of leading user_list entries shown under the recommended title; zero removes that
	 * section and its title.
	 */
	private int recommendNum;

	public CommunicationAdapter(Context context, ArrayList<User> user_list) {
		this.context = context;
		this.user_list = user_list;
	}

	public void setRecommendPeopleNum(int num) {
		this.recommendNum = num;
	}

	@Override
	public int getCount() {
		// Adds the non-user rows: two titles plus the card when there are recommendations,
		// otherwise one title plus the card. For example, 5 users with recommendNum 2 give 8 rows.
		return recommendNum > 0 ? user_list.size() + 3 : user_list.size() + 2;
	}

	@Override
	public User getItem(int position) {
		User user = null;

		// With recommendNum 2 and 5 users, positions 1-2 give indices 0-1. Positions 3 and 4
		// (title and card) give null. Positions 5-7 subtract 3 to reach indices 2-4.
		if (recommendNum > 0) {
			if (position > 0 && position <= recommendNum) {
				user = user_list.get(position - 1);
			} else if (position > (recommendNum + 2)) {
				user = user_list.get(position - 3);
			}
		} else {
			// Positions 0 and 1 are the title and card, so users begin at position 2, which is
			// index 0.
			if (position > 1) {
				user = user_list.get(position - 2);
			}
		}

		return user;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// listview 显示三种不同 item 类型
	@Override
	public int getViewTypeCount() {
		// Type 0 is a group title, 1 the invite card and 2 a user row; getItemViewType must return
		// only these values.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Starts at 1 (the card), the one position neither branch assigns: recommendNum + 2 with
		// recommendations, position 1 without.
		int type = 1;
		// 当推荐人数大于0 listview position 的显示类型
		if (recommendNum > 0) {
			if (position == 0 || position == recommendNum + 1) {
				type = 0;
			} else if (position != recommendNum + 2) {
				type = 2;
			}
		} else {
			if (position == 0) {
				type = 0;
				// 直接显示卡片div，所以当全部好友列表在第二个位置
			} else if (position != recommendNum + 1) {
				type = 2;
			}
		}

		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TitleHolder titleHolder;

		UserHolder holder;

		// ListView recycles by view type, so a non-null convertView here came from a row of the
		// same type and carries the matching tag.
		switch (getItemViewType(position)) {
		case 0:
			// 分组标题
			if (convertView == null) {
				titleHolder = new TitleHolder();
				convertView = View.inflate(context,
						R.layout.item_search_result_group_title, null);
				titleHolder.tv_category_title = (TextView) convertView
						.findViewById(R.id.tv_category_title);
				convertView.setTag(titleHolder);
			} else {
				titleHolder = (TitleHolder) convertView.getTag();
			}

			// Position 0 gets the recommended title only when recommendations exist; every other
			// title row is the friends list title.
			if (recommendNum > 0) {
				if (position == 0) {
					titleHolder.tv_category_title.setText("推荐");
				} else {
					titleHolder.tv_category_title.setText("好友列表");
				}
			} else {
				titleHolder.tv_category_title.setText("好友列表");
			}

			break;
		case 1:
			// 邀请通讯录好友的卡片
			if (convertView == null) {
				// The card has no holder; its click listener is attached once on inflation and
				// stays with the view when it is reused.
				convertView = View.inflate(context,
						R.layout.item_invite_phone_contact, null);

				RelativeLayout rl_parent = (RelativeLayout) convertView
						.findViewById(R.id.rl_parent);
				rl_parent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens ContactActivity with a preset invitation text in the "message"
						// extra.
						Intent intent = new Intent(context, ContactActivity.class);
						intent.putExtra("message", "Hi，有问题要问你啦！快来跟我聊~http://a.app.qq.com/o/simple.jsp?pkgname=com.privolor.android.app【边逛边聊】");
						context.startActivity(intent);
					}
				});
			}
			break;
		case 2:
			if (convertView == null) {
				holder = new UserHolder();
				convertView = View.inflate(context,
						R.layout.item_communication_contact, null);
				holder.civ_logo = (CircleImageView) convertView
						.findViewById(R.id.civ_logo);
				holder.tv_category_name = (TextView) convertView
						.findViewById(R.id.tv_category_name);
				holder.tv_category_summary = (TextView) convertView
						.findViewById(R.id.tv_category_summary);
				holder.iv_select = (ImageView) convertView
						.findViewById(R.id.iv_select);

				RelativeLayout rl_parent = (RelativeLayout) convertView
						.findViewById(R.id.rl_parent);
				// The 60dp row height and 40dp avatar size are set only on inflation; recycled
				// rows keep them.
				ViewGroup.LayoutParams rlParams = rl_parent.getLayoutParams();
				rlParams.height = UIUtils.dip2px(60);
				rl_parent.setLayoutParams(rlParams);

				ViewGroup.LayoutParams params = holder.civ_logo
						.getLayoutParams();
				params.width = UIUtils.dip2px(40);
				params.height = UIUtils.dip2px(40);
				holder.civ_logo.setLayoutParams(params);

				convertView.setTag(holder);
			} else {
				holder = (UserHolder) convertView.getTag();
			}

			System.out.println("holder  user "+position);
			User user = getItem(position);
			if (user != null) {
				// Resets to the default icon before requesting this user's avatar, so a recycled
				// row starts from that icon rather than another user's picture.
				holder.civ_logo.setImageResource(R.drawable.wave_buddy_icon);
				holder.civ_logo.setImageUrl(user.user_avatar_img,
						UIUtils.dip2px(60), UIUtils.dip2px(60));

				holder.tv_category_name.setText(user.user_nickname);

				if (user.user_tags != null && user.user_tags.size() > 0) {
					StringBuffer sb = new StringBuffer();
					// Each tag gets a leading space, so tags "a" and "b" show as "Ta的标签: a b".
					for (int i = 0; i < user.user_tags.size(); i++) {
						sb.append(" ").append(user.user_tags.get(i));
					}

					holder.tv_category_summary.setText("Ta的标签:"
							+ sb.toString());
				} else {
					// Cleared so a recycled row does not keep the tags of the user it showed
					// before.
					holder.tv_category_summary.setText("");
				}
			}
			
			break;
		}

		return convertView;
	}

	/**
	 * viewholder
	 */
	class UserHolder {
		public CircleImageView civ_logo;
		public TextView tv_category_name;
		public TextView tv_category_summary;
		public ImageView iv_select;
	}

	class TitleHolder {
		public TextView tv_category_title;
	}
}
