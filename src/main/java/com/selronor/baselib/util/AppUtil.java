package com.selronor.baselib.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own state and package data.
 */
public class AppUtil {
    /** Set while the user is leaving the app with the back key. */
    private static boolean exit;

    public static void setExit(boolean exit) {
        AppUtil.exit = exit;
    }

    /**
     * The versionName of the app's manifest, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
