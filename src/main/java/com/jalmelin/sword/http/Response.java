package com.jalmelin.sword.http;

import java.util.Map;

/**
 * A finished request: status, response headers and the object parsed by Request.parseResponse.
 */
public class Response {
	private int statusCode;
	private Map<String, String> headers;
	private Object data;
	
	public Response(int statusCode, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.headers = headers;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public Map<String, String> getHeaders() {
		return headers;
	}
	
	public Object getData() {
		return data;
	}
	
	public void setData(Object data) {
		this.data = data;
	}
}
