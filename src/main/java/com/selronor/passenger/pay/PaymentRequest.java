package com.selronor.passenger.pay;

/**
 * Posted on the bus to pay an order: pay type 1 WeChat, 2 Alipay, 3 balance (with the encrypted
 * pay password). A silent payment (a cancel fee) leaves the home map as it is when done.
 */
public class PaymentRequest {
    public final int orderId;
    public final int payType;
    public final String password;
    public final boolean silent;

    public PaymentRequest(int orderId, int payType, String password, boolean silent) {
        this.orderId = orderId;
        this.payType = payType;
        this.password = password;
        this.silent = silent;
    }
}
