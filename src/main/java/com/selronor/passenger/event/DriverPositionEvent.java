package com.selronor.passenger.event;

/**
 * Posted on each tick of the order service: fetch and draw the driver's position.
 */
public class DriverPositionEvent {
}
