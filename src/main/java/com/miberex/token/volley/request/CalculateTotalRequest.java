/*
 * Immutable pair of an amount and an int provider code; values are stored as given, with no range
 * checks.
 */
package com.miberex.token.volley.request;

public class CalculateTotalRequest {
    private double amount;
    private int provider;

    public CalculateTotalRequest(double amount, int provider) {
        this.amount = amount;
        this.provider = provider;
    }

    public double getAmount() {
        return amount;
    }

    public int getProvider() {
        return provider;
    }
}
