/*
 * Holds the one payment record of the server's answer.
 */
package com.miberex.token.volley.response;

import com.miberex.token.volley.model.Payment;

public class PaymentInfoResponse {
    private Payment payment;

    public Payment getPayment() {
        return payment;
    }
}
