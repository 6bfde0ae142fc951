/*
 * Wraps android.util.Log so that messages are written only while NetworkConnector.isDebug()
 * returns true. Every shorter printLog overload fills in the default tag "glock", the DEBUG
 * priority, or both, and then forwards to the four-argument form, which picks the matching Log
 * method.
 */
package com.jalmelin.sword.utils;

import android.util.Log;

import com.jalmelin.sword.http.NetworkConnector;

public class SwordLogger {
    private final static String tag = "glock";
    
    public static void printLog(String message) {
        printLog(Log.DEBUG, tag, message);
    }
    
    public static void printLog(String tag, String message) {
        printLog(Log.DEBUG, tag, message);
    }
    
    public static void printLog(int priority, String message) {
        printLog(priority, tag, message);
    }
    
    public static void printLog(int priority, String tag, String message) {
        if(NetworkConnector.isDebug()) { 
            switch (priority) {
                case Log.VERBOSE:
                    Log.v(tag, message);
                    break;
                    
                case Log.DEBUG:
                    Log.d(tag, message);
                    break;
                    
                case Log.INFO:
                    Log.i(tag, message);
                    break;
                    
                case Log.WARN:
                    Log.w(tag, message);
                    break;
                    
                case Log.ERROR:
                    Log.e(tag, message);
                    break;

                // Priorities outside VERBOSE through ERROR, such as Log.ASSERT, are dropped and
                // produce no output.
                default:
                    break;
            }
        }
    }
}
