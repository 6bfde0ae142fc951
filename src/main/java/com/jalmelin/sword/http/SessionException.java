package com.jalmelin.sword.http;

/**
 * Error handed to SessionRequestCallback.onError; the code is one of the ErrorCode values
 * (0 offline, 1 protocol, 2 I/O, 4 server status, ...).
 */
public class SessionException extends Exception {
	private static final long serialVersionUID = 1L;
	private int code;
	
	public SessionException(int code, String message) {
		super(message);
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
}
