// Stand-in for the ibeaconscanner library (not served; used by nothing live): why monitoring failed.
package mobi.inthepocket.android.beacons.ibeaconscanner;

public enum Error {
    BLUETOOTH_OFF,
    LOCATION_OFF
}
