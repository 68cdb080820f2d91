package com.selronor.passenger.event;

/**
 * Push: the driver has arrived at the pickup point.
 */
public class DriverArrivedEvent {
}
