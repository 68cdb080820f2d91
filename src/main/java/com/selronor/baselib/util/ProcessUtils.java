package com.selronor.baselib.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Finds the processes of the app.
 */
public class ProcessUtils {

    /**
     * The name of the app's process with this id, or null when none is running.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
