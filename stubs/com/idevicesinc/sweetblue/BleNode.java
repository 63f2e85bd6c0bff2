// Stand-in for the SweetBlue library (not served; used by nothing live): what a device has in
// common with other nodes: what to do after a failed connection.
package com.idevicesinc.sweetblue;

public abstract class BleNode {

    public interface ConnectionFailListener {

        class Please {

            private Please() {
            }

            public static Please doNotRetry() {
                return new Please();
            }
        }
    }
}
