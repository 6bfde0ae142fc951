/*
 * Turns a response body into a String using the charset set through setEncoding, which defaults to
 * UTF-8. If the charset name is not supported, parseResponse throws a SessionException with
 * ERROR_ENCODE. No further parsing is done.
 */
package com.jalmelin.sword.http.request;

import com.jalmelin.sword.http.Request;
import com.jalmelin.sword.http.SessionException;
import com.jalmelin.sword.http.SessionRequestCallback;
import com.jalmelin.sword.utils.ErrorCode;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {
    
    /**
     * Charset name, read on every call to parseResponse, so changing it affects only later parses.
     */
    private String encoding = "UTF-8";
    
    public StringRequest() {
    }

    public StringRequest(String requestUrl, SessionRequestCallback callback) {
        this.requestUrl = requestUrl;
        this.callback = callback;
    }
    
    public StringRequest(String method, String requestUrl, SessionRequestCallback callback) {
        this.method = method;
        this.requestUrl = requestUrl;
        this.callback = callback;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    
    @Override
    public Object parseResponse(byte[] bytes) throws SessionException {
        // Invalid byte sequences in a supported charset raise no error; the String constructor
        // replaces them instead.
        try {
            return new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new SessionException(ErrorCode.ERROR_ENCODE, e.getMessage());
        }
    }
}
