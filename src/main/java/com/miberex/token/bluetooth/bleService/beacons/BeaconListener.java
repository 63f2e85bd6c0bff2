package com.miberex.token.bluetooth.bleService.beacons;

import mobi.inthepocket.android.beacons.ibeaconscanner.IBeaconScanner;

/**
 * RESPONSABILITA': interfaccia per le classi che gestiscono le callback di IBeaconScanner.
 */
public interface BeaconListener extends IBeaconScanner.Callback {
    /**
     * Adds start, stop and teardown to the scanner callbacks.
     */
    void startListenToBeacons();

    void stop();

    void dispose();
}
