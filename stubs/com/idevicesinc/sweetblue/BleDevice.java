// Stand-in for the SweetBlue library (not served; used by nothing live): a found device. No radio
// is behind it: it never connects, and reads and writes are never answered.
package com.idevicesinc.sweetblue;

import java.util.UUID;

public class BleDevice extends BleNode {
    private final String name;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(String name, int rssi, byte[] scanRecord) {
        this.name = name;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName_native() {
        return name;
    }

    public String getName_debug() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    /**
     * True while not connected.
     */
    public boolean isConnectable() {
        return true;
    }

    /**
     * Both listeners are ignored, so neither ever hears an event, whereas SweetBlue's connect
     * reports state changes and failures to them.
     */
    public void connect(StateListener stateListener, ConnectionFailListener failListener) {
    }

    public void disconnect() {
    }

    public void setConnectionPriority(BleConnectionPriority priority) {
    }

    public void write(UUID serviceUuid, UUID charUuid, byte[] data, ReadWriteListener listener) {
    }

    public void enableNotify(UUID serviceUuid, UUID charUuid, ReadWriteListener listener) {
    }

    public interface StateListener {
        void onEvent(StateEvent event);
    }

    public static class StateEvent {
        private final BleDeviceState entered;

        public StateEvent(BleDeviceState entered) {
            this.entered = entered;
        }

        public boolean didEnter(BleDeviceState state) {
            return entered == state;
        }
    }

    public interface ConnectionFailListener extends BleNode.ConnectionFailListener {
        Please onEvent(ConnectionFailEvent event);

        enum Status {
            ALREADY_CONNECTING_OR_CONNECTED
        }

        class ConnectionFailEvent {
            private final Status status;

            public ConnectionFailEvent(Status status) {
                this.status = status;
            }

            public Status status() {
                return status;
            }
        }
    }

    public interface ReadWriteListener {
        void onEvent(ReadWriteEvent event);

        enum Status {
            SUCCESS
        }

        class ReadWriteEvent {
            private final Status status;
            private final byte[] data;
            private final boolean notification;

            public ReadWriteEvent(Status status, byte[] data, boolean notification) {
                this.status = status;
                this.data = data;
                this.notification = notification;
            }

            public Status status() {
                return status;
            }

            public boolean wasSuccess() {
                return status == Status.SUCCESS;
            }

            public boolean isNotification() {
                return notification;
            }

            public byte[] data() {
                return data;
            }
        }
    }
}
