package com.selronor.passenger.event;

/**
 * Push: the trip started.
 */
public class OrderListEvent {
}
