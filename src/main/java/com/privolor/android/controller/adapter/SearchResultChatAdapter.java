/*
 * Binds group-chat search results for a query into a list and inserts one extra row at position
 * num that offers to start a new group chat about the query. getCount, getItem and getItemViewType
 * all use num, set through setFirstPageSize, to shift positions around that row. getView inflates
 * one of two layouts depending on the view type. Group rows reuse an AboutGroupHolder and show
 * logos, name, the last message with emoticons and its time, a hot-tag image, the member count and
 * tags.
 */
package com.privolor.android.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.privolor.android.app.R;
import com.privolor.android.controller.utils.SmileUtils;
import com.privolor.android.controller.utils.UIUtils;
import com.privolor.android.model.application.WaveApplication;
import com.privolor.android.model.domain.Group;
import com.privolor.android.model.view.CircleImageView;
import com.privolor.android.model.view.tag.Tag;
import com.privolor.android.model.view.tag.TagListView;
import com.privolor.android.view.activity.ChatActivity;
import com.privolor.android.view.activity.CreateGroup_1_Activity;
import com.privolor.android.view.activity.SearchResultActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * @Title: SearchResultChatAdapter.java
 * @Package com.privolor.android.controller.adapter
 * @Description: 搜索查询结果--->关于查询词的群聊结果适配器
 */
public class SearchResultChatAdapter extends BaseAdapter {

	private SearchResultActivity context;
	private ArrayList<Group> aboutGroupList;
	private String query;
	private BitmapUtils bitmapUtils;
	private int num;

	/**
	 * The activity is kept so the click handlers can read its sword field and start activities
	 * from it; if the cast fails, the exception is caught and the field keeps its default.
	 */
	public SearchResultChatAdapter(Context context, String query, ArrayList<Group> aboutGroupList) {
		try {
			this.context = (SearchResultActivity) context;
		} catch (Exception e) {
		}
		this.aboutGroupList = aboutGroupList;
		this.query = query;
		this.bitmapUtils = WaveApplication.getBitmapUtils();
	}

	/**
	 * Sets where the entry row sits; until this is called, num is 0 and the entry row is first.
	 */
	public void setFirstPageSize(int num) {
		this.num = num;
	}
	
	public int getAbsTypePosition() {
		return this.num;
	}

	@Override
	public int getCount() {
		// The extra one is the entry row for starting a group chat, which is not in
		// aboutGroupList.
		return aboutGroupList.size() + 1;
	}

