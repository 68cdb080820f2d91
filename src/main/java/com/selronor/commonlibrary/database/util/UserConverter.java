package com.selronor.commonlibrary.database.util;

import com.selronor.commonlibrary.database.entity.DBUser;
import com.selronor.commonlibrary.database.entity.UserInfoBean;

/**
 * Turns the user the server sends into the row the app stores.
 */
public class UserConverter {

    /**
     * The stored form of the user, or null for no user.
     */
    public static DBUser toDBUser(UserInfoBean bean) {
        if (bean == null) {
            return null;
        }
        DBUser user = new DBUser();
        user.setId((long) bean.id);
        user.setPhone(bean.phone);
        user.setNickName(bean.nickName);
        user.setPic(bean.pic);
        user.setAge(bean.age);
        user.setGender(bean.gender);
        user.setBalance(bean.balance);
        user.setPayPassword(bean.payPassword);
        return user;
    }
}
