/*
 * Base for one GATT read, write or notification step on a device. Each operation holds the service
 * and characteristic UUIDs, an optional delay and the bundle it belongs to. Timeouts and errors
 * are forwarded to that bundle, and on completion the operation removes itself from it. Subclasses
 * implement execute, while canExecute and getCharacteristic give them the connection check and the
 * lookup of the target characteristic. The static factories build the concrete read, write and
 * notification operations.
 */
package com.miberex.token.bluetooth.device.gatt.operations;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.miberex.token.bluetooth.device.gatt.GattOperationBundle;
import com.miberex.token.bluetooth.device.gatt.callbacks.GattCharacteristicReadCallback;
import com.miberex.token.bluetooth.device.gatt.callbacks.GattCharacteristicWriteCallback;
import com.miberex.token.bluetooth.device.gatt.callbacks.GattErrorListener;
import com.miberex.token.bluetooth.device.interaction.BaseGatt;
import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

import java.util.UUID;

public abstract class GattOperation implements GattErrorListener {

	public static final int DEFAULT_TIMEOUT_IN_MILLS = 10000;
	protected final UUID service;
	protected final UUID characteristic;
	/**
	 * Set to the runtime subclass's simple name, so log lines name the concrete operation.
	 */
	protected final String TAG;
	protected BlueteethDevice device;
	/**
	 * Starts at 0; setDelay only ever replaces it with a positive value.
	 */
	protected int delay;
	protected GattOperationBundle bundle;
	/**
	 * Filled by subclass checks such as the length check in GattDataOperation, and read through
	 * getLastInternalCheckError.
	 */
	protected String lastInternalCheckError;
	/**
	 * Never assigned here, so it stays false unless a subclass sets it.
	 */
	protected boolean hasAvailableCompletionCallback;

	protected GattOperation(@NonNull BlueteethDevice device,
							@NonNull UUID service,
							@NonNull UUID characteristic) {
		this.device = device;
		this.TAG = getClass().getSimpleName();
		this.service = service;
		this.characteristic = characteristic;
		this.delay = 0;
	}

	/**
	 * Without a bundle, timeouts and errors are dropped without any report.
	 */
	@Override
	public void onTimeout() {
		if (bundle != null) {
			bundle.onTimeout();
		}
	}

	@Override
	public void onError(String error) {
		if (bundle != null) {
			bundle.onError(error);
		}
	}

	@Override
	public String toString() {
		return "GattOperation{" +
				"characteristic=" + characteristic +
				'}';
	}

	public abstract void execute();

	public boolean hasAvailableCompletionCallback() {
		return hasAvailableCompletionCallback;
	}

	public GattOperationBundle getBundle() {
		return bundle;
	}

	public void setBundle(GattOperationBundle bundle) {
		this.bundle = bundle;
	}

	public int getDelay() {
		return delay;
	}

	public String getLastInternalCheckError() {
		return lastInternalCheckError;
	}

	public BlueteethDevice getDevice() {
		return device;
	}

	/**
	 * Zero or negative values are ignored and the previous delay kept: setDelay(20) then
	 * setDelay(-5) leaves 20.
	 */
	public void setDelay(int delay) {
		if (delay > 0) {
			this.delay = delay;
		}
	}

	/**
	 * Detaches this operation from its bundle; with no bundle set it does nothing.
	 */
	protected void onOperationCompleted() {
		if (bundle != null) {
			bundle.removeOperation(this);
		}
	}

	/**
	 * True only when a device exists and it currently holds a GATT connection object.
	 */
	public boolean canExecute() {
		return device != null && device.getBluetoothGatt() != null;
	}

	/**
	 * Resolves the service first, then the characteristic inside it; at the first missing step it
	 * logs and returns null, so callers must null-check the result.
	 */
	protected BluetoothGattCharacteristic getCharacteristic(BaseGatt mBluetoothGatt) {
		if (mBluetoothGatt == null) {
			Log.w(TAG, "GATT is null");
			return null;
		}
		BluetoothGattService service = mBluetoothGatt.getService(this.service);
		if (service == null) {
			Log.e(TAG, "Service not available - " + this.service.toString());
			return null;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(this.characteristic);
		if (characteristic == null) {
			Log.e(TAG, "Characteristic not available - " + this.characteristic.toString());
			return null;
		}
		return characteristic;
	}

	public static final int WWOR_DELAY = 15;
	public static final int ONE_SECOND_DELAY = 1000;
	/**
	 * 5 times 1000, giving 5000.
	 */
	public static final int FIRMWARE_STATUS_READ_DELAY = ONE_SECOND_DELAY * 5;


	public static GattCharacteristicReadOperation createReadCharacteristic(
			@NonNull BlueteethDevice device,
			@NonNull UUID service,
			@NonNull UUID characteristic,
			int bytes,
			@Nullable GattCharacteristicReadCallback callback) {
		return new GattCharacteristicReadOperation(device, service, characteristic, bytes, callback);
	}

	/**
	 * Takes data before the UUIDs, but hands it to the constructor after the byte count.
	 */
	public static GattCharacteristicWriteOperation createWriteCharacteristic(
			@NonNull BlueteethDevice device,
			@NonNull byte[] data,
			@NonNull UUID service,
			@NonNull UUID characteristic,
			int bytes,
			boolean noResponse,
			@Nullable GattCharacteristicWriteCallback callback) {
		return new GattCharacteristicWriteOperation(device, service, characteristic, bytes, data, noResponse, callback);
	}

	/**
	 * Registers the operation with the device for this characteristic right away, before the
	 * caller receives it.
	 */
	public static GattSetNotificationOperation createNotification(
			@NonNull BlueteethDevice device,
			@NonNull UUID service,
			@NonNull UUID characteristic,
			boolean enable,
			GattCharacteristicReadCallback callback) {
		GattSetNotificationOperation operation = new GattSetNotificationOperation(device, service, characteristic, enable, callback);
		device.registerNotification(operation, characteristic, enable);
		return operation;
	}

}
