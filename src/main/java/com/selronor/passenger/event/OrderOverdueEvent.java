package com.selronor.passenger.event;

/**
 * Push: the passenger is more than ten minutes late; the order is charged.
 */
public class OrderOverdueEvent {
}
