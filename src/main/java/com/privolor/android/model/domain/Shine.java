/*
 * Models a shine post card: author, like and view counts, image lists, title and description,
 * cover, video address and length, follow and like flags, and the linked goods both as flat fields
 * and as a full Goods object.
 */
package com.privolor.android.model.domain;

import java.util.List;

public class Shine extends Card {
    public String shine_id;//晒秀数据id*
    public String user_nickname;//用户名
    public String user_id;
    public String shine_like_num;//赞人数
    public String user_avatar_img;//用户头像url地址
    /**
     * A second list of image addresses beside shine_imgs; both are kept and printed separately.
     */
    public List<String> url_list;//图片地址数组
    public List<String> shine_imgs;//图片地址数组
    public String shine_activity_title;//话题*
    public String shine_name;//晒秀标题
    public String shine_view_num;//浏览数
    public String shine_description;//描述
    public String shine_image_url;//封面
    public String shine_create_time;//创建时间
    public String image_height;//*
    public String share_url;
    public String shine_goods_is_buy;
    public String user_is_follow;//*
    public String user_is_like;//*
    public String shine_video_url;//视频url
    public String shine_video_time;
    public String goods_id;//关联商品id*
    public String group_id;
    public String goods_name;
    public String goods_image;
    /**
     * A full Goods object beside the flat goods_id, goods_name and goods_image; nothing here keeps
     * them in step.
     */
    public Goods goods_info;
    

	@Override
	public String toString() {
		// Prints only some shine fields and no Card fields.
		return "Shine [shine_id=" + shine_id + ", user_nickname="
				+ user_nickname + ", user_id=" + user_id
				+ ", user_avatar_img=" + user_avatar_img + ", url_list="
				+ url_list + ", shine_imgs=" + shine_imgs + ", shine_name="
				+ shine_name + ", shine_description=" + shine_description
				+ ", shine_image_url=" + shine_image_url + ", shine_video_url="+shine_video_url+", goods_id=" + goods_id
				+ ", group_id=" + group_id + ", image_height=" + image_height
				+ ", goods_name=" + goods_name + ", goods_image="
				+ goods_image + "]";
	}
    
    
 
}
