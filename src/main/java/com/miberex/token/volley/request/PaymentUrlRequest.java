/*
 * Immutable total, commission and provider values; commission is a single int here, unlike
 * Payment's Commission with percents and value, and nothing is validated.
 */
package com.miberex.token.volley.request;

public class PaymentUrlRequest {
    private double total;
    private int commission;
    private int provider;

    public PaymentUrlRequest(double total, int commission, int provider) {
        this.total = total;
        this.commission = commission;
        this.provider = provider;
    }

    public double getTotal() {
        return total;
    }

    public int getCommission() {
        return commission;
    }

    public int getProvider() {
        return provider;
    }
}
