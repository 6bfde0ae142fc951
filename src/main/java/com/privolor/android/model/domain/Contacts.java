package com.privolor.android.model.domain;

import java.io.Serializable;

/**
 * 联系人实体类
 *
 */
public class Contacts implements Serializable 
{
	/**
	 * 姓名
	 */
	public String realname;
	/**
	 * id
	 */
	public String id;
	/**
	 * 手机号
	 */
	public String mobile;
	/**
	 * 头像
	 */
	public String avatar;
	/**
	 * 昵称
	 */
	public String nickname;
	/**
	 * 是否是用户
	 */
	public boolean is_user;
}
