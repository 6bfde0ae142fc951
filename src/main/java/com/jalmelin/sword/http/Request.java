/*
 * Base class for one HTTP call, holding its method, URL, timeouts, priority, cancel flag, callback
 * and ordered header and parameter lists; subclasses turn the raw response bytes into a result
 * through parseResponse. Requests go into SessionManager's priority queue, which orders them by
 * compareTo, and a Session then reads these fields on its own worker thread to build and send the
 * call.
 */
package com.jalmelin.sword.http;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述http网络请求的基础类，所有的网络请求都需要继承这个类，在这里
 * 添加自己请求的http headers和params
 * 
 * 最重要的是，此处自行parse返回的response(byte[])
 * 
 */
public abstract class Request<T> implements Comparable<Request<T>>{
	/**
	 * 60,000 ms, that is 60 seconds, used for both connect and read timeouts unless a setter
	 * overrides them.
	 */
	private final static long DEFAULT_TIMEOUT = 60000;
	protected String method = HttpMethod.GET;
	protected String requestUrl;
	protected long connectTimeOut = DEFAULT_TIMEOUT;
	protected long readTimeOut = DEFAULT_TIMEOUT;
	protected SessionRequestCallback callback;
	protected RequestPriority priority = RequestPriority.NORMAL_PRIORITY;
	/**
	 * Session checks this before sending, after the response arrives and after each chunk read;
	 * once true, callbacks are skipped, but a client.execute call already under way is not
	 * interrupted.
	 */
	protected boolean canceled = false;
	protected List<HttpParam> headers;
	protected List<HttpParam> params;
	private String tag;
	
	/**
	 * A higher value is served sooner because compareTo sorts in descending order of value.
	 */
	public enum RequestPriority {
		UNIMPORTANT_PRIORITY(0),
		NORMAL_PRIORITY(1),
		FAST_PRIORITY(2);
		
		private int value;
		private RequestPriority(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	};
	
	/**
	 * Every request starts with these two headers; removeRequestHeader drops them as well.
	 */
	public Request() {
		headers = new ArrayList<HttpParam>();
		params = new ArrayList<HttpParam>();
		
		HttpParam charset = new HttpParam("charset", "UTF-8");
		headers.add(charset);
		HttpParam keepliveHeader = new HttpParam("Connection", "keep-alive");
		headers.add(keepliveHeader);
	}
	
	public void setCallback(SessionRequestCallback callback) {
		this.callback = callback;
	}
	
	public SessionRequestCallback getCallback() {
		return callback;
	}
	
	public String getMethod() {
		return method;
	}
	
	public void setMethod(String method) {
		this.method = method;
	}
	
	public void setRequestUrl(String url) {
		this.requestUrl = url;
	}
	
	public String getRequestUrl() {
		return this.requestUrl;
	}
	
	public void setConnectTimeOut(long timeout) {
		this.connectTimeOut = timeout;
	}
	
	public long getConnectTimeOut() {
		return connectTimeOut;
	}
	
	public void setReadTimeOut(long timeout) {
		this.readTimeOut = timeout;
	}
	
	public long getReadTimeOut() {
		return this.readTimeOut;
	}
	
	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
	
	public boolean isCancel() {
		return canceled;
	}
	
	public void setPriority(RequestPriority priority) {
		this.priority = priority;
	}
	
	public RequestPriority getPriority() {
		return priority;
	}
	
	/**
	 * Appends without replacing, so adding a key that already exists leaves two headers with that
	 * name.
	 */
	public void addRequestHeader(String key, String value) {
		HttpParam param = new HttpParam(key, value);
		headers.add(param);
	}
	
	/**
	 * Linear scan that returns the first header whose key matches ignoring case, or null when none
	 * does.
	 */
	public HttpParam getRequestHeader(String key) {
		HttpParam result = null;
		for(HttpParam param : headers) {
			if(param.getKey().equalsIgnoreCase(key)) {
				result = param;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Clears every header, the two defaults included.
	 */
	public void removeRequestHeader() {
		headers.clear();
	}
	
	/**
	 * Returns the live list, so changes made through it, such as the headers Session appends,
	 * change this request.
	 */
	public List<HttpParam> getRequestHeaders() {
		return this.headers;
	}
	
	public void addRequestParameter(String key, String value) {
		HttpParam param = new HttpParam(key, value);
		params.add(param);
	}
	
	/**
	 * Same first-match, case-insensitive scan as getRequestHeader, run over the parameters; null
	 * when absent.
	 */
	public HttpParam getRequestParameter(String key) {
		HttpParam result = null;
		for(HttpParam param : params) {
			if(param.getKey().equalsIgnoreCase(key)) {
				result = param;
				break;
			}
		}
		return result;
	}
	
	public List<HttpParam> getRequestParams() {
		return this.params;
	}
	
	/**
	 * Session calls this only after a 200 response body has been fully read; a SessionException
	 * thrown here is handed unchanged to the callback's onError.
	 */
	public abstract Object parseResponse(byte[] data) throws SessionException;

	/**
	 * PriorityBlockingQueue takes the smallest element first, so this descending order serves
	 * FAST (2) before UNIMPORTANT (0). Values are 0..2, so the subtraction cannot overflow.
	 */
	@Override
	public int compareTo(Request<T> another) {
		return another.priority.value() - this.priority.value();
	}

	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
}
