/*
 * Models a brand card for feeds and brand pages: identity and naming, images, follow and group
 * counts, tag lists, nested goods, shops and fans, plus follow-record fields. The nested Goods,
 * Shop and User lists let one object carry a whole detail page, and next_page tells the caller
 * whether another page can be requested. toString flattens it with a subset of Card fields.
 */
package com.privolor.android.model.domain;

import java.util.List;

public class Brand extends Card {
	public String brand_id;//string	品牌id ,
	public String brand_name;//string	中文名字 ,
	public String brand_new_goods_num;//string	新商品数  ,
	/**
	 * Sits next to brand_new_goods_num and, like it, is text rather than a number, so it must be
	 * parsed before arithmetic.
	 */
	public String brand_goods_num;
	public String brand_en_name;//string	英文名字 ,
	public String brand_backgroud;//string	背景图 ,
	public String brand_logo;//string	logo图片url地址 ,
	public String brand_name_first_word;//string	名字首字母,
	public String brand_is_recommend;//是否推荐 ,
	/**
	 * Text holding "0", "1" or "-1", so checks must compare strings, for example
	 * "-1".equals(brand_status), not ints.
	 */
	public String brand_status;//string	正常0、软删除1、永久删除-1  ,
	public String brand_create_time;//创建时间  ,
	public int brand_follow_num;//int	关注数  ,
	/**
	 * Any value above 0 means followed, so test > 0; a check for == 1 would miss a value such as
	 * 2.
	 */
	public int brand_is_follow;//int	是否关注  (0:没有关注,大于0:已关注)
	public int group_user_num;//	群成员数量 ,
	public List<String> brand_tagss;//array	标签  ,* tags数组为空，则没有标签
	public String brand_description;//string	品牌描述  ,
	public List<Goods> brand_goods;//	品牌商品  *
	/**
	 * Paging flag: 0 means no further data, and any other value means more can be loaded.
	 */
	public int next_page;//int	是否有数据,0为无数据，否则为有数据 ,
	public int goods_num;//	商品数量 *
	/**
	 * Unlike brand_tagss, which holds plain strings, this holds Tag objects in the same format
	 * goods use.
	 */
	public List<Tag>goods_tagss;//array	品牌标签 * (和商品一样的格式)
	/**
	 * Nothing in this class derives it from brand_new_goods_num; it holds whatever value was
	 * assigned.
	 */
	public int is_show_hot;//是否显示新商品标示 brand_new_goods_num>0时，值为1 *
	public String brand_ext_id;//brand_ext_id 品牌详细编号 *
	public String brand_country;//brand_country 品牌产地 *
	public String brand_found_date;//brand_found_date 品牌成立时间  *
	public String brand_name_pinyin;//brand_name_pinyin 品牌名拼音 *
	public String brand_ext_create_time;//brand_ext_create_time 品牌详细创建时间  *
	public String chat_num;// chat_num 群里发消息条数   *
	public String follow_id;//follow_id 关注id  *
	public String user_id;//user_id 用户id  *
	public String follow_object_type_id;//follow_object_type_id 关注类型  *
	public String follow_object_id;//follow_object_id 关注对象id  *
	public String follow_create_time;//follow_create_time 关注时间  *
	public String brand_summary;// brand_summary 品牌详情  *
	public List<Shop>shop_list;//shop_list   *
	public int shop_num;//shop_num 店铺个数 *
	public List<User>brand_fans_list;//brand_fans_list 品牌粉丝列表   *
 
    @Override
	public String toString() {
		// Nested lists print through their elements' toString, so output grows with brand_goods,
		// shop_list and brand_fans_list. Among Card fields it omits topic_id, location, is_my and
		// those after group_info.
		return "Brand [brand_id=" + brand_id + ", brand_name=" + brand_name + ", brand_new_goods_num=" + brand_new_goods_num + ", brand_en_name=" + brand_en_name + ", brand_backgroud=" + brand_backgroud + ", brand_logo=" + brand_logo + ", brand_name_first_word=" + brand_name_first_word + ", brand_is_recommend=" + brand_is_recommend + ", brand_status=" + brand_status + ", brand_create_time=" + brand_create_time + ", brand_follow_num=" + brand_follow_num + ", brand_is_follow=" + brand_is_follow + ", group_user_num=" + group_user_num + ", brand_tagss=" + brand_tagss + ", brand_description=" + brand_description + ", brand_goods=" + brand_goods + ", next_page=" + next_page + ", goods_num=" + goods_num + ", goods_tagss=" + goods_tagss + ", is_show_hot=" + is_show_hot + ", brand_ext_id=" + brand_ext_id + ", brand_country=" + brand_country + ", brand_found_date=" + brand_found_date + ", brand_name_pinyin=" + brand_name_pinyin + ", brand_ext_create_time=" + brand_ext_create_time + ", chat_num=" + chat_num + ", follow_id=" + follow_id + ", user_id=" + user_id + ", follow_object_type_id=" + follow_object_type_id + ", follow_object_id=" + follow_object_id + ", follow_create_time=" + follow_create_time + ", brand_summary=" + brand_summary + ", shop_list=" + shop_list + ", shop_num=" + shop_num + ", brand_fans_list=" + brand_fans_list + ", type_id=" + type_id + ", obj_id=" + obj_id + ", img=" + img + ", create_time=" + create_time + ", type_name=" + type_name + ", sub_type_id=" + sub_type_id + ", msg_type=" + msg_type + ", userinfo=" + userinfo + ", show_time=" + show_time + ", recommend_time=" + recommend_time + ", recommend_reason=" + recommend_reason + ", feedback_tag=" + feedback_tag + ", group_info=" + group_info + "]";
	}
 
}
