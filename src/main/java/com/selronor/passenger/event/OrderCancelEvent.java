package com.selronor.passenger.event;

/**
 * Push: the trip ended or the order was cancelled.
 */
public class OrderCancelEvent {
    public final int orderId;

    public OrderCancelEvent(int orderId) {
        this.orderId = orderId;
    }
}
