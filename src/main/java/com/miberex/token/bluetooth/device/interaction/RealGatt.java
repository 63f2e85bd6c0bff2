package com.miberex.token.bluetooth.device.interaction;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * BaseGatt over the platform BluetoothGatt that connect() opened: every call the app makes goes to
 * the radio and its result comes back through the callback given to connect().
 */
public class RealGatt extends BaseGatt {

    @Override
    public void close() {
        gatt.close();
    }

    @Override
    public boolean discoverServices() {
        return gatt.discoverServices();
    }

    @Override
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return gatt.readCharacteristic(characteristic);
    }

    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return gatt.writeCharacteristic(characteristic);
    }

    @Override
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        return gatt.writeDescriptor(descriptor);
    }

    @Override
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        return gatt.setCharacteristicNotification(characteristic, enabled);
    }

    @Override
    public void disconnect() {
        gatt.disconnect();
    }
}
