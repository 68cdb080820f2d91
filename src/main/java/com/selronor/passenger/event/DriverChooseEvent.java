package com.selronor.passenger.event;

import com.selronor.passenger.user.bean.DriverBean;

import java.util.List;

/**
 * Push: drivers the passenger may choose from for the called car.
 */
public class DriverChooseEvent {
    public final List<DriverBean> drivers;

    public DriverChooseEvent(List<DriverBean> drivers) {
        this.drivers = drivers;
    }
}
