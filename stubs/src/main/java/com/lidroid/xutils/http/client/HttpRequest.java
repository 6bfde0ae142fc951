/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.http.client.HttpRequest: only its HttpMethod enum
 * (GET and POST, the two the app uses).
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
