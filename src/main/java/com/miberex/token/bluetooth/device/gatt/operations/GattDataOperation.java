/*
 * Adds an expected byte count to a GATT operation so data can be length-checked; a mismatch
 * records its message in the inherited lastInternalCheckError.
 */
package com.miberex.token.bluetooth.device.gatt.operations;

import android.support.annotation.NonNull;

import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

import java.util.UUID;

public abstract class GattDataOperation extends GattOperation {

	/**
	 * Passing this as the byte count turns the length check off.
	 */
	public static final int DO_NOT_CHECK_BYTES = -1;

	protected int bytesCount;

	protected GattDataOperation(@NonNull BlueteethDevice device,
								@NonNull UUID service,
								@NonNull UUID characteristic,
								int bytes) {
		super(device, service, characteristic);
		this.bytesCount = bytes;
	}

	/**
	 * True when checking is off or lengths match, e.g. bytesCount 4 with 2 bytes gives false; data
	 * must be non-null once a count is set, and a match leaves any earlier message in place.
	 */
	public boolean isDataLengthCorrect(byte[] data) {
		boolean ok = true;
		if (bytesCount != DO_NOT_CHECK_BYTES) {
			if (data.length != bytesCount) {
				ok = false;
				lastInternalCheckError = "Characteristic " + characteristic.toString() + " error! Operation bytes length: " + data.length + ", expected: " + bytesCount;
			}
		}
		return ok;
	}
}
