/*
 * Single callback receiving a device found during a scan.
 */
package com.miberex.token.bluetooth.device.listeners;

import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

public interface OnDeviceDiscoveredListener {
    void call(BlueteethDevice discoveredDevice);
}
