/*
 * Keeps whichever candidate it is handed last and reports a single-device scan, so the caller can
 * stop scanning as soon as checkDeviceFound accepts a device.
 */
package com.miberex.token.bluetooth.interaction.search_strategy;

import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;
import com.miberex.token.bluetooth.device.interaction.BlueteethManager;

/**
 * Search strategy that stops scanning after first device found.
 */
public class FirsDeviceSearchStrategy extends BaseSearchStrategy {


    public FirsDeviceSearchStrategy(BlueteethManager manager) {
        super(manager);
    }


    @Override
    protected BlueteethDevice compareWhichIsBetter(BlueteethDevice one, BlueteethDevice two) {
        return two != null ? two : one;
    }

    @Override
    public boolean isSingleDeviceScan() {
        return true;
    }
}
