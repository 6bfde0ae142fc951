/*
 * Models a goods card as it appears in feeds, lists and purchase records: shop and brand links,
 * prices, images and their sizes, counts, favourite and bought flags, and list_item fields for
 * goods placed inside a list. Flags are stored as int while most counts and prices are text, so
 * callers must parse before arithmetic. toString prints only goods fields.
 */
package com.privolor.android.model.domain;

import java.util.List;

// 扩展卡片
public class Goods extends Card {
    public String buy_id;// 可去购买的主键id
    /**
     * 1 means private contact and 0 means not; left unset it reads 0.
     */
    public int buy_is_secret;// 是否私下联系 1 是 0 否
    public String buy_create_time;// 购买时间
    public String shop_id;// 购买渠道id
    public String brand_id;// 品牌id
    public String goods_sale_price;// 渠道售价
    public String goods_name;// 商品名称
    public String goods_comment_num;// 商品评论数
    public String shop_name;// 渠道名称
    public String shop_logo;// 渠道logo
    public String shop_name_first_word;// 渠道名称首字母
    public String shop_new_goods_num;// 新商品数
    public int shop_goods_num;
    /**
     * 1 means favourited and 0 means not; left unset it reads 0.
     */
    public int goods_is_fav;// 1: 收藏 ,0:取消收藏
    public String goods_image_width;//goods图片宽
    public String goods_image;//goods图片url地址
    public String goods_ext_id;// 商品id
    /**
     * Starts as an empty string, so string methods on it do not throw until something assigns
     * null.
     */
    public String list_item_object_description = "";//商品描述
    public String goods_status;//商品状态
    public String goods_update_time;//商品修改时间
    public String goods_id;// 标准商品编号
    public String goods_channel_id;// 渠道id
    public String goods_channel_origin_id;
    public String goods_sale_num;//销量
    public String goods_buy_num;
    public int goods_fav_num;//收藏数量
    /**
     * Hides Card.topic_id: code holding this object as a Card reads the inherited field, while
     * Goods code reads this one, so the two can differ.
     */
    public String topic_id;//主题id,
    public String goods_market_price;//市场建议售价
    public String goods_image_height;//goods图片高
    public String list_id;//清单id
    public String goods_image_key;//goods图片key
    public List<String> goods_imgs;//商品图片轮播地址
    public int goods_interested_num;//感兴趣的人
    /**
     * 1 means bought and 0 not; left unset it reads 0.
     */
    public int goods_is_buy;//1:已购买 ,0:未购买 *
    public String goods_channel_origin_url;//原渠道连接
    public int similar_num;//相似个数
    public String chat_num;//讨论组个数
    public String goods_create_time;//添加到数据库的时间
    public String channel_name;
    public String shine_first_money_string;
    public String shine_first_money_url;
    public String shine_first_money;//红包额度
	public String list_item_id;//列表item id
	public String list_item_object_id;//列表item 商品id
	public String list_item_object_type_id;// 列表商品类型
	/**
	 * This price range is held as doubles, whereas goods_sale_price and goods_market_price are
	 * strings.
	 */
	public double goods_max_price;//最高价
	public double goods_min_price;//最低价
	public String list_item_sort;
	public String list_item_object_image;


	@Override
	public String toString() {
		// Prints list_item_object_description under the label goods_user_des, and topic_id here is
		// the Goods field, not the one in Card.
		return "Goods [channel_name=" + channel_name + ", buy_id=" + buy_id + ", buy_create_time=" + buy_create_time + ", shop_id=" + shop_id + ", goods_channel_origin_id=" + goods_channel_origin_id + ", brand_id=" + brand_id + ", goods_sale_price=" + goods_sale_price + ", goods_name=" + goods_name + ", goods_comment_num=" + goods_comment_num + ", shop_name=" + shop_name + ", shop_logo=" + shop_logo + ", shop_name_first_word=" + shop_name_first_word + ", goods_is_fav=" + goods_is_fav + ", goods_image_width=" + goods_image_width + ", goods_image=" + goods_image + ", goods_ext_id=" + goods_ext_id + ", list_item_object_type_id=" + list_item_object_type_id + ", goods_status=" + goods_status + ", goods_update_time=" + goods_update_time + ", goods_id=" + goods_id + ", goods_channel_id=" + goods_channel_id + ", goods_sale_num=" + goods_sale_num + ", topic_id=" + topic_id + ", goods_market_price=" + goods_market_price + ", goods_image_height=" + goods_image_height + ", list_id=" + list_id + ", goods_image_key=" + goods_image_key + ", goods_imgs=" + goods_imgs + ", goods_fav_num=" + goods_fav_num + ", goods_channel_origin_url=" + goods_channel_origin_url + ", chat_num=" + chat_num + ", goods_max_price=" + goods_max_price + ", goods_min_price=" + goods_min_price + ", goods_create_time=" + goods_create_time + ", goods_user_des=" + list_item_object_description + "]";
	}
  
}
