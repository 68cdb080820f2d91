package com.selronor.passenger.event;

/**
 * The status of a running order changed; the home map asks for it.
 */
public class DriverStatusEvent {
    public final int orderId;

    public DriverStatusEvent(int orderId) {
        this.orderId = orderId;
    }
}
