/*
 * Base fields shared by every feed card: numeric type, object id, image, timing, owner and
 * recommendation data, feedback tags and an optional Group. Ads, Article, Brand, Function, Goods,
 * Group, Orders and Shine extend it.
 */
package com.privolor.android.model.domain;

import java.io.Serializable;
import java.util.List;

public class Card implements Serializable {
    public int type_id;//卡片类型
    public String obj_id;//	卡片id 根据type_id 取ID ,
    public String img;//	图片
    public String create_time;//	创建时间  ,
    public String type_name;//	卡片类型名字 ,
    public String sub_type_id;//	模式子类型 ,
    public int msg_type;//	消息类型 ,
    /**
     * Packed as nickname|id|avatar; String.split takes a regex, so split on "\\|", giving
     * ["a","42","b"] for "a|42|b".
     */
    public String userinfo;//	用户信息 "user_nickname|user_id|user_avatar_img" ,
    public String show_time;//	卡片展示的时间,
    public String topic_id;//主题id
    public String recommend_time;//	推荐时间*
    public String recommend_reason;//	推荐原因*
    public List<String> feedback_tag;//反馈标签 
    public Group group_info;//	群
    public String location; // 卡片定位
    public String is_my; // 卡片所有者
    public String card_offset;
    public int list_limit;
    public String show_tag_img;//是否显示标签
    public int is_fav;// 		是否收藏
    public String show_msg;//标签后消息显示内容 
}
