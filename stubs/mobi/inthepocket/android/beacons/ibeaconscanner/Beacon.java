// Stand-in for the ibeaconscanner library (not served; used by nothing live): an iBeacon region.
package mobi.inthepocket.android.beacons.ibeaconscanner;

public class Beacon {
    private final int major;
    private final int minor;

    private Beacon(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public static class Builder {
        private int major;
        private int minor;

        /**
         * The UUID is ignored here; the library's Beacon keeps it.
         */
        public Builder setUUID(String uuid) {
            return this;
        }

        public Builder setMajor(int major) {
            this.major = major;
            return this;
        }

        public Builder setMinor(int minor) {
            this.minor = minor;
            return this;
        }

        public Beacon build() {
            return new Beacon(major, minor);
        }
    }
}
