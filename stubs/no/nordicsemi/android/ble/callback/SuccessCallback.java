// Stand-in for no.nordicsemi.android.ble.callback.SuccessCallback of the Nordic Android BLE library.
package no.nordicsemi.android.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

public interface SuccessCallback {
    void onRequestCompleted(@NonNull BluetoothDevice device);
}
