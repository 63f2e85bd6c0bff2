package com.miberex.token.volley.model;

/**
 * A corporate access to a receiver; times are in seconds.
 */
public class CorpParking {
    private Receiver receiver;
    private long grantedAt;
    private long expiresAt;

    public Receiver getReceiver() {
        return receiver;
    }

    public long getGrantedAt() {
        return grantedAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}
