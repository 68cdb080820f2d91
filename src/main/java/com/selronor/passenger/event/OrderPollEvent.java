package com.selronor.passenger.event;

/**
 * Posted on each tick of the order service: look for a running order.
 */
public class OrderPollEvent {
}
