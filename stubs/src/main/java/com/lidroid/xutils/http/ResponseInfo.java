/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.http.ResponseInfo: carries the response body in result.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
