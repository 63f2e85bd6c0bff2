/*
 * Writes a fixed byte array to one characteristic and finishes when BlueteethDevice passes the
 * GATT write status to onWrite. Before anything is sent, execute checks that the characteristic
 * exists and that the data has the expected length, then picks the write type from noResponse.
 * Errors and timeouts reach the optional callback before the superclass handling.
 */
package com.miberex.token.bluetooth.device.gatt.operations;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.miberex.token.bluetooth.device.gatt.callbacks.GattCharacteristicWriteCallback;
import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

import java.util.UUID;

/**
 * Writes data to a characteristic; done when the GATT reports the write.
 */
public class GattCharacteristicWriteOperation extends GattDataOperation {

	private final byte[] data;
	private final boolean noResponse;
	private final GattCharacteristicWriteCallback callback;

	GattCharacteristicWriteOperation(@NonNull BlueteethDevice device, @NonNull UUID service,
									 @NonNull UUID characteristic, int bytes, @NonNull byte[] data,
									 boolean noResponse, @Nullable GattCharacteristicWriteCallback callback) {
		super(device, service, characteristic, bytes);
		this.data = data;
		this.noResponse = noResponse;
		this.callback = callback;
		// Makes BlueteethDevice arm the operation timeout after execute, since the outcome only
		// arrives later through onWrite.
		hasAvailableCompletionCallback = true;
	}

	@Override
	public void execute() {
		BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(device.getBluetoothGatt());
		if (gattCharacteristic == null) {
			onError("Characteristic not available - " + characteristic);
		} else if (!isDataLengthCorrect(data)) {
			onError(lastInternalCheckError);
		} else {
			// The write type must be set before writeCharacteristic, which sends with the type
			// held at that moment; WRITE_TYPE_NO_RESPONSE asks the remote for no acknowledgement.
			gattCharacteristic.setWriteType(noResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
					: BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			gattCharacteristic.setValue(data);
			if (!device.getBluetoothGatt().writeCharacteristic(gattCharacteristic)) {
				onError("Write failed - " + characteristic);
			}
		}
	}

	public void onWrite(int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			// A failed status goes only to onError, so callback.onWrite and onOperationCompleted
			// are never both reached for one write.
			onError("Write of " + characteristic + " failed with status " + status);
			return;
		}
		if (callback != null) {
			callback.onWrite();
		}
		onOperationCompleted();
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
