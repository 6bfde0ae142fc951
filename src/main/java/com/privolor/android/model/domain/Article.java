/*
 * Models an article card: identifiers, title, author, banner image, view count, source details,
 * body, tags and status strings, added to the shared Card fields. Instances are plain data holders
 * filled field by field, and toString flattens them, own fields first, into one line.
 */
package com.privolor.android.model.domain;

public class Article extends Card{
	 public String article_id;//文章id
	 public String article_ext_id;//文章扩展id 
	 public String article_name;//文章名字
	 public String article_author;//作者
	 public String article_banner_img;//主题图片 
	 /**
	  * The only numeric article field; left unset it reads as 0, not null.
	  */
	 public int article_view_num;//浏览人数 
	 public String article_from_url;//来源url
	 /**
	  * A separate field from article_from_site below; both exist and toString prints each under
	  * its own spelling.
	  */
	 public String artile_from_site;//来源网址
	 public String article_from_author;//来源作者
	 public String article_from_site;//article from
	 public String article_content;//文章内容
	 public String article_tag_txt;//标签
	 public String article_ext_create_time;//扩展创建时间
	 public String article_publish_time;//发布时间
	 public String article_type_id;
	 public String article_status;//状态

    public String article_create_time;
    public String article_url;
	@Override
	public String toString() {
		// Covers all article fields plus Card fields up to is_my; card_offset, list_limit and the
		// later Card fields are not printed.
		return "Article [article_id=" + article_id + ", article_ext_id="
				+ article_ext_id + ", article_name=" + article_name
				+ ", article_author=" + article_author
				+ ", article_banner_img=" + article_banner_img
				+ ", article_view_num=" + article_view_num
				+ ", article_from_url=" + article_from_url
				+ ", artile_from_site=" + artile_from_site
				+ ", article_from_author=" + article_from_author
				+ ", article_content=" + article_content
				+ ", article_tag_txt=" + article_tag_txt
				+ ", article_ext_create_time=" + article_ext_create_time
				+ ", article_publish_time=" + article_publish_time
				+ ", article_type_id=" + article_type_id
				+ ", article_status=" + article_status + ", article_create_time=" + article_create_time + ", article_from_site=" + article_from_site + ", article_url=" + article_url + ", type_id=" + type_id + ", obj_id=" + obj_id + ", img=" + img + ", create_time=" + create_time + ", type_name=" + type_name + ", sub_type_id=" + sub_type_id + ", msg_type=" + msg_type + ", userinfo=" + userinfo + ", show_time=" + show_time + ", topic_id=" + topic_id + ", recommend_time=" + recommend_time + ", recommend_reason=" + recommend_reason + ", feedback_tag=" + feedback_tag + ", group_info=" + group_info + ", location=" + location + ", is_my=" + is_my + "]";
	}
	 
}
