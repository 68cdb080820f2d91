package com.selronor.passenger.util;

import android.content.Context;

/**
 * Keeps the application context of the process.
 */
public class AppContext {
    private static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }
}
