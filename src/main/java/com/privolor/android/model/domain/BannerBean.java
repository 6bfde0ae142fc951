/*
 * Carries one activity banner: its id, name, preview image address and link, all set together.
 */
package com.privolor.android.model.domain;

/**
 * 活动banner和预览图
 */
public class BannerBean {
    /**
     * 活动id
     */
	public String activity_id;
    /**
     * 活动名称
     */
	public String activity_name;
    /**
     * 活动预览图
     */
	public String activity_image_url;
    /**
     * 活动链接
     */
	public String activity_url;
	/**
	 * The only constructor, so all four values must be supplied; each is stored exactly as passed,
	 * nulls included.
	 */
	public BannerBean(String activity_id, String activity_name,
			String activity_image_url, String activity_url) {
		super();
		this.activity_id = activity_id;
		this.activity_name = activity_name;
		this.activity_image_url = activity_image_url;
		this.activity_url = activity_url;
	}
}
