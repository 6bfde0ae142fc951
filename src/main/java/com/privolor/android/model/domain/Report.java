/*
 * Data for a report against some object: reporter name, target type and id, content, selected
 * options, reason and origin.
 */
package com.privolor.android.model.domain;

import java.io.Serializable;

public class Report implements Serializable{
	public String user_name;

	/**
	 * Text here, whereas Card.type_id is an int.
	 */
	public String type_id;
	public String obj_id;
	public String obj_content;
	/**
	 * 举报数据，‘|’为分隔符
	 */
	public String options;
	public String reason;
	public String from;
	@Override
	public String toString() {
		return "Report [user_name=" + user_name + ", type_id=" + type_id
				+ ", obj_id=" + obj_id + ", obj_content=" + obj_content
				+ ", options=" + options + ", reason=" + reason + ", from="
				+ from + "]";
	}
}
