package com.selronor.passenger.event;

/**
 * The result of a WeChat payment.
 */
public class PayResult {
    public final boolean success;

    public PayResult(boolean success) {
        this.success = success;
    }
}
