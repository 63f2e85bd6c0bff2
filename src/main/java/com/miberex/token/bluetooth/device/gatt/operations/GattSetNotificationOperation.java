/*
 * Switches notifications of one characteristic on or off, first in the local GATT and then by
 * writing the characteristic's client configuration descriptor on the remote. execute completes at
 * once when there is no such descriptor; otherwise the operation completes in onDescriptorWrite
 * once BlueteethDevice forwards the write status. BlueteethDevice passes notifications for the
 * characteristic to onNotification, which hands them to the callback as if they had been read.
 */
package com.miberex.token.bluetooth.device.gatt.operations;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.miberex.token.bluetooth.device.gatt.callbacks.GattCharacteristicReadCallback;
import com.miberex.token.bluetooth.device.interaction.BaseGatt;
import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

import java.util.UUID;

/**
 * Turns notifications of a characteristic on or off: locally and, through its client
 * configuration descriptor, on the remote side. While on, each notification goes to the callback.
 */
public class GattSetNotificationOperation extends GattOperation {

	/**
	 * The standard Client Characteristic Configuration descriptor, 0x2902 on the Bluetooth base
	 * UUID.
	 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final boolean enable;
	private final GattCharacteristicReadCallback callback;

	GattSetNotificationOperation(@NonNull BlueteethDevice device, @NonNull UUID service,
								 @NonNull UUID characteristic, boolean enable,
								 @Nullable GattCharacteristicReadCallback callback) {
		super(device, service, characteristic);
		this.enable = enable;
		this.callback = callback;
	}

	@Override
	public void execute() {
		BaseGatt gatt = device.getBluetoothGatt();
		BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(gatt);
		// A missing characteristic and a refused local setting are reported with the same message.
		if (gattCharacteristic == null || !gatt.setCharacteristicNotification(gattCharacteristic, enable)) {
			onError("Notification setting failed - " + characteristic);
			return;
		}
		BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(CLIENT_CONFIG);
		if (descriptor == null) {
			// Nothing to write remotely, so no completion callback comes.
			onOperationCompleted();
			return;
		}
		// Set only on this path, because only a descriptor write produces a completion callback
		// that the device's timeout should wait for.
		hasAvailableCompletionCallback = true;
		descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		if (!gatt.writeDescriptor(descriptor)) {
			onError("Descriptor write failed - " + characteristic);
		}
	}

	public void onDescriptorWrite(int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			onOperationCompleted();
		} else {
			onError("Notification setting of " + characteristic + " failed with status " + status);
		}
	}

	/**
	 * Can run many times while notifications are enabled and never completes the operation, unlike
	 * onRead of the read operation.
	 */
	public void onNotification(byte[] value) {
		if (callback != null) {
			callback.onRead(value);
		}
	}

	@Override
	public void onTimeout() {
		if (callback != null) {
			callback.onTimeout();
		}
		super.onTimeout();
	}

	@Override
	public void onError(String error) {
		if (callback != null) {
			callback.onError(error);
		}
		super.onError(error);
	}
}
