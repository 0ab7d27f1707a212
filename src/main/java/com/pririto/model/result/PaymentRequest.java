package com.pririto.model.result;

/** A recharge request: payment channel and amount. */
public class PaymentRequest {
    public String channel;
    public String amount;

    public PaymentRequest(String channel, String amount) {
        this.channel = channel;
        this.amount = amount;
    }
}
