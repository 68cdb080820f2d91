package com.selronor.baselib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows times (milliseconds since 1970) in the device's time zone.
 */
public class DateUtils {

    /** The year, e.g. "2024". */
    public static String getYear(long time) {
        return format("yyyy", time);
    }

    /** The date, e.g. "2024-03-05". */
    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** The time of day, e.g. "14:07". */
    public static String formatTime(long time) {
        return format("HH:mm", time);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
