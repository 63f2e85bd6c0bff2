/*
 * Reads one characteristic through GattDataOperation's lookup and length check, and finishes only
 * when BlueteethDevice hands the GATT read result to onRead. execute just starts the read, so a
 * missing characteristic or a refused request goes straight to onError. Timeouts and errors reach
 * this operation's callback first and then the superclass handling.
 */
package com.miberex.token.bluetooth.device.gatt.operations;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.miberex.token.bluetooth.device.gatt.callbacks.GattCharacteristicReadCallback;
import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

import java.util.UUID;

/**
 * Reads a characteristic once; the value must have the expected length unless the check is off.
 */
public class GattCharacteristicReadOperation extends GattDataOperation {

	private final GattCharacteristicReadCallback callback;

	GattCharacteristicReadOperation(@NonNull BlueteethDevice device, @NonNull UUID service,
									@NonNull UUID characteristic, int bytes,
									@Nullable GattCharacteristicReadCallback callback) {
		super(device, service, characteristic, bytes);
		this.callback = callback;
		// Set so BlueteethDevice arms its operation timeout after execute returns, because the
		// result only arrives later through onRead.
		hasAvailableCompletionCallback = true;
	}

	@Override
	public void execute() {
		BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(device.getBluetoothGatt());
		if (gattCharacteristic == null) {
			onError("Characteristic not available - " + characteristic);
		} else if (!device.getBluetoothGatt().readCharacteristic(gattCharacteristic)) {
			onError("Read failed - " + characteristic);
		}
	}

	public void onRead(byte[] value, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS || value == null) {
			// A null value counts as a failure even when the status reports success, so
			// callback.onRead never gets null.
			onError("Read of " + characteristic + " failed with status " + status);
		} else if (!isDataLengthCorrect(value)) {
			onError(lastInternalCheckError);
		} else {
			if (callback != null) {
				callback.onRead(value);
			}
			onOperationCompleted();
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
