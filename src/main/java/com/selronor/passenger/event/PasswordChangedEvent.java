package com.selronor.passenger.event;

/**
 * The pay password was set or changed.
 */
public class PasswordChangedEvent {
}
