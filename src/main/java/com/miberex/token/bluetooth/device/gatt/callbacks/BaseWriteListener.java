/*
 * Gives write callbacks empty defaults, so subclasses override only the events they need handled.
 */
package com.miberex.token.bluetooth.device.gatt.callbacks;

public abstract class BaseWriteListener implements GattCharacteristicWriteCallback {
	@Override
	public void onWrite() {
	}

	@Override
	public void onTimeout() {
	}

	@Override
	public void onError(String error) {
	}
}
