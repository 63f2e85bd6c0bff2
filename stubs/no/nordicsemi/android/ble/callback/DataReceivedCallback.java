// Stand-in for no.nordicsemi.android.ble.callback.DataReceivedCallback of the Nordic Android BLE library.
package no.nordicsemi.android.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

import no.nordicsemi.android.ble.data.Data;

public interface DataReceivedCallback {
    void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data);
}
