/*
 * Stand-in for Umeng's analytics SDK, which no registry here serves: not the real SDK. Each of the
 * four calls the screens make writes one Logcat line (tag MobclickAgent) and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event, Map<String, String> map) {
        Log.i(TAG, "onEvent " + event + " " + map);
    }

    public static void onEventValue(Context context, String event, Map<String, String> map, int value) {
        Log.i(TAG, "onEventValue " + event + " " + map + " " + value);
    }
}
