package com.selronor.passenger.event;

/**
 * An order was evaluated.
 */
public class EvaluatedEvent {
}
