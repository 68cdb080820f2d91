package com.selronor.passenger.pay.alipay;

/**
 * The outcome of an Alipay payment, reported on the main thread.
 */
public interface AlipayCallback {

    void onSuccess();

    /**
     * @param message what the user is told, e.g. that the payment was cancelled
     */
    void onFailure(String message);
}
