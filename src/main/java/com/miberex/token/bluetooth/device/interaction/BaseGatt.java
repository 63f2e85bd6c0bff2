/*
 * Wraps a BluetoothGatt connection and its callback. connect must run first: it stores the
 * callback and opens the real connection that getService relies on. The other operations do not
 * reach the device by default; they call the matching callback method at once, on the caller's
 * thread, with status 0 (GATT_SUCCESS), and return true.
 */
package com.miberex.token.bluetooth.device.interaction;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.UUID;

/** Basic interface for BluetoothGatt.
 ** */
public abstract class BaseGatt {

    protected BluetoothGatt gatt;
    protected BluetoothGattCallback callback;

    public BaseGatt connect(Context context, boolean autoconnect, BlueteethDevice blueteethDevice, BluetoothGattCallback callback) {
        this.callback = callback;
        this.gatt = blueteethDevice.getBluetoothDevice().connectGatt(context, autoconnect, callback);
        return this;
    }

    public void close() {
    }

    public boolean readRemoteRssi() {
        // Passes a null gatt and an RSSI of 0 to the callback.
        callback.onReadRemoteRssi(null, 0,0);
        return true;
    }

    public boolean discoverServices() {
        callback.onServicesDiscovered(gatt, 0);
        return true;
    }

    /**
     * Delegates to the connected gatt, so it throws if connect has not run.
     */
    public BluetoothGattService getService(UUID uuid) {
        return gatt.getService(uuid);
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        callback.onCharacteristicRead(gatt, characteristic, 0);
        return true;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        callback.onCharacteristicWrite(gatt, characteristic, 0);
        return true;
    }

    public boolean readDescriptor(BluetoothGattDescriptor descriptor) {
        callback.onDescriptorRead(gatt, descriptor, 0);
        return true;
    }

    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        callback.onDescriptorWrite(gatt, descriptor, 0);
        return true;
    }

    /**
     * Returns true without changing notification state or invoking the callback.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        return true;
    }

    public void disconnect() {
    }
}
