package com.selronor.passenger.event;

/**
 * Push: the passenger is late for the pickup.
 */
public class DriverLateEvent {
}
