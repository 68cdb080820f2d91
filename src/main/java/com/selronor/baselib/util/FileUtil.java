package com.selronor.baselib.util;

import android.content.Context;

import java.io.File;

/**
 * Named folders of the app, made on first use: kept files and cache files.
 */
public class FileUtil {

    public static File getDirectory(Context context, String name) {
        return makeDir(new File(context.getFilesDir(), name));
    }

    public static File getCacheDirectory(Context context, String name) {
        return makeDir(new File(context.getCacheDir(), name));
    }

    private static File makeDir(File dir) {
        dir.mkdirs();
        return dir;
    }
}
