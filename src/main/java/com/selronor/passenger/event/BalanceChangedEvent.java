package com.selronor.passenger.event;

/**
 * The balance changed (a transfer was sent).
 */
public class BalanceChangedEvent {
}
