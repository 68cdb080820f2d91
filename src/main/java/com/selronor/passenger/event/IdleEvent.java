package com.selronor.passenger.event;

import com.selronor.commonlibrary.database.entity.UserInfoBean;

/**
 * The passenger logged in; the home map is idle.
 */
public class IdleEvent {
    public final UserInfoBean user;

    public IdleEvent(UserInfoBean user) {
        this.user = user;
    }
}
