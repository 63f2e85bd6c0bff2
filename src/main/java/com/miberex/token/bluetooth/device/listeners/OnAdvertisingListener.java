/*
 * Callbacks for advertising start success, failure with a message, and stop.
 */
package com.miberex.token.bluetooth.device.listeners;

public interface OnAdvertisingListener {
    void onSuccessStart();
    void onError(String message);
    void onStop();
}
