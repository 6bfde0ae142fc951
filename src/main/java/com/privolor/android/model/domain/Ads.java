/*
 * Models an advertisement card in the feed: four ad-specific strings (id, title, image,
 * click-through address) on top of every field inherited from Card, with no behaviour beyond a
 * text dump.
 */
package com.privolor.android.model.domain;

public class Ads extends Card {
      public String ads_id;//广告id
      public String ads_title;//string	广告标题
      public String ads_image;//	广告图片
      public String ads_url;//广告点击后链接的url地址
      @Override
      public String toString() {
            // Prints the ad fields first and then every Card field through show_msg; string
            // concatenation renders unset fields as null instead of throwing.
            return "Ads [ads_id=" + ads_id + ", ads_title=" + ads_title + ", ads_image=" + ads_image + ", ads_url=" + ads_url + ", type_id=" + type_id + ", obj_id=" + obj_id + ", img=" + img + ", create_time=" + create_time + ", type_name=" + type_name + ", sub_type_id=" + sub_type_id + ", msg_type=" + msg_type + ", userinfo=" + userinfo + ", show_time=" + show_time + ", topic_id=" + topic_id + ", recommend_time=" + recommend_time + ", recommend_reason=" + recommend_reason + ", feedback_tag=" + feedback_tag + ", group_info=" + group_info + ", location=" + location + ", is_my=" + is_my + ", card_offset=" + card_offset + ", show_tag_img=" + show_tag_img + ", list_limit=" + list_limit + ", is_fav=" + is_fav + ", show_msg=" + show_msg + "]";
      }
}
