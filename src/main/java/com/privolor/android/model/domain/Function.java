/*
 * A function-entry card: a banner image and a list of prompt texts added to the Card fields.
 */
package com.privolor.android.model.domain;

import java.util.ArrayList;

public class Function extends Card  {
      	public String bg_img;//string	Banner图片 *
      	/**
      	 * Typed as ArrayList, so a value of another List type must be copied into an ArrayList
      	 * before it can be assigned.
      	 */
      	public ArrayList<String> msg;//array	提示文字数组,
		@Override
		public String toString() {
			// Prints Card fields up to group_info, leaving out topic_id.
			return "Function [bg_img=" + bg_img + ", msg=" + msg + ", type_id=" + type_id + ", obj_id=" + obj_id + ", img=" + img + ", create_time=" + create_time + ", type_name=" + type_name + ", sub_type_id=" + sub_type_id + ", msg_type=" + msg_type + ", userinfo=" + userinfo + ", show_time=" + show_time + ", recommend_time=" + recommend_time + ", recommend_reason=" + recommend_reason + ", feedback_tag=" + feedback_tag + ", group_info=" + group_info + "]";
		}
      	
      
}
