package com.selronor.passenger.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selronor.component.base.BaseFragment;
import com.selronor.component.utils.KeyboardUtils;

import java.util.Locale;

/**
 * Small helpers of the app's screens: formatting, dialing, permissions, loading and keyboard.
 */
public class AppUtils {

    /**
     * A driver is shown by surname, e.g. "张三" gives "张师傅".
     */
    public static String formatName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name.charAt(0) + "师傅";
    }

    /**
     * Two decimals, e.g. 12.5 gives "12.50".
     */
    public static String formatMoney(double money) {
        return String.format(Locale.CHINA, "%.2f", money);
    }

    /**
     * The middle four digits of an eleven-digit phone are hidden: "138****5678".
     */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Opens the dialer with the number.
     */
    public static void callPhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Asks for the location permissions with request code 100; MainActivity handles the answer.
     */
    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
    }

    /**
     * Hides the fragment's loading indicator.
     */
    public static void hideLoading(BaseFragment fragment) {
        fragment.dismissProgress();
    }

    public static void hideSoftInput(Fragment fragment) {
        KeyboardUtils.hideKeyboard(fragment.getActivity());
    }
}
