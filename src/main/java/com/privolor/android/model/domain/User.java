/*
 * Carries one user's profile as public fields: identity, contact and login values, location,
 * counts of follows and actions, tags, relation flags and shine fields; other fields come from
 * Card. toString renders them for logs and routes a few sensitive values through mask.
 */
package com.privolor.android.model.domain;

import java.util.List;

public class User extends Card {
	public String user_id;
	public String user_nickname;
	public String user_mobile;
	public String user_sex;
	public String user_avatar_img;
	public String user_status;
	public String im_login_name;
	/**
	 * Held in memory next to im_login_name; toString masks this value.
	 */
	public String im_login_passwd;
	public String uniqid;
	/**
	 * Photos are held as Card objects, so in toString each entry appears through its own toString.
	 */
	public List<Card> user_imgs;// 用户照片数组
	public int user_fans_num;// 被关注的数量
	public int user_follow_num; // 用户关注别人的数量
	public String user_ext_id;
	public String user_is_parent;// 是否育有子女
	public String user_baby_birthday;// baby生日
	public String user_birthday;
	public String user_gps_address;// 地址
	public String user_sexual_orientation;// 性取向
	public String user_signature;// 签名
	public String device_id;
	public String device_udid;

	public String user_gps_lng;
	public String user_gps_lat;
	public String user_last_time;// 用户最后登录时间
	/**
	 * A text flag, compared as "0" or "1" strings rather than ints.
	 */
	public String user_star_status;// 大神标识 0:普通 1：大神
	// 大神标签
	public List<String> user_geek_tag;
	public String user_ext_create_time;
	public int user_fav_num;// 用户点赞的数量
	public int user_shine_num;// 用户秀的数量
	public int user_list_num;// 用户买同款的数量
	public int user_vote_num;// 用户游玩投票的数量
	public int user_buy_num;// 用户直接买的数量
	public int user_group_num;// 用户拼的数量
	public List<String> user_tags;
	/**
	 * These three flags are ints, unlike string flags above such as user_is_parent.
	 */
	public int is_friend; // 是否是好友
	public int user_is_follow; //是否关注
	public int user_is_buy; //是否购买
	public String user_is_married; //婚姻状态
	
	/**
	 * Not set anywhere in this class; starts false.
	 */
	public boolean is_select;// 是否选择
	
	// 大神的秀数据关系表字段
	public String shine_id;
	public String shine_status;
	public String shine_video_time;
	/**
	 * A nested record; toString prints it through its own toString, or "null" when unset.
	 */
	public Orders list_info;
	
	/**
	 * Only the five values passed through mask are hidden; device ids, birthdays and nickname
	 * print as stored.
	 */
	@Override
	public String toString() {
		// Prints every field; mobile, IM password and GPS position are masked.
		return "User [user_id=" + user_id + ", user_nickname="
				+ user_nickname + ", user_mobile=" + mask(user_mobile)
				+ ", user_sex=" + user_sex + ", user_avatar_img="
				+ user_avatar_img + ", user_status=" + user_status
				+ ", im_login_name=" + im_login_name + ", im_login_passwd="
				+ mask(im_login_passwd) + ", uniqid=" + uniqid + ", user_imgs="
				+ user_imgs + ", user_fans_num=" + user_fans_num
				+ ", user_ext_id=" + user_ext_id + ", user_is_parent="
				+ user_is_parent + ", user_baby_birthday="
				+ user_baby_birthday + ", user_birthday=" + user_birthday
				+ ", user_is_married=" + user_is_married + ", user_gps_address="
				+ mask(user_gps_address) + ", user_tags=" + user_tags
				+ ", user_sexual_orientation=" + user_sexual_orientation
				+ ", user_signature=" + user_signature + ", device_id="
				+ device_id + ", device_udid=" + device_udid
				+ ", user_gps_lng=" + mask(user_gps_lng) + ", user_gps_lat="
				+ mask(user_gps_lat) + ", user_last_time=" + user_last_time
				+ ", user_star_status=" + user_star_status
				+ ", user_geek_tag=" + user_geek_tag
				+ ", user_ext_create_time=" + user_ext_create_time
				+ ", user_fav_num=" + user_fav_num + ", user_shine_num="
				+ user_shine_num + ", user_list_num=" + user_list_num
				+ ", user_vote_num=" + user_vote_num + ", user_buy_num="
				+ user_buy_num + ", user_group_num=" + user_group_num + ", user_follow_num=" + user_follow_num + 
				", list_info=" + list_info + ", is_friend=" + is_friend + ", user_is_follow=" + user_is_follow + ", user_is_buy=" + user_is_buy 
				+ ", is_select=" + is_select + ", shine_id=" + shine_id + ", shine_status="
				+ shine_status + ", shine_video_time=" + shine_video_time
				+ "]";
	}

	/**
	 * Returns the word "null" for a missing value and "***" for any other, so a log still shows
	 * whether a field was set without showing its content or its length.
	 */
	private static String mask(String value) {
		return value == null ? "null" : "***";
	}



}
