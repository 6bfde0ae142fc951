/*
 * Keeps one process-wide connector that builds and starts a SessionManager background thread and
 * forwards requests, queue-size queries, shutdown and cookie clearing to it. The image expiry time
 * and the debug flag are static settings kept beside it and are not tied to the instance.
 */
package com.jalmelin.sword.http;

import android.content.Context;

public class NetworkConnector {
	public static NetworkConnector connector;
	private static boolean isDebug = true;
	/**
	 * 24 hours in milliseconds: 24*60*60*1000 = 86,400,000.
	 */
	private static long imageOverDue = 24*60*60*1000;
	private SessionManager manager;
	
	/**
	 * Double-checked creation: the outer test skips the lock once an instance exists, and the
	 * inner test stops two threads that both saw null from each building a manager; the Context
	 * passed on later calls is ignored.
	 */
	public static NetworkConnector instance(Context context) {
		if(connector == null) {
			synchronized(NetworkConnector.class) {
				if(connector == null) {
					connector = new NetworkConnector(context);
				}
			}
		}
		return connector;
	}
	
	private NetworkConnector(Context context) {
		manager = new SessionManager(context);
		// The manager thread starts here, so requests queued right after construction are taken
		// and run.
		manager.start();
	}
	
	public static long getImageOverDue() {
		return imageOverDue;
	}
 	
 	public static void setImageOverDue(long overDue) {
 		imageOverDue = overDue;
 	}
	
	/**
	 * 增加一个会话请求，所有的网络流程会话都是通过进队列的方式处理，
	 * 自动allocate线程处理
	 * 
	 * @param request 会话请求，包括http method，参数，以及回调接口
	 */
	public void addRequet(Request<?> request) {
		manager.addRequest(request);
	}
	
	/**
	 * 会话队列中会话个数
	 * 
	 * @return 队列中会话个数
	 */
	public int getBackgroundCount() {
		return manager.getQueueCount();
	}
	
	/**
	 * 关闭会话队列管理类，调用此接口后，网络不再可用，
	 * 调用后，所有未完成的请求会被清除
	 */
	public void close() {
		manager.close();
	}

	/**
	 * 清空session，已经保存的cookie值，调用时请注意
	 */
	public void clearCookie() {
		manager.clearCookie();
	}
	
	public static void setDebugMode(boolean mode) {
		isDebug = mode;
	}
	
	public static boolean isDebug() {
		return isDebug;
	}
}
