// Stand-in for the SweetBlue library (not served; used by nothing live): a state of a device.
package com.idevicesinc.sweetblue;

public enum BleDeviceState {
    DISCONNECTED,
    CONNECTED,
    INITIALIZED
}
