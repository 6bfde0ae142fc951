/*
 * Decodes a response body into text using a configurable charset, then parses that text into a
 * JSONArray. parseResponse turns both kinds of failure into a SessionException: an unknown charset
 * name gives ERROR_ENCODE, and malformed JSON gives ERROR_RESPONSE. setEncoding only has an effect
 * if it is called before parseResponse runs.
 */
package com.jalmelin.sword.http.request;

import com.jalmelin.sword.http.Request;
import com.jalmelin.sword.http.SessionException;
import com.jalmelin.sword.http.SessionRequestCallback;
import com.jalmelin.sword.utils.ErrorCode;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends Request<JSONArray> {
    
    /**
     * Charset name, read again on every parse; it defaults to UTF-8.
     */
    private String encoding = "UTF-8";
    
    public JsonArrayRequest() {
    }

    public JsonArrayRequest(String requestUrl, SessionRequestCallback callback) {
        this.requestUrl = requestUrl;
        this.callback = callback;
    }
    
    public JsonArrayRequest(String method, String requestUrl, SessionRequestCallback callback) {
        this.method = method;
        this.requestUrl = requestUrl;
        this.callback = callback;
    }

    @Override
    public Object parseResponse(byte[] bytes) throws SessionException {
        // A body holding a JSON object instead of an array makes the JSONArray constructor fail,
        // so it ends up as ERROR_RESPONSE.
        try {
            String jsonStr = new String(bytes, encoding);
            JSONArray array = new JSONArray(jsonStr);
            return array;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new SessionException(ErrorCode.ERROR_ENCODE, e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new SessionException(ErrorCode.ERROR_RESPONSE, e.getMessage());
        }
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
