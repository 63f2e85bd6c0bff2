/*
 * Collects scan results whose name contains "Ez", then lets a subclass reduce them to one by
 * pairwise comparison. Each accepted result passed to checkDeviceFound is stored and reported with
 * true; pickTheMostSuitable folds the stored list through compareWhichIsBetter; release empties it
 * for the next search. Helpers split device names on underscores to read a numeric part.
 */
package com.miberex.token.bluetooth.nordic.interaction.searchstrategy

import android.util.Log
import com.miberex.token.bluetooth.BluetoothConstants
import com.miberex.token.bluetooth.BluetoothUtils
import com.miberex.token.bluetooth.common.ScanRecord
import com.miberex.token.bluetooth.interaction.search_strategy.LogInterface
import com.miberex.token.util.Prefs
import no.nordicsemi.android.support.v18.scanner.ScanResult
import java.util.Arrays

abstract class BaseSearchStrategy : SearchStrategy {

    protected val TAG: String = this.javaClass.simpleName

    private val suitableDevices = mutableListOf<ScanResult>()

    override val defaultScanTimeout: Int
        get() = Prefs.getInstance().bleOptions.scanTimeout


    override fun checkDeviceFound(device: ScanResult): Boolean {
        val name = device.device.name

        if (!BluetoothUtils.isEmptyOrNull(name) && name.contains("Ez")) {
            val parsedBeaconRecord = ScanRecord.parseFromBytes(device.scanRecord?.bytes)
            // A result passes when any service UUID, upper-cased, contains the gate marker; a
            // parsed record without the marker is rejected.
            val hasAdvertisingMarker = parsedBeaconRecord != null &&
                    parsedBeaconRecord.serviceUuids.any { it.toString().uppercase().contains(BluetoothConstants.GATE_ADVERTISING_MARKER) }

            // A device without a parsable scan record is still accepted
            if (parsedBeaconRecord == null || hasAdvertisingMarker) {
                Log.d(TAG, "Found device with name = ${device.device.name}, RSSI = ${device.rssi}, has advertising marker: $hasAdvertisingMarker")
                suitableDevices.add(device)
                return true
            }
        }
        return false
    }

    override fun pickTheMostSuitable(logInterface: LogInterface?): ScanResult? {
        Log.d(TAG, "Found devices: ${suitableDevices.size}")
        synchronized(suitableDevices) {
            var selectedDevice: ScanResult? = null
            // The fold starts from null, so the first comparison sees null as selectedDevice; an
            // empty list returns null.
            suitableDevices.forEach { currentDevice ->
                selectedDevice = compareWhichIsBetter(selectedDevice, currentDevice)
            }
            return selectedDevice
        }
    }

    override fun release() {
        suitableDevices.clear()
    }

    /**
     * Receives null as selectedDevice on the first call and returns the result to keep for the
     * next comparison.
     */
    protected abstract fun compareWhichIsBetter(selectedDevice: ScanResult?, currentDevice: ScanResult?): ScanResult?

    fun getNameParts(deviceName: String): List<String> {
        val split = "_".toRegex().split(deviceName)
        // Only trailing empty parts are dropped: "Ez_A_7__" splits to [Ez, A, 7, "", ""], the last
        // non-empty index is 2, and [Ez, A, 7] is kept.
        val indexOfLastNonEmpty = split.indexOfLast { it.isNotEmpty() }
        val nameParts = if (indexOfLastNonEmpty >= 0) split.take(indexOfLastNonEmpty + 1) else emptyList()
        return Arrays.asList(*nameParts.toTypedArray())
    }

    fun getDeviceNumber(deviceName: String): Int {
        val nameParts = getNameParts(deviceName)
        // The third part is the number: "Ez_A_7" gives 7, while fewer parts or a non-integer part
        // give 0.
        if (nameParts.size > 2) {
            try {
                return nameParts[2].toInt()
            } catch (e: NumberFormatException) {
                Log.e(TAG, "Failed to get gate number from name = $deviceName")
            }
        }
        return 0
    }

    override val isSingleDeviceScan: Boolean
        get() = false

}
