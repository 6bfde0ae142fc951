/*
 * Builds a POST request that uploads one or more files, adding each file string to the request as
 * a parameter named "file". The response is decoded with the configured charset and returned
 * either as text or as a JSONObject, depending on the chosen ResponseFormat. Decoding and JSON
 * failures become SessionException with ERROR_ENCODE or ERROR_RESPONSE.
 */
package com.jalmelin.sword.http.request;

import com.jalmelin.sword.http.Request;
import com.jalmelin.sword.http.SessionException;
import com.jalmelin.sword.http.SessionRequestCallback;
import com.jalmelin.sword.utils.ErrorCode;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileRequest extends Request<String> {

    private String encoding = "UTF-8";

    public String[] files;

    public enum ResponseFormat {
        TEXT, JSON,
    }

    /**
     * JSON is the default, so a plain-text upload response fails with ERROR_RESPONSE unless
     * setResponseFormat(TEXT) is called first.
     */
    private ResponseFormat format = ResponseFormat.JSON;

    /**
     * Only the method is set here; files stays null and no "file" parameter is added.
     */
    public UploadFileRequest() {
        method = "post";
    }

    public UploadFileRequest(String requestUrl, String file, SessionRequestCallback callback) {
        this(requestUrl, new String[] {
            file
        }, callback);
    }

    public UploadFileRequest(String requestUrl, String[] files, SessionRequestCallback callback) {
        method = "post";
        this.files = files;
        this.requestUrl = requestUrl;
        this.callback = callback;

        // Duplicate entries are added twice, an empty array adds no parameter, and a null array
        // throws NullPointerException in this loop.
        for (String file : files) {
            addRequestParameter("file", file);
        }
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setResponseFormat(ResponseFormat format) {
        this.format = format;
    }

    @Override
    public Object parseResponse(byte[] bytes) throws SessionException {
        try {
            Object o = null;
            String string = new String(bytes, encoding);
            // The charset decoding runs before the switch, so it applies to both formats.
            switch (format) {
                case TEXT:
                    o = string;
                    break;

                case JSON:
                    o = new JSONObject(string);
                    break;
                default:
                    break;
            }
            return o;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new SessionException(ErrorCode.ERROR_ENCODE, e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new SessionException(ErrorCode.ERROR_RESPONSE, e.getMessage());
        }
    }

    public String getEncoding() {
        return encoding;
    }

    public String[] getFiles() {
        return files;
    }
}
