/*
 * Opens the system screen where the user can switch location providers on, for instance after
 * LocationManager reports ERROR_NO_PROVIDER.
 */
package com.selronor.commonlibrary;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens pages of the system settings.
 */
public class SettingsUtils {

    public static void openLocationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