	@Override
	public Group getItem(int position) {
		// Positions after the entry row are shifted back by one. For example, with num = 3 and
		// five groups, positions 0 to 2 map to groups 0 to 2 and positions 4 and 5 map to groups 3
		// and 4. getView never calls this for the entry row itself.
		return position > num ? aboutGroupList.get(position - 1) : aboutGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// There are two view types, so the ListView recycles entry-row views and group-row views
		// separately and never hands one layout to the other.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == num ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = this.getItemViewType(position);
		switch (type) {
		case 0:
			if (convertView == null) {
				// The listener and the highlighted text are set up only when the view is first
				// inflated; a recycled entry view keeps what it showed before.
				convertView = View.inflate(context, R.layout.item_search_result_chat_enter, null);
				LinearLayout ll_groupjoin = (LinearLayout)convertView.findViewById(R.id.ll_groupjoin);
				ll_groupjoin.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,CreateGroup_1_Activity.class);
						// The query passed on comes from the activity's sword field, not from this
						// adapter's query field.
						intent.putExtra("query", context.sword);
						intent.putExtra("status", 0);
						context.startActivity(intent);
					}
				});
				
				TextView tv_query_word = (TextView) convertView.findViewById(R.id.tv_query_word);
				// The prefix has four characters, so the highlight covers exactly the query. For a
				// two-character query, it spans indexes 4 to 6.
				UIUtils.setTextPartColor(tv_query_word, "发起关于" + query + "的群聊", "#e9691d", 4, 4 + query.length());
			}
			break;
		case 1:
			AboutGroupHolder holder;
			if (convertView == null) {
				holder = new AboutGroupHolder();
				convertView = View.inflate(context, R.layout.item_search_result_group, null);
				holder.tlv_tag = (TagListView) convertView.findViewById(R.id.tlv_tag);
				holder.riv_icon = (CircleImageView) convertView.findViewById(R.id.riv_icon);
				holder.riv_icon2 = (CircleImageView) convertView.findViewById(R.id.riv_icon2);
				holder.iv_hot_tag = (ImageView) convertView.findViewById(R.id.iv_hot_tag);
				holder.tv_group_user_num = (TextView) convertView.findViewById(R.id.tv_group_user_num);
				holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
				holder.tv_chat_content = (TextView) convertView.findViewById(R.id.tv_chat_content);
				holder.tv_chat_send_time = (TextView) convertView.findViewById(R.id.tv_chat_send_time);
				holder.tlv_tag.setFlag(false);
				holder.tlv_tag.setTextSize(10);
				convertView.setTag(holder);
			} else {
				holder = (AboutGroupHolder) convertView.getTag();
			}

			Group group = getItem(position);
			// The group is stored on the tag view so the shared click listener reads the group
			// currently bound to this row, even after the view is recycled.
			holder.tlv_tag.setTag(group);
			if (group.group_logos != null && group.group_logos.size() > 0) {
				// The placeholder is shown first, and then the first logo is loaded at 60dp
				// square. The second icon is set only when there are at least two logos.
				holder.riv_icon.setImageResource(R.drawable.wave_buddy_icon);
				holder.riv_icon.setImageUrl(group.group_logos.get(0), UIUtils.dip2px(60),
						UIUtils.dip2px(60));
				if (group.group_logos.size() > 1) {
					holder.riv_icon2.setImageResource(R.drawable.wave_buddy_icon3);
					holder.riv_icon2.setImageUrl(group.group_logos.get(1), UIUtils.dip2px(60),
							UIUtils.dip2px(60));
				}
			}

			holder.tv_group_name.setText(group.group_name);

			Spannable span = SmileUtils.getSmiledText(context, group.last_msg.chat_content);
			holder.tv_chat_content.setText(span, TextView.BufferType.SPANNABLE);

			long currentTime = System.currentTimeMillis();
			SimpleDateFormat formatter;
			// Messages older than one day show the date, newer ones the time
			if (currentTime - group.last_msg.chat_create_time > 1 * 24 * 60 * 60 * 1000l) {
				formatter = new SimpleDateFormat("yy/MM/dd");
			} else {
				formatter = new SimpleDateFormat("HH:mm");
			}
			// The time is written only when the last message has content; otherwise the field is
			// cleared.
			if (!TextUtils.isEmpty(group.last_msg.chat_content)) {
				holder.tv_chat_send_time.setText(formatter.format(new Date(group.last_msg.chat_create_time)));
			} else {
				holder.tv_chat_send_time.setText("");
			}

			// The hot-tag image is hidden when it has no URL and otherwise loaded through the
			// shared BitmapUtils.
			if (TextUtils.isEmpty(group.hot_tag_image)) {
				holder.iv_hot_tag.setVisibility(View.GONE);
			} else {
				holder.iv_hot_tag.setVisibility(View.VISIBLE);
				bitmapUtils.display(holder.iv_hot_tag, group.hot_tag_image);
			}
			holder.tv_group_user_num.setText(String.valueOf(group.group_user_num));

			if (group.group_tags != null) {
				holder.tlv_tag.setVisibility(View.VISIBLE);
				// A new tag list is built on every bind, so a recycled row shows only this group's
				// tags.
				ArrayList<Tag> lists = new ArrayList<Tag>();
				for (int i = 0; i < group.group_tags.size(); i++) {
					holder.tlv_tag.setTagViewTextColorRes("#ffffff");
					Tag tag = new Tag();
					tag.setBackgroundResId(R.drawable.tag_bg2_xgc);
					tag.setTitle(group.group_tags.get(i));
					lists.add(tag);
				}
				holder.tlv_tag.setTags(lists);
				holder.tlv_tag.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ChatActivity.class);
						// Tapping the tags opens the chat screen for this group as an invite.
						intent.putExtra("is_invite", true);
						intent.putExtra("group", (Group) v.getTag());
						context.startActivity(intent);
					}
				});
			} else {
				holder.tlv_tag.setVisibility(View.GONE);
			}
			break;
		}

		return convertView;
	}

	/**
	 * Caches the group row's subviews so findViewById runs only when a row is first inflated.
	 */
	class AboutGroupHolder {
		public TagListView tlv_tag;
		public CircleImageView riv_icon;
		public CircleImageView riv_icon2;
		public ImageView iv_hot_tag;
		public TextView tv_group_user_num;
		public TextView tv_group_name;
		public TextView tv_chat_content;
		public TextView tv_chat_send_time;
	}
}
