package com.miberex.token.bluetooth.sweetblue.interaction.search_strategy;

import com.idevicesinc.sweetblue.BleDevice;

/**
 * Single-device scan strategy: any non-null candidate replaces the current pick.
 */
public class FirsDeviceSearchStrategy extends BaseSearchStrategy {

    @Override
    protected BleDevice compareWhichIsBetter(BleDevice currentBest, BleDevice candidate) {
        // Every non-null candidate replaces the pick, so the last device added wins.
        return candidate != null ? candidate : currentBest;
    }

    @Override
    public boolean isSingleDeviceScan() {
        return true;
    }
}
