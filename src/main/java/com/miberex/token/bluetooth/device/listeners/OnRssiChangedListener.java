/*
 * Callback receiving old and new signal strength, plus both as percentages.
 */
package com.miberex.token.bluetooth.device.listeners;

public interface OnRssiChangedListener {
    void onRssiChanged(int oldValue, int newValue, int percentsPrevious, int percentsNow);
}
