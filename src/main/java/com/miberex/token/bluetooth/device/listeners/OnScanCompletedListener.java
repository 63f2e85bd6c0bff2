/*
 * Single callback receiving the list of devices found when a scan completes.
 */
package com.miberex.token.bluetooth.device.listeners;

import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

import java.util.List;

public interface OnScanCompletedListener {
    void call(List<BlueteethDevice> discoveredDevices);
}
