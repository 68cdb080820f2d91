package com.selronor.commonlibrary.database.util;

import com.selronor.commonlibrary.database.entity.DBUser;

/**
 * Shows a user's data to the user.
 */
public class UserFormatter {

    /**
     * The phone number with its middle four digits hidden: 13812345678 shows as 138****5678.
     */
    public static String formatPhone(DBUser user) {
        String phone = user.getPhone();
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
