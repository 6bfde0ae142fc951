/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.http.HttpHandler: only the (ignored) return type of
 * HttpUtils.send/download here.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
