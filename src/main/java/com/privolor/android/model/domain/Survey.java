/*
 * Extends Article with a vote: its id, title, subtitle, form and creation time, plus a list of
 * SurveyItem options. toString prints these together with fields inherited from Article.
 */
package com.privolor.android.model.domain;

import java.util.List;

public class Survey extends Article{

	public String show_time;// 更新时间
	public String survey_create_time;// 投票创建的时间
	public String survey_data_type_id;
	public String survey_id; // 投票项目的ID
	/**
	 * In toString a null list prints as "null" and an empty one as "[]".
	 */
	public List<SurveyItem> survey_items; // 每个投票子项
	public String survey_title; // 投票标题
	public String survey_subtitle; // 投票标题,子问题
	public String survey_type_id; // 投票形式 0: 文字  1:图文
	
	
	/**
	 * A non-static inner class, so each instance needs an enclosing Survey to be created.
	 */
	public class SurveyItem {
		public String item_id;
		public String survey_id;
		public String item_title;
		public String item_sort;
		public String item_value;
		public String item_create_time;
		public String item_relation_id;
	}


	/**
	 * SurveyItem declares no toString, so each item prints in Object's default class-and-hash
	 * form.
	 */
	@Override
	public String toString() {
		return "Survey [survey_subtitle=" + survey_subtitle
				+ ", survey_data_type_id="
				+ survey_data_type_id + ", survey_itemss="
				+ survey_items + ", survey_create_time="
				+ survey_create_time + ", survey_title=" + survey_title
				+ ", survey_type_id=" + survey_type_id + ", survey_id="
				+ survey_id + ", show_time=" + show_time + ", type_id="
				+ type_id + ", obj_id=" + obj_id + ", img=" + img
				+ ", create_time=" + create_time + ", type_name=" + type_name
				+ ", sub_type_id=" + sub_type_id + ", msg_type=" + msg_type
				+ ", userinfo=" + userinfo + ", recommend_time="
				+ recommend_time + ", recommend_reason=" + recommend_reason
				+ ", feedback_tag=" + feedback_tag + "]";
	}
	
}
