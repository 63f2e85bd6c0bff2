package com.miberex.token.volley.response;

/**
 * total already includes the commission, which is a whole percentage: total 110 with commission 10
 * means an amount of 100.
 */
public class CalculateTotalResponse {
    private double total;
    private int commission;

    public double getTotal() {
        return total;
    }

    public int getCommission() {
        return commission;
    }
}
