/*
 * Holds the application context given at init. getContext returns null until init has run.
 */
package com.selronor.baselib.util;

import android.content.Context;

/**
 * The application context handed to {@link com.selronor.baselib.BaseLibrary#init}.
 */
public class Utils {
    private static Context context;

    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
