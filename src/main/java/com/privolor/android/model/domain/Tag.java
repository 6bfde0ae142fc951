/*
 * Holds one tag's name, ids and counts as public fields.
 */
package com.privolor.android.model.domain;

public class Tag {
	public String tag_name;// 标签名字
	public int count;// 标签的总数量
	public int distinct;// 去除重复的标签数量
	public int tag_id;// 标签的tag_id
	public int id;
	public int stats_num;
}
