/*
 * Single callback reporting a device and whether it is now connected.
 */
package com.miberex.token.bluetooth.device.listeners;

import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

public interface OnConnectionChangedListener {
    void call(BlueteethDevice device, boolean isConnected);
}
