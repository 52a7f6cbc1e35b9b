package com.dravevo.utils;

import android.util.Log;

/**
 * Log wrapper of the app.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
