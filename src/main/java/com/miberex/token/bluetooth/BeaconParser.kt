/*
 * Checks whether a scan record advertises a given beacon UUID by hex-encoding sixteen bytes of its
 * first manufacturer-specific data entry.
 */
package com.miberex.token.bluetooth

import com.miberex.token.bluetooth.common.ScanRecord

object BeaconParser {

    fun isBeacon(uuidToFind: String, scanRecord: ScanRecord): Boolean {
        var uuid = ""
        if (scanRecord.manufacturerSpecificData.size() > 0
            && scanRecord.manufacturerSpecificData.valueAt(0).size >= 19
        ) {
            val beaconUuidBytes = ByteArray(16)
            // Skips the first two bytes of the entry and copies indices 2 through 17.
            scanRecord.manufacturerSpecificData.valueAt(0)
                .copyInto(beaconUuidBytes, 0, 2, 18)
            uuid = BluetoothUtils.bytesToHexString(beaconUuidBytes)
        }
        return uuid == uuidToFind
    }
}
