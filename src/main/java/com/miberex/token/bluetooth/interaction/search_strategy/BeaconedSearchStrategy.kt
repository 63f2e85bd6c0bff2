/*
 * Classifies each scanned BLE device as a gate terminal, a gate iBeacon or neither. It collects
 * terminals and beacons during an analysis window that opens at the first match. A terminal has
 * "Ez" in its name and, when its scan record parses, a service UUID that contains the advertising
 * marker. A beacon has no such name but carries the gate iBeacon UUID. Once the window closes,
 * pickTheMostSuitable returns the strongest terminal, or nothing if a beacon is close.
 */
package com.miberex.token.bluetooth.interaction.search_strategy

import android.util.Log

import com.miberex.token.bluetooth.BeaconParser
import com.miberex.token.bluetooth.BluetoothConstants
import com.miberex.token.bluetooth.BluetoothUtils
import com.miberex.token.bluetooth.common.ScanRecord
import com.miberex.token.bluetooth.device.interaction.BlueteethDevice
import com.miberex.token.bluetooth.device.interaction.BlueteethManager
import com.miberex.token.util.Prefs

class BeaconedSearchStrategy(var manager: BlueteethManager) :
    SearchStrategy {
    private val TAG = javaClass.simpleName
    private val suitableDevices =
        ArrayList<BlueteethDevice>()
    private val beacons =
        ArrayList<BlueteethDevice>()
    /**
     * Zero means nothing has matched yet. The first terminal or beacon sets it, and both kinds
     * share the same window.
     */
    private var firstDeviceSeenAt: Long = 0

    override fun checkDeviceFound(device: BlueteethDevice): Boolean {
        val name = device.getName()
        val record = ScanRecord.parseFromBytes(device.getScanRecord())
        val hasGateName = !BluetoothUtils.isEmptyOrNull(name) && name!!.contains("Ez")
        var isTerminal = hasGateName
        var hasAdvMarker = false
        if (isTerminal) {
            // Without a scan record the named device is accepted as is
            if (record != null) {
                for (uuid in record.serviceUuids) {
                    val uuidStr = uuid.toString()
                    val uuidSourceStr =
                        uuidStr.toUpperCase()
                    // The UUID text is upper-cased before the check, so only a marker written in
                    // upper case can match.
                    hasAdvMarker = hasAdvMarker || uuidSourceStr.contains(BluetoothConstants.GATE_ADVERTISING_MARKER)
                }
                isTerminal = hasAdvMarker
            }
        }
        if (isTerminal) {
            Log.d(
                TAG,
                "Found device with name = " + device.getName()
                    .toString() + ", RSSI = " + device.getRssi() + ", has advertising marker: " + hasAdvMarker
            )
            val currentMillis = System.currentTimeMillis()
            if (firstDeviceSeenAt == 0L) {
                firstDeviceSeenAt = currentMillis
            }
            // For example, with a 3000 ms interval, a terminal seen 2500 ms after the first match
            // is stored and scanning goes on. One seen at 3100 ms is not stored, and returning
            // true ends the scan.
            if (currentMillis - firstDeviceSeenAt <= BluetoothConstants.DEVICE_SCAN_ANALYZE_INTERVAL) {
                suitableDevices.add(device)
                return false
            }
            return true
        } else if (!hasGateName) {
            // A scan record that could not be parsed is no beacon.
            if (record != null && BeaconParser.isBeacon(BluetoothConstants.GATE_IBEACON_UUID, record)) {
                Log.d(
                    TAG,
                    "Found iBeacon, RSSI = " + device.getRssi()
                )
                val currentMillis = System.currentTimeMillis()
                if (firstDeviceSeenAt == 0L) {
                    firstDeviceSeenAt = currentMillis
                }
                if (currentMillis - firstDeviceSeenAt <= BluetoothConstants.DEVICE_SCAN_ANALYZE_INTERVAL) {
                    beacons.add(device)
                    return false
                }
                return true
            }
        }
        // Anything that matched neither rule is dropped from the manager, including an "Ez" device
        // that lacks the marker.
        manager.removePeripheral(device)
        return false
    }

    override fun pickTheMostSuitable(logInterface: LogInterface?): BlueteethDevice? {
        Log.d(
            TAG,
            "Found devices: " + suitableDevices.size + ", beacons: " + beacons.size
        )
        var device: BlueteethDevice? = null
        synchronized(this) {
            val beacon =
                beacons.find {
                    // A single beacon above the border is enough to block the pick. An RSSI equal
                    // to the border does not count.
                    it.rssi > BluetoothConstants.BEACON_BORDER_RSSI
                }
            // A beacon in range means no device is picked
            if (beacon == null) {
                // Takes the strongest signal, and gives null when no terminal was collected.
                device = suitableDevices.maxByOrNull { it.rssi }
            } else {
                logInterface?.log(
                    "Beacon with RSSI = " + beacon.rssi + " is in range",
                    true
                )
            }
            return device
        }
    }

    override fun release() {
        // A released strategy starts its next search afresh: no beacons and no window start.
        suitableDevices.clear()
        beacons.clear()
        firstDeviceSeenAt = 0
    }

    override fun getDefaultScanTimeout(): Int {
        // The scan timeout comes from the stored BLE options rather than from a constant.
        return Prefs.getInstance().getBleOptions()
            .getScanTimeout()
    }

    override fun isSingleDeviceScan(): Boolean {
        return true
    }
}
