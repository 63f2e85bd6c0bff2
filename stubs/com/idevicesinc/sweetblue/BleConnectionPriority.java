// Stand-in for the SweetBlue library (not served; used by nothing live): a connection priority.
package com.idevicesinc.sweetblue;

public enum BleConnectionPriority {
    HIGH
}
