package com.miberex.token.bluetooth.common;

/**
 * Failure events shared by the search, connection, status and authentication listeners.
 */
public interface ErrorListener {
    void onError(String message);

    void onTimeout(String message);
}
