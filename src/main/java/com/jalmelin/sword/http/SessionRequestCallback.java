package com.jalmelin.sword.http;

/**
 * session request's callback, this callback is global
 * 
 *
 */
public interface SessionRequestCallback {
	/**
	 * on request complete.
	 * 
	 * @param url
	 * @param userInfo
	 * @param response
	 */
	void onRequest(String url, long userInfo, Response response);
	
	/**
	 * on request error
	 * 
	 * @param url
	 * @param code
	 * @param e
	 */
	void onError(String url, long code, SessionException e);
}
