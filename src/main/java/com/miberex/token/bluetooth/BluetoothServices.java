/*
 * Builds the barrier control GATT service and characteristic UUIDs by joining SERVICE_UUID_PART,
 * one digit and the shared suffix from BluetoothConstants. Digit 0 gives the service, 1 the
 * command characteristic and 2 the response characteristic.
 */
package com.miberex.token.bluetooth;

import java.util.UUID;

public class BluetoothServices {
    public static class BarrierControl {

        public static final int COMMAND_BYTES_COUNT = 20;
        public static final int RESPONSE_BYTES_COUNT = 1;
        private static final String SERVICE_UUID_PART = "0000010";

        // Service UUID
        public static final UUID SERVICE_UUID = UUID.fromString(SERVICE_UUID_PART + "0" + BluetoothConstants.UUID_COMMON_PART);

        // Characteristic to send command to gate
        public static final UUID COMMAND = UUID.fromString(SERVICE_UUID_PART + "1" + BluetoothConstants.UUID_COMMON_PART);

        // Characteristic for getting results of command
        public static final UUID RESPONSE = UUID.fromString(SERVICE_UUID_PART + "2" + BluetoothConstants.UUID_COMMON_PART);

    }


}
