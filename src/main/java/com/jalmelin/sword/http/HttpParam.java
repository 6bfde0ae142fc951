package com.jalmelin.sword.http;

/**
 * One request header or parameter; the parameter key "file" carries a local file path.
 */
public class HttpParam {
	private String key;
	private String value;
	
	public HttpParam(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getValue() {
		return value;
	}
}
