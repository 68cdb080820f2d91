package com.selronor.passenger.event;

/**
 * The passenger logged out.
 */
public class LogoutEvent {
}
