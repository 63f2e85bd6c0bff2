package com.miberex.token.bluetooth.nordic.interaction.searchstrategy

import com.miberex.token.bluetooth.interaction.search_strategy.LogInterface
import no.nordicsemi.android.support.v18.scanner.ScanResult

/**
 * An interface, describing and encapsulating logic around tailoring of BLE searches and the detection of existing devices.
 */
interface SearchStrategy {

    /**
     * Called for each scan result. Returns true when that result ends the search by the strategy's
     * rule.
     */
    fun checkDeviceFound(device: ScanResult): Boolean

    /**
     * Returns null when nothing suitable was collected.
     */
    fun pickTheMostSuitable(logInterface: LogInterface? = null): ScanResult?

    val defaultScanTimeout: Int

    val isSingleDeviceScan: Boolean

    fun release()
}
