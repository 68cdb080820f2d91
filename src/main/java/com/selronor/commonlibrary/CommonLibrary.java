package com.selronor.commonlibrary;

/**
 * Build settings of the library.
 */
public class CommonLibrary {
    /** This is a release build: no debug logging. */
    private static final boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }
}
