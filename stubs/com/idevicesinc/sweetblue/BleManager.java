// Stand-in for the SweetBlue library (not served; used by nothing live): the scanner. It finds
// nothing, so the discovery listener is never called.
package com.idevicesinc.sweetblue;

import com.idevicesinc.sweetblue.utils.Interval;

public class BleManager {

    public void startScan(Interval scanTime, DiscoveryListener listener) {
    }

    public void stopScan() {
    }

    public interface DiscoveryListener {
        void onEvent(DiscoveryEvent event);
    }

    public static class DiscoveryEvent {
        private final BleDevice device;

        public DiscoveryEvent(BleDevice device) {
            this.device = device;
        }

        public BleDevice device() {
            return device;
        }
    }
}
