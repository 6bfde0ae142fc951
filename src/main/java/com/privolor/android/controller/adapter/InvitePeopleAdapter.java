/*
 * Lists users for inviting, each with a check mark that follows the user's is_select flag. The
 * rows are split into a title, recommended users, a second title, an invite card and the other
 * users, or into a title, the card and all users when recommendNum is zero. getCount, getItem and
 * getItemViewType share one position map driven by recommendNum. getView inflates or reuses a row
 * for each of three view types. For user rows, getView also stores the check image under a keyed
 * tag.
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
 * 邀请好友列表，可勾选用户
 */
public class InvitePeopleAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<User> user_list;
	/**
	 * How many entries at the start of user_list form the recommended section; it is zero until
	 * setRecommendPeopleNum is called.
	 */
	private int recommendNum;

	public InvitePeopleAdapter(Context context, ArrayList<User> user_list) {
		this.context = context;
		this.user_list = user_list;
	}

	public void setRecommendPeopleNum(int num) {
		this.recommendNum = num;
	}

	@Override
	public int getCount() {
		// Example: 4 users and recommendNum 1 give 7 rows (two titles, the card, four users); with
		// recommendNum 0 they give 6.
		return recommendNum > 0 ? user_list.size() + 3 : user_list.size() + 2;
	}

	@Override
	public User getItem(int position) {
		User user = null;

		// With recommendNum 1, position 1 maps to index 0. Position 2 is the title and 3 the card,
		// both null. Position 4 onward maps to position - 3.
		if (recommendNum > 0) {
			if (position > 0 && position <= recommendNum) {
				user = user_list.get(position - 1);
			} else if (position > (recommendNum + 2)) {
				user = user_list.get(position - 3);
			}
		} else {
			// Without recommendations the title and card fill positions 0 and 1, so position 2
			// maps to index 0.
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

	@Override
	public int getViewTypeCount() {
		// Group title, invite card and user row; the values 0, 1 and 2 index these types.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// 1 is the card, the only position left unmatched: recommendNum + 2 with recommendations,
		// position 1 without.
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

			// Only position 0 with recommendations uses the recommended title; all other title
			// rows show the friends list title.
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
				// Inflated without a holder; the click listener set here is kept by the view
				// whenever it is reused for the card.
				convertView = View.inflate(context,
						R.layout.item_invite_phone_contact, null);

				RelativeLayout rl_parent = (RelativeLayout) convertView
						.findViewById(R.id.rl_parent);
				rl_parent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Starts ContactActivity, passing a preset invitation message as the
						// "message" extra.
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
				convertView = View.inflate(context, R.layout.item_reg_categorys,
						null);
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
				// Sizes are set only when the row is first inflated (row 60dp, avatar 40dp);
				// reused rows keep them.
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

			User user = getItem(position);
			if (user != null) {
				// The default icon is set before the avatar request, so a reused row does not
				// start with the previous user's image.
				holder.civ_logo.setImageResource(R.drawable.wave_buddy_icon);
				holder.civ_logo.setImageUrl(user.user_avatar_img,
						UIUtils.dip2px(60), UIUtils.dip2px(60));

				holder.tv_category_name.setText(user.user_nickname);

				if (user.user_tags != null && user.user_tags.size() > 0) {
					StringBuffer sb = new StringBuffer();
					// Builds the summary by prefixing each tag with a space, e.g. tags "x" and "y"
					// become "Ta的标签: x y".
					for (int i = 0; i < user.user_tags.size(); i++) {
						sb.append(" ").append(user.user_tags.get(i));
					}

					holder.tv_category_summary.setText("Ta的标签:"
							+ sb.toString());
				} else {
					// Emptied so a reused row does not show the last user's tags.
					holder.tv_category_summary.setText("");
				}

				// Chosen on every bind from is_select, so the check mark follows the User object
				// rather than the recycled view.
				if (user.is_select) {
					holder.iv_select.setImageResource(R.drawable.icon_reg_checked);
				} else {
					holder.iv_select
							.setImageResource(R.drawable.icon_reg_unchecked);
				}
				
				// Stores the check image under the key R.id.add_second, beside the holder tag, so
				// it can be fetched from the row view alone; this is set only for rows with a
				// user.
				convertView.setTag(R.id.add_second, holder.iv_select);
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
