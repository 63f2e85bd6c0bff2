/*
 * Reports a finished characteristic write, alongside the inherited timeout and error events.
 */
package com.miberex.token.bluetooth.device.gatt.callbacks;

public interface GattCharacteristicWriteCallback extends GattErrorListener {
	void onWrite();
}
