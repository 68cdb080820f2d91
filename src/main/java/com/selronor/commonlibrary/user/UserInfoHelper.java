package com.selronor.commonlibrary.user;

import android.content.Context;

import com.selronor.baselib.network.json.JsonConverter;
import com.selronor.commonlibrary.account.AccountStore;
import com.selronor.commonlibrary.database.entity.UserInfoBean;

/**
 * The logged-in user as {@link AccountStore#saveUser} kept it.
 */
public class UserInfoHelper {

    /**
     * The saved user, or null when nobody is logged in.
     */
    public static UserInfoBean getUserInfo(Context context) {
        String json = context.getSharedPreferences(AccountStore.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AccountStore.KEY_USER, null);
        return json == null ? null : JsonConverter.getInstance().fromJson(json, UserInfoBean.class);
    }
}
