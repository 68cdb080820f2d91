package com.selronor.baselib;

import android.content.Context;

import com.selronor.baselib.util.DebugUtils;
import com.selronor.baselib.util.Utils;

/**
 * Sets up the library: the application context that its parts use, and the debug flag.
 */
public class BaseLibrary {

    public static void init(Context context, boolean debug) {
        Utils.init(context);
        DebugUtils.setDebug(debug);
    }
}
