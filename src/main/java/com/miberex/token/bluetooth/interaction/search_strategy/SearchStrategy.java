package com.miberex.token.bluetooth.interaction.search_strategy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

/**
 * Details, how to search for a gate in BLE environment.
 */
public interface SearchStrategy {
    /*
        Check if scanned device is a gate and "save" it for future comparison / selection.
        Returns true if the device is suitable.
     */

    boolean checkDeviceFound(@NonNull BlueteethDevice device);

    /*
        Application logic after scanning. Pick up the best gate from discovered ones or return null if nothing is found.
     */
    @Nullable
    BlueteethDevice pickTheMostSuitable(LogInterface strategyToLogAdditionalInfo);

    /*
        Scan timeout used by the strategy.
     */
    int getDefaultScanTimeout();

    /*
        In case a single device scan is required, the scanning will be stopped earlier.
     */
    boolean isSingleDeviceScan();

    void release();
}
