// Stand-in for the ibeaconscanner library (not served; used by nothing live): the beacon monitor.
// It scans for nothing, so its callback is never called.
package mobi.inthepocket.android.beacons.ibeaconscanner;

import android.content.Context;

public class IBeaconScanner {
    private static final IBeaconScanner instance = new IBeaconScanner();

    private IBeaconScanner() {
    }

    public static Initializer.Builder newInitializer(Context context) {
        return new Initializer.Builder();
    }

    public static void initialize(Initializer initializer) {
    }

    public static IBeaconScanner getInstance() {
        return instance;
    }

    public void setCallback(Callback callback) {
    }

    public void startMonitoring(Beacon beacon) {
    }

    public void stop() {
    }

    public interface Callback {
        void didEnterBeacon(Beacon beacon);

        void didExitBeacon(Beacon beacon);

        void monitoringDidFail(Error error);
    }

    public static class Initializer {

        private Initializer() {
        }

        public static class Builder {

            /**
             * The timeout is ignored here and build() keeps no settings, while the library's
             * initializer keeps the timeout.
             */
            public Builder setAddBeaconTimeoutInMillis(long timeoutMillis) {
                return this;
            }

            public Initializer build() {
                return new Initializer();
            }
        }
    }
}
