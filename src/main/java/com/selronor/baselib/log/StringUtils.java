package com.selronor.baselib.log;

/**
 * Logs any value as its string form.
 */
public class StringUtils {

    public static void log(Object value) {
        Logger.d("StringUtils", String.valueOf(value));
    }
}
