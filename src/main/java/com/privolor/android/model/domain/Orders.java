/*
 * Models a curated list card: creator details, name, description, like and favourite counts, logo,
 * the contained items as ListItem objects, and flags for home page, origin and selection. toString
 * dumps the list fields and a subset of Card fields.
 */
package com.privolor.android.model.domain;

import java.util.List;

//潮单
public class Orders extends Card {
      /**
       * 0 means the current user has not liked the list, 1 means they have.
       */
      public int active_user_is_like;//当前用户是否顶过该清单_0代表未顶_1代表已顶 *
      public String user_nickname;//创建用户的昵称 *
      public String user_avatar_img;
      public String list_name;
      public int list_fav_num;
      public int list_like_num;
      public String list_description;
      public String list_create_time;
      public String list_id;
      public String user_id;
      public int user_is_fav;
	public String list_logo;
	/**
	 * A separate text count, not derived from list_items, so the two can disagree.
	 */
	public String list_item_num;
	public String list_item_type_id;
	public List<ListItem> list_items;
	public String chat_num;
	public int is_home_page;
	public int list_from;
	/**
	 * Starts false on every new instance.
	 */
	public boolean ischecked=false;//第一次为false；

	@Override
	public String toString() {
		// Card fields after is_my, such as card_offset and show_msg, are not printed.
		return "Orders [list_description=" + list_description
				+ ", list_like_num=" + list_like_num + ", list_create_time="
				+ list_create_time + ", user_nickname=" + user_nickname
				+ ", list_name=" + list_name + ", active_user_is_like="
				+ active_user_is_like + ", list_from="+list_from+", user_avatar_img=" + user_avatar_img
				+ ", list_item_type_id=" + list_item_type_id + ", list_id="
				+ list_id + ", user_id=" + user_id + ", list_item_num="
				+ list_item_num + ", list_fav_num=" + list_fav_num
				+ ", chat_num=" + chat_num + ", user_is_fav=" + user_is_fav
				+ ", is_home_page=" + is_home_page + ", list_logo=" + list_logo
				+ ", list_items=" + list_items + ", ischecked=" + ischecked + ", type_id=" + type_id + ", obj_id=" + obj_id + ", img=" + img + ", create_time=" + create_time + ", type_name=" + type_name + ", sub_type_id=" + sub_type_id + ", msg_type=" + msg_type + ", userinfo=" + userinfo + ", show_time=" + show_time + ", topic_id=" + topic_id + ", recommend_time=" + recommend_time + ", recommend_reason=" + recommend_reason + ", feedback_tag=" + feedback_tag + ", group_info=" + group_info + ", location=" + location + ", is_my=" + is_my + "]";
	}
	
}
