/*
 * Shared failure events for GATT work: a timeout, or an error with message text.
 */
package com.miberex.token.bluetooth.device.gatt.callbacks;

public interface GattErrorListener {

	void onTimeout();

	void onError(String error);

}
