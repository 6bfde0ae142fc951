/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.exception.HttpException: handed to
 * RequestCallBack.onFailure for a status of 300 or more (message = reason phrase) or an I/O error.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
