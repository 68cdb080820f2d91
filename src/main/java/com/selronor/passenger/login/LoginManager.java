package com.selronor.passenger.login;

import android.content.Context;
import android.text.TextUtils;

import com.selronor.commonlibrary.account.AccountStore;
import com.selronor.commonlibrary.database.entity.DBUser;
import com.selronor.commonlibrary.database.entity.UserInfoBean;
import com.selronor.commonlibrary.database.manager.DatabaseManager;
import com.selronor.commonlibrary.user.UserInfoHelper;

/**
 * The passenger's login: logged in while a token is saved; the user is the stored row of the
 * logged-in account.
 */
public class LoginManager {

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(AccountStore.getToken(context));
    }

    /**
     * The stored user of the logged-in account, or null when nobody is logged in.
     */
    public static DBUser getUser(Context context) {
        UserInfoBean user = UserInfoHelper.getUserInfo(context);
        return user == null ? null : DatabaseManager.getInstance(context).getUserDao().load(user.id);
    }

    public static void logout(Context context) {
        AccountStore.clear(context);
    }
}
