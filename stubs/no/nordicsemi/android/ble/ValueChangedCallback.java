// Stand-in for no.nordicsemi.android.ble.ValueChangedCallback of the Nordic Android BLE library.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * Where the notifications of one characteristic go.
 */
public class ValueChangedCallback {
    private DataReceivedCallback callback;

    ValueChangedCallback() {
    }

    public ValueChangedCallback with(DataReceivedCallback callback) {
        this.callback = callback;
        return this;
    }

    void notify(BluetoothDevice device, Data data) {
        if (callback != null) {
            callback.onDataReceived(device, data);
        }
    }
}
