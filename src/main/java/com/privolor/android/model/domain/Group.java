/*
 * Models a chat group and its card: ids including the IM id, name, type, logos, tags, linked goods
 * or brand, counts, status, join and lock flags, recent chats and the last message. Because Card
 * has a group_info of type Group and Group extends Card, groups can nest, and group_list holds
 * further groups.
 */
package com.privolor.android.model.domain;

import java.util.List;

public class Group extends Card {
    public String group_id;//string	群id
    public String group_name;//string	群名称
    public String group_im_id;//string	群在环信中的对应id *
    public String group_type_id;//string	群类型
    public String group_logo;//string	群logo
    public List<String> group_logos;// 	群成员logo,
    public List<String> group_tags;//array	群标签
    public List<String> group_tag_name;//群标签名
    public List<Group> group_list;//array	群列表
    /**
     * Points to the goods or brand the group is about when the group type is one of those.
     */
    public String group_object_id;//	群组的关联ID（如果类型是商品群组、品牌群组，则此值是对应的商品ID、品牌ID）
    public String group_object_name;// ,	群组的关联对象的名称
    public String group_background;// ,	群组背景
    public String group_bg_color;
    public String group_owner;
    public String user_id;
    public String chat_num;//string	群消息总数*
    public String group_chat_num;// 	群聊天总数

    public String group_status;// 	状态
    public String group_user_logo;// ,	群成员头像
    public String group_tittle_2;//	标题2  * 
    public String group_tittle_1;// ,	标题1
    public String group_create_time;//	创建时间  *
    /**
     * 0 means not joined; left unset it reads 0.
     */
    public int user_joined;// 	是否加入群0为否
    public int is_lock;//是否锁定
    public String user_nickname;
    public String user_avatar_img;

	public int group_user_num;// 	群用户数量
	public List<Chat> group_chats; // 群内聊天内容

	// mark : 个人群组
	public String pull_user_nickname; // 拉人用户的name
	public String last_msg_time; // 最后一条消息发送时间
	public String pull_user_id;
	public Chat last_msg; // 消息列表中最后一条消息
	/**
	 * Starts true on every new instance, unlike the int flags, which start at 0.
	 */
	public boolean pull_user = true;
	public String hot_tag_image;
	public String chat_type;
	public String goods_id;
	public String goods_name;
	public String goods_image;


	@Override
	public String toString() {
		// Nested group_list, group_chats and last_msg print through their own toString, so output
		// grows with them; no Card fields are printed.
		return "Group [group_id=" + group_id + ", group_name=" + group_name + ", group_im_id=" + group_im_id + ", group_type_id=" + group_type_id + ", group_logo=" + group_logo + ", group_logos=" + group_logos + ", group_tags=" + group_tags + ", group_tag_name=" + group_tag_name + ", group_list=" + group_list + ", group_object_id=" + group_object_id + ", group_object_name=" + group_object_name + ", group_background=" + group_background + ", user_id=" + user_id + ", chat_num=" + chat_num + ", group_chat_num=" + group_chat_num + ", group_status=" + group_status + ", group_user_logo=" + group_user_logo + ", group_tittle_2=" + group_tittle_2 + ", group_tittle_1=" + group_tittle_1 + ", group_create_time=" + group_create_time + ", user_joined=" + user_joined + ", group_user_num=" + group_user_num + ", group_chats=" + group_chats + ", pull_user_nickname=" + pull_user_nickname + ", last_msg_time=" + last_msg_time + ", pull_user_id=" + pull_user_id + ", last_msg=" + last_msg + ", pull_user=" + pull_user + ", is_lock=" + is_lock + "]";
	}
}
