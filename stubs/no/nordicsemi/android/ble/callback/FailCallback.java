// Stand-in for no.nordicsemi.android.ble.callback.FailCallback of the Nordic Android BLE library.
package no.nordicsemi.android.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

/**
 * status is a GATT status or one of the negative reasons below.
 */
public interface FailCallback {
    int REASON_DEVICE_DISCONNECTED = -1;
    int REASON_DEVICE_NOT_SUPPORTED = -2;
    int REASON_REQUEST_FAILED = -4;

    void onRequestFailed(@NonNull BluetoothDevice device, int status);
}
