package com.selronor.baselib.log;

import android.util.Log;

import com.selronor.baselib.util.DebugUtils;

/**
 * The app's log. Debug lines are written only in a debug build; errors always.
 */
public class Logger {

    public static void d(String tag, String msg) {
        if (DebugUtils.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
