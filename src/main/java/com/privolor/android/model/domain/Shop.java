/*
 * Carries one shop's data as public fields: names, counts, logo and image addresses, status,
 * follow state, recent goods and follow-relation fields; fields such as type_id and obj_id come
 * from Card. Nothing here checks or converts values, and toString joins a fixed set of fields into
 * one line.
 */
package com.privolor.android.model.domain;

import java.util.List;

public class Shop extends Card{
	public String channel_name;
	/**
	 * Kept as text, while goods_num below holds its count as an int.
	 */
	public String shop_goods_num;
	public String shop_name;
	public String shop_id;
	public String shop_new_goods_num;// 用来显示头部我的小店里新增数目
	public String shop_name_first_word;// 小店名称第一个字
	public String shop_goods_avg_price;// 商品平均值
	
	public String shop_logo;
	public String shop_image;
	public String shop_description;
	public String shop_create_time;
	/**
	 * A string, so callers compare it with "0", "1" or "2" as text, not as numbers.
	 */
	public String shop_status;// 0正常 1冻结 2不存在
	public String user_id;
	public List<Goods> shop_goods;// 最新上架的三件商品图片
	public List<String> shop_goods_imgs;// 最新上架的多件商品图片
	public int shop_is_follow;//是否关注 0未关注 1已关注
	public int chat_num; // 小店新消息数
	public int shop_follow_num; // 小店被关注数
	public String shop_is_recommend; // 是否推荐
	public int goods_num; // 多商铺,双商铺会 返回商品数量
	public int is_show_hot; //是否显示hot
	/*以下属性关注和点赞使用*/
	public String follow_id;
	public String follow_object_id;
	public String follow_object_type_id;
	public String follow_create_time;
	/**
	 * Prints only the fields named in this concatenation; a null field shows as "null".
	 */
	@Override
	public String toString() {
		return "Shop [channel_name=" + channel_name + ", shop_goods_num="
				+ shop_goods_num + ", shop_name=" + shop_name + ", shop_id="
				+ shop_id + ", shop_new_goods_num=" + shop_new_goods_num
				+ ", shop_name_first_word=" + shop_name_first_word
				+ ", shop_follow_num=" + shop_follow_num
				+ ", shop_log=" + shop_logo + ", shop_goods="
				+ shop_goods + ", chat_num=" + chat_num
				+ ", shop_is_recommend=" + shop_is_recommend + ", shop_status="
				+ shop_status + ", shop_create_time=" + shop_create_time
				+ ", type_id=" + type_id + ", obj_id=" + obj_id + ", img="
				+ img + ", create_time=" + create_time + ", type_name="
				+ type_name + ", msg_type=" + msg_type + ", userinfo="
				+ userinfo + ", show_time=" + show_time + ", recommend_time="
				+ recommend_time + ", recommend_reason=" + recommend_reason
				+ "]";
	}
	
}
