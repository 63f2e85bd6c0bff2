/*
 * Signals that every operation in a bundle finished, besides timeout and error events.
 */
package com.miberex.token.bluetooth.device.gatt.callbacks;

public interface GattOperationBundleCallback extends GattErrorListener {
	void onAllOperationsDone();
}
