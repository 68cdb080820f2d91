package com.selronor.commonlibrary.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.selronor.baselib.network.json.JsonConverter;
import com.selronor.commonlibrary.database.entity.UserInfoBean;

/**
 * The login of this device: the token that goes with every request and the logged-in user, kept
 * in the app's preferences.
 */
public class AccountStore {
    public static final String PREFS_NAME = "account";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_USER = "user";

    public static void saveToken(Context context, String token) {
        prefs(context).edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * The saved login token, or null before login.
     */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    public static void saveUser(Context context, UserInfoBean user) {
        prefs(context).edit().putString(KEY_USER, JsonConverter.getInstance().toJson(user)).apply();
    }

    /**
     * Forgets the token and the user (logout).
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
