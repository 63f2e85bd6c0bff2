package com.miberex.token.bluetooth.nordic.interaction.searchstrategy

import no.nordicsemi.android.support.v18.scanner.ScanResult

/**
 * Class that implements very simple search strategy for single device scans: it takes the found device without comparing devices.
 */
class FirsDeviceSearchStrategy : BaseSearchStrategy() {

    override fun compareWhichIsBetter(selectedDevice: ScanResult?, currentDevice: ScanResult?): ScanResult? {
        // In the base fold currentDevice is never null, so this returns the last accepted result.
        return currentDevice ?: selectedDevice
    }

    override val isSingleDeviceScan: Boolean
        get() = true
}
