/*
 * Gives bundle callbacks empty defaults, so subclasses override only the events they need.
 */
package com.miberex.token.bluetooth.device.gatt.callbacks;

public abstract class BaseBundleListener implements GattOperationBundleCallback {
	@Override
	public void onAllOperationsDone() {
	}

	@Override
	public void onTimeout() {
	}

	@Override
	public void onError(String error) {
	}
}
