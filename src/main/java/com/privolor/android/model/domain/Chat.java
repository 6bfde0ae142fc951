/*
 * Represents one chat message or conversation entry: ids for sender, receiver and group, content
 * and type, file and image download details for media messages, voice length, location, and a
 * last-message summary for conversation lists. The raw MessageBody from the IM library can travel
 * beside the flattened fields. Every field is public and set by callers, and toString dumps all of
 * them.
 */
package com.privolor.android.model.domain;

import com.easemob.chat.MessageBody;

import java.io.Serializable;

/**
 * Java serialization also writes chat_exts, user_info and msg_body, so any object placed in them
 * must itself be Serializable or writing a Chat fails.
 */
public class Chat implements Serializable{
	public String chat_id;
	public String group_id;//群组id
	public String user_id;//用户id
	public String chat_to_user_id;//聊天对象的id
	public String chat_content;//聊天内容
	public Card chat_exts;//聊天扩展参数
	public String chat_msg_type;//消息类型 图片、语音等
	public String chat_msg_id;//聊天消息id
	public int chat_status;//状态
	public String chat_send_time;//发送时间
	public String last_chat_create_time;//最后一条发送时间
	public String chat_from_im_id;// 发送人IMid
	public String chate_to_im_id;// 接受人的id
	/**
	 * A long, unlike the text timestamps chat_send_time and last_chat_create_time, so the two
	 * kinds cannot be compared directly.
	 */
	public long chat_create_time;// 创建时间
	
	public long file_length;
	public String file_name;
	public String remote_url;// 下载地址
	public String thumb_url;// 缩略图下载地址
	public String thumb_nail_secret;// 缩略图密码
	public String thumb_nail_url;// 缩略图地址
	public String secret; // 大图密码
	public String url;// 大图地址
	
	public int second; // 时长
	public String gps_address; // gps地址
	public String user_avatar_image;
	public String user_nickname;
	@Override
	public String toString() {
		// Reads fields declared below it too, since position in a class body does not limit access
		// from methods. Nested chat_exts and user_info print through their own toString.
		return "Chat [chat_id=" + chat_id + ", group_id=" + group_id
				+ ", user_id=" + user_id + ", chat_to_user_id="
				+ chat_to_user_id + ", chat_content=" + chat_content
				+ ", chat_exts=" + chat_exts + ", chat_msg_type="
				+ chat_msg_type + ", chat_msg_id=" + chat_msg_id
				+ ", chat_status=" + chat_status + ", chat_send_time="
				+ chat_send_time + ", chat_create_time=" + chat_create_time
				+ ", chat_from_im_id=" + chat_from_im_id + ", chate_to_im_id="
				+ chate_to_im_id + ", url=" + url + ", chat_body=" + chat_body
				+ ", msg_body=" + msg_body + ", thumb_url=" + thumb_url
				+ ", file_name=" + file_name + ", remote_url=" + remote_url
				+ ", secret=" + secret + ", thumb_nail_secret="
				+ thumb_nail_secret + ", thumb_nail_url=" + thumb_nail_url
				+ ", file_length=" + file_length + ", gps_address="
				+ gps_address + ", last_chat_create_time="
				+ last_chat_create_time + ", last_chat_id=" + last_chat_id
				+ ", last_chat_msg_type=" + last_chat_msg_type
				+ ", last_chat_send_time=" + last_chat_send_time
				+ ", user_avatar_img=" + user_avatar_img + ", second=" + second
				+ ", user_avatar_image=" + user_avatar_image
				+ ", last_chat_content=" + last_chat_content
				+ ", user_nickname=" + user_nickname + ", user_info="
				+ user_info + ", chat_ext_type=" + chat_ext_type
				+ ", user_location=" + user_location + "]";
	}
	
	public User user_info;
	public String user_avatar_img;
	public String chat_body;
	
	// 环信消息体
	public MessageBody msg_body; 
	// 最后一条信息
	public String last_chat_id;
	public String last_chat_msg_type;
	public String last_chat_send_time;
	public String last_chat_content;
	public int chat_ext_type;
	public String user_location;
	
	
	
	
	
	
	
	
}
