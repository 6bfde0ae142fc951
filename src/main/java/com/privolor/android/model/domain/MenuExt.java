/*
 * A menu extension: a client action, its content, an image and a jump link.
 */
package com.privolor.android.model.domain;

public class MenuExt {
	public String action;   // 对应的客户端动作
	public String content;  // 动作的相关内容
	public String image; // 图片
	public String jump_url; // 跳转的链接
}
