package com.selronor.baselib.util;

import android.content.Context;

/**
 * The app's push settings: on or off, the push channel type, debug output, and the activities a
 * push opens (the main screen, and the one that handles a tapped notification).
 */
public class PushConfig {
    private static boolean enabled;
    private static int type;
    private static boolean debug;
    private static Context context;
    private static Class<?> mainActivity;
    private static Class<?> launcherActivity;

    public static void setEnabled(boolean enabled) {
        PushConfig.enabled = enabled;
    }

    public static void setType(int type) {
        PushConfig.type = type;
    }

    public static void setDebug(boolean debug) {
        PushConfig.debug = debug;
    }

    public static void init(Context context, Class<?> mainActivity, Class<?> launcherActivity) {
        PushConfig.context = context.getApplicationContext();
        PushConfig.mainActivity = mainActivity;
        PushConfig.launcherActivity = launcherActivity;
    }
}
