// Stand-in for the request classes of the Nordic Android BLE library (Request, WriteRequest, ...).
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;

/**
 * One operation of a BleManager. enqueue() hands it to the manager, which runs its requests one
 * at a time and then calls done or fail on the main thread.
 */
public class Request {
    static final int CONNECT = 0;
    static final int DISCONNECT = 1;
    static final int WRITE = 2;
    static final int ENABLE_NOTIFICATIONS = 3;
    static final int DISABLE_NOTIFICATIONS = 4;
    static final int CONNECTION_PRIORITY = 5;

    final BleManager<?> manager;
    final int type;
    BluetoothGattCharacteristic characteristic;
    byte[] data;
    int priority;
    private SuccessCallback successCallback;
    private FailCallback failCallback;

    Request(BleManager<?> manager, int type) {
        this.manager = manager;
        this.type = type;
    }

    public Request done(SuccessCallback callback) {
        successCallback = callback;
        return this;
    }

    public Request fail(FailCallback callback) {
        failCallback = callback;
        return this;
    }

    public void enqueue() {
        manager.enqueue(this);
    }

    void notifyDone(BluetoothDevice device) {
        if (successCallback != null) {
            successCallback.onRequestCompleted(device);
        }
    }

    void notifyFail(BluetoothDevice device, int status) {
        if (failCallback != null) {
            failCallback.onRequestFailed(device, status);
        }
    }
}
