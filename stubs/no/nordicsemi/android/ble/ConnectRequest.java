// Stand-in for no.nordicsemi.android.ble.ConnectRequest of the Nordic Android BLE library.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Done once the device is connected and its required services are found.
 */
public class ConnectRequest extends Request {
    final BluetoothDevice device;
    boolean autoConnect;

    ConnectRequest(BleManager<?> manager, BluetoothDevice device) {
        super(manager, CONNECT);
        this.device = device;
    }

    public ConnectRequest useAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
        return this;
    }
}
