package com.miberex.token.bluetooth.sweetblue.interaction.search_strategy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.idevicesinc.sweetblue.BleDevice;

/**
 * Strategy for finding devices during a scan and choosing the best one afterwards.
 */
public interface SearchStrategy {

    /** Checks if this device is considered suitable for this type of strategy. */
    boolean checkDeviceFound(@NonNull BleDevice device);

    /** Picks the most suitable of the found devices, or null if there is none. */
    @Nullable
    BleDevice pickTheMostSuitable();

    /** Clears all found devices. */
    void release();

    /**
     * Whether the scan is for a single device. BaseSearchStrategy answers false and
     * FirsDeviceSearchStrategy answers true.
     */
    boolean isSingleDeviceScan();

    /** The scan timeout to use with this strategy. */
    int getDefaultScanTimeout();
}
