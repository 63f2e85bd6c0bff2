package com.miberex.token.bluetooth.common;

import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A found device as the realizations share it: name, RSSI and MAC at the time it was found, and
 * the backend's own object for connecting.
 */
public class CommonBleDevice<D> {

    private final D device;
    private final String name;
    private final int rssi;
    private final String macAddress;

    private CommonBleDevice(D device, String name, int rssi, String macAddress) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
        this.macAddress = macAddress;
    }

    public static CommonBleDevice<BlueteethDevice> from(BlueteethDevice device) {
        return new CommonBleDevice<>(device, device.getName(), device.getRssi(), device.getMacAddress());
    }

    public static CommonBleDevice<ScanResult> from(ScanResult scanResult) {
        return new CommonBleDevice<>(scanResult, scanResult.getDevice().getName(), scanResult.getRssi(),
                scanResult.getDevice().getAddress());
    }

    public D getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
