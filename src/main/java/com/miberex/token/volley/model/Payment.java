/*
 * Mutable holder for one payment: status and provider as int codes, a nested Commission, the
 * total, several identifiers and a creation time. Getters and setters only read and write fields;
 * nothing checks that status or provider is one of the declared constants.
 */
package com.miberex.token.volley.model;

public class Payment {
    /**
     * Expected to hold one of the STATUS_ constants; an unset field defaults to 0, which reads as
     * STATUS_PENDING.
     */
    private int status;
    /**
     * Holds a PROVIDER_ constant; the default 0 equals PROVIDER_KNET.
     */
    private int provider;
    /**
     * Null until set; getCommission returns it without a null check.
     */
    private Commission commission;
    private double total;
    private String referenceId;
    private String trackId;
    private String paymentId;
    private long createdAt;
    private String transactionId;

    public String getTrackId() {
        return trackId;
    }

    public static final int STATUS_PENDING = 0;
    public static final int STATUS_CAPTURED = 1;
    public static final int STATUS_NOT_CAPTURED = 2;

    public int getStatus() {
        return status;
    }

    public static final int PROVIDER_KNET = 0;
    public static final int PROVIDER_PAYPAL = 1;

    public int getProvider() {
        return provider;
    }

    public Commission getCommission() {
        return commission;
    }

    public double getTotal() {
        return total;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public void setCommission(Commission commission) {
        this.commission = commission;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Static nested class, so it can be built without a Payment instance; it stores the commission
     * both as an int percent and as a double value.
     */
    public static class Commission {
        private int percents;
        private double value;

        public int getPercents() {
            return percents;
        }

        public double getValue() {
            return value;
        }

        public void setPercents(int percents) {
            this.percents = percents;
        }

        public void setValue(double value) {
            this.value = value;
        }
    }
}
