/*
 * Integer codes carried by SessionException; the request parsers use ERROR_ENCODE for an unknown
 * charset and ERROR_RESPONSE for JSON that cannot be parsed.
 */
package com.jalmelin.sword.utils;

public class ErrorCode {
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_NETWORK = 0;
    public static final int ERROR_URI = 1;
    public static final int ERROR_IO = 2;
    public static final int ERROR_RESPONSE = 3;
    public static final int ERROR_SERVER = 4;
    public static final int ERROR_ENCODE = 5;
}
