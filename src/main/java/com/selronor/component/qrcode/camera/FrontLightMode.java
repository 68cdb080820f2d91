/*
 * Maps a stored preference string to a front light mode, treating a missing value as OFF.
 */
package com.selronor.component.qrcode.camera;

import android.content.SharedPreferences;

public enum FrontLightMode {

    ON,
    AUTO,
    OFF;

    private static FrontLightMode parse(String modeString) {
        // Any non-null string must match a constant name exactly, or valueOf throws
        // IllegalArgumentException.
        return modeString == null ? OFF : valueOf(modeString);
    }

    public static FrontLightMode readPref(SharedPreferences sharedPrefs) {
        return parse(sharedPrefs.getString("preferences_front_light_mode", null));
    }

}
