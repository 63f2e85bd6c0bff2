/*
 * Single callback receiving a list of devices from scan responses.
 */
package com.miberex.token.bluetooth.device.listeners;

import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

import java.util.List;

public interface OnScanResponseListener {
    void call(List<BlueteethDevice> scanResponses);
}
