// Stand-in for no.nordicsemi.android.ble.BleManagerCallbacks of the Nordic Android BLE library
// (2.0 API; the served 2.4.0 and 2.5.1 changed it). Only what the app implements.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

/**
 * Connection events of a BleManager, called on the main thread. This stand-in reports connecting,
 * connected, services discovered, ready, disconnecting and disconnected; bonding, battery, link
 * loss, not-supported and error events are never reported by it.
 */
public interface BleManagerCallbacks {
    void onDeviceConnecting(@NonNull BluetoothDevice device);

    void onDeviceConnected(@NonNull BluetoothDevice device);

    void onDeviceDisconnecting(@NonNull BluetoothDevice device);

    void onDeviceDisconnected(@NonNull BluetoothDevice device);

    void onLinkLossOccurred(@NonNull BluetoothDevice device);

    void onServicesDiscovered(@NonNull BluetoothDevice device, boolean optionalServicesFound);

    void onDeviceReady(@NonNull BluetoothDevice device);

    boolean shouldEnableBatteryLevelNotifications(@NonNull BluetoothDevice device);

    void onBatteryValueReceived(@NonNull BluetoothDevice device, int value);

    void onBondingRequired(@NonNull BluetoothDevice device);

    void onBonded(@NonNull BluetoothDevice device);

    void onBondingFailed(@NonNull BluetoothDevice device);

    void onError(@NonNull BluetoothDevice device, @NonNull String message, int errorCode);

    void onDeviceNotSupported(@NonNull BluetoothDevice device);
}
