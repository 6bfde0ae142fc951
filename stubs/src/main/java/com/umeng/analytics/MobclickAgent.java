/*
 * Stand-in for Umeng analytics com.umeng.analytics.MobclickAgent (not served here): every call does
 * nothing; nothing is collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
    }
}
