package com.selronor.passenger.event;

/**
 * Push: a driver took the order.
 */
public class OrderEvent {
    public final int orderId;

    public OrderEvent(int orderId) {
        this.orderId = orderId;
    }
}
