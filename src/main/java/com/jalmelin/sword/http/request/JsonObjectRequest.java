/*
 * Decodes a response body into text using a configurable charset, then parses that text into a
 * JSONObject. parseResponse turns both kinds of failure into a SessionException: an unknown
 * charset name gives ERROR_ENCODE, and malformed JSON gives ERROR_RESPONSE. setEncoding only has
 * an effect if it is called before parseResponse runs.
 */
package com.jalmelin.sword.http.request;

import com.jalmelin.sword.http.Request;
import com.jalmelin.sword.http.SessionException;
import com.jalmelin.sword.http.SessionRequestCallback;
import com.jalmelin.sword.utils.ErrorCode;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {
    
    /**
     * Charset name, read again on every parse; it defaults to UTF-8.
     */
    private String encoding = "UTF-8";
    
    public JsonObjectRequest() {
    }

    public JsonObjectRequest(String requestUrl, SessionRequestCallback callback) {
        this.requestUrl = requestUrl;
        this.callback = callback;
    }
    
    public JsonObjectRequest(String method, String requestUrl, SessionRequestCallback callback) {
        this.method = method;
        this.requestUrl = requestUrl;
        this.callback = callback;
    }

    @Override
    public Object parseResponse(byte[] bytes) throws SessionException {
        // A body holding a JSON array instead of an object makes the JSONObject constructor fail,
        // so it ends up as ERROR_RESPONSE.
        try {
            String jsonStr = new String(bytes, encoding);
            JSONObject json = new JSONObject(jsonStr);
            return json;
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
