package com.jalmelin.sword.http;

/**
 * 定义了HTTP Method，目前暂时仅有Get和Post
 * 
 */
public class HttpMethod {
	/**
	 * get
	 */
	public final static String GET = "get";
	
	/**
	 * post
	 */
	public final static String POST = "post";
}
