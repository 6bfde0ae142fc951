/*
 * Returns the raw response body as the parsed result: parseResponse hands back the same byte array
 * it receives, without copying or decoding it. The constructors only fill the inherited URL,
 * callback and method fields.
 */
package com.jalmelin.sword.http.request;

import com.jalmelin.sword.http.Request;
import com.jalmelin.sword.http.SessionException;
import com.jalmelin.sword.http.SessionRequestCallback;

public class BytesRequest extends Request<byte[]> {
    
    public BytesRequest() {
    }
    
    public BytesRequest(String requestUrl) {
        this.requestUrl = requestUrl;
    }
    
    public BytesRequest(String requestUrl, SessionRequestCallback callback) {
        this.requestUrl = requestUrl;
        this.callback = callback;
    }
    
    public BytesRequest(String method, String requestUrl, SessionRequestCallback callback) {
        this.method = method;
        this.requestUrl = requestUrl;
        this.callback = callback;
    }

    /**
     * Nothing is decoded here, so this override never actually throws the declared
     * SessionException.
     */
    @Override
    public Object parseResponse(byte[] bytes) throws SessionException {
        return bytes;
    }
}
