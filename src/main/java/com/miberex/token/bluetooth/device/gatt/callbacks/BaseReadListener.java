/*
 * Gives read callbacks empty defaults, so subclasses override only the events they need handled.
 */
package com.miberex.token.bluetooth.device.gatt.callbacks;

public abstract class BaseReadListener implements GattCharacteristicReadCallback {
	@Override
	public void onRead(byte[] bytes) {
	}

	@Override
	public void onTimeout() {
	}

	@Override
	public void onError(String error) {
	}
}
