package com.miberex.token.bluetooth.nordic.interaction.searchstrategy

import android.util.Log
import com.miberex.token.bluetooth.BeaconParser
import com.miberex.token.bluetooth.BluetoothConstants
import com.miberex.token.bluetooth.BluetoothUtils
import com.miberex.token.bluetooth.common.ScanRecord
import com.miberex.token.bluetooth.interaction.search_strategy.LogInterface
import com.miberex.token.util.Prefs
import no.nordicsemi.android.support.v18.scanner.ScanResult

/**
 * Class that implements search strategy that collects both devices and iBeacons for a short
 * analyze interval after the first one is seen.
 * If a beacon with RSSI above the border value has been seen, no device is picked.
 * Otherwise the device with the strongest RSSI is picked.
 *
 */
class BeaconedSearchStrategy : SearchStrategy {

    override val defaultScanTimeout: Int
        get() = Prefs.getInstance().bleOptions.scanTimeout

    private val TAG = this.javaClass.simpleName

    private val suitableDevices = mutableListOf<ScanResult>()

    private val beacons = mutableListOf<ScanResult>()

    /**
     * Zero means no candidate seen yet. The first matching device or beacon starts the single
     * analyze window shared by both lists.
     */
    private var firstDeviceSeenAt: Long = 0L

    override fun checkDeviceFound(device: ScanResult): Boolean {
        // True only for a match arriving after the analyze window has elapsed, which is how the
        // caller learns collection is over. That late result is not stored.
        var OK = false
        val name = device.device.name

        val parsedBeaconRecord = ScanRecord.parseFromBytes(device.scanRecord?.bytes)

        if (!BluetoothUtils.isEmptyOrNull(name) && name.contains("Ez")) {
            val hasAdvertisingMarker = parsedBeaconRecord != null &&
                    parsedBeaconRecord.serviceUuids.any { it.toString().uppercase().contains(BluetoothConstants.GATE_ADVERTISING_MARKER) }

            // A device without a parsable scan record is still accepted
            if (parsedBeaconRecord == null || hasAdvertisingMarker) {
                Log.d(
                    TAG,
                    "Found device with name = ${device.device.name}, RSSI = ${device.rssi}, has advertising marker: $hasAdvertisingMarker"
                )

                val t = System.currentTimeMillis()

                if (firstDeviceSeenAt == 0L)
                    firstDeviceSeenAt = t

                val timeFromFirstDeviceFound = t - firstDeviceSeenAt

                // Results within the window (inclusive) are collected. With an interval of 2000
                // ms, a device seen 2000 ms after the first is still kept.
                if (timeFromFirstDeviceFound <= BluetoothConstants.DEVICE_SCAN_ANALYZE_INTERVAL) {
                    suitableDevices.add(device)
                } else {
                    OK = true
                }
            }
        } else {
            // Only results without an "Ez" name are tested as iBeacons with this UUID.
            if (parsedBeaconRecord != null && BeaconParser.isBeacon(BluetoothConstants.GATE_IBEACON_UUID, parsedBeaconRecord)) { // iBeacon with the expected UUID found?
                Log.d(TAG, "Found iBeacon, RSSI = ${device.rssi}")

                val t = System.currentTimeMillis()
                if (firstDeviceSeenAt == 0L)
                    firstDeviceSeenAt = t

                val timeFromFirstDeviceFound = t - firstDeviceSeenAt

                if (timeFromFirstDeviceFound <= BluetoothConstants.DEVICE_SCAN_ANALYZE_INTERVAL) {
                    beacons.add(device)
                } else {
                    OK = true
                }
            }
        }
        return OK
    }

    override fun pickTheMostSuitable(logInterface: LogInterface?): ScanResult? {
        Log.d(TAG, "Found devices: ${suitableDevices.size}, beacons: ${beacons.size}")
        synchronized(this) {
            var selectedDevice: ScanResult? = null
            // Any collected beacon stronger than the border RSSI suppresses the pick, and the
            // result is null even if devices were collected.
            val beaconInRange = beacons.firstOrNull { it.rssi > BluetoothConstants.BEACON_BORDER_RSSI }
            if (beaconInRange == null) {
                // Strongest RSSI wins. The result is null when no device was collected.
                selectedDevice = suitableDevices.maxByOrNull { it.rssi }
            } else {
                logInterface?.log("Beacon with RSSI = ${beaconInRange.rssi} is in range", true)

            }
            return selectedDevice
        }
    }

    override fun release() {
        // A released strategy starts its next search afresh: no beacons and no window start.
        suitableDevices.clear()
        beacons.clear()
        firstDeviceSeenAt = 0L
    }

    override val isSingleDeviceScan: Boolean
        get() = true

}
