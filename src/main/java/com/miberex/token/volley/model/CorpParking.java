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

    /** One access per receiver, so a reloaded page does not list it twice (BaseRecycleAdapter.addItems). */
    @Override
    public boolean equals(Object o) {
        return o instanceof CorpParking && receiver != null && receiver.equals(((CorpParking) o).receiver);
    }

    @Override
    public int hashCode() {
        return receiver != null ? receiver.hashCode() : 0;
    }
}
