/*
 * Single callback reporting whether a device is now bonded.
 */
package com.miberex.token.bluetooth.device.listeners;

public interface OnBondingChangedListener {
    void call(boolean isBonded);
}
