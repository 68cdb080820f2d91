package com.selronor.baselib.util;

/**
 * The debug flag handed to {@link com.selronor.baselib.BaseLibrary#init}.
 */
public class DebugUtils {
    private static boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        DebugUtils.debug = debug;
    }
}
