/*
 * Single callback receiving the status result of a service discovery.
 */
package com.miberex.token.bluetooth.device.listeners;

import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

public interface OnServicesDiscoveredListener {
    void call(BlueteethDevice.BlueteethResponse status);
}
