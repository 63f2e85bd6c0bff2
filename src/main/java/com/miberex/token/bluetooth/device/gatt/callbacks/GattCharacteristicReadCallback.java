/*
 * Reports a finished characteristic read with its bytes, besides timeout and error events.
 */
package com.miberex.token.bluetooth.device.gatt.callbacks;

public interface GattCharacteristicReadCallback extends GattErrorListener {
	void onRead(byte[] bytes);
}
