/*
 * Runs the gate cycle through the Nordic scanner library and a GateDeviceModule instance.
 * onSearchForGate scans with BluetoothLeScannerCompat and passes a ScanResult to
 * processFoundDevice. onConnectAndOpenGate connects to that result's BluetoothDevice and calls
 * authGateUser once services are discovered, and onAuthProceed authenticates and hands the status
 * to processGateResponse. Failures report to the Listener, disconnect and resume, while repeated
 * connection failures rotate the stored connection priority through currentDisconnectCount. The
 * scan callback is kept so stopScan can stop it, release closes the module, and the advertising
 * and nearby-user scan hooks are empty.
 */
package com.miberex.token.bluetooth.bleService.realization;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.miberex.token.R;
import com.miberex.token.bluetooth.BluetoothConstants;
import com.miberex.token.bluetooth.BluetoothManager;
import com.miberex.token.bluetooth.common.AuthListener;
import com.miberex.token.bluetooth.common.CommonBleDevice;
import com.miberex.token.bluetooth.common.Enums;
import com.miberex.token.bluetooth.device.interaction.BaseBleAdapter;
import com.miberex.token.bluetooth.device.interaction.RealBleAdapter;
import com.miberex.token.bluetooth.nordic.interaction.GateDeviceModule;
import com.miberex.token.bluetooth.nordic.interaction.searchstrategy.BeaconedSearchStrategy;
import com.miberex.token.util.Prefs;

import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.jetbrains.annotations.NotNull;

public class NordicRealization extends BaseRealization<BaseBleAdapter, ScanResult> {
	/**
	 * With 2, the priority switch happens on every second consecutive connection failure.
	 */
	private static final int MAX_DISCONNECTS_COUNT = 2;

	private BluetoothLeScannerCompat scanner;
	private GateDeviceModule gateModule;
	/**
	 * Callback of the running gate search, kept so stopScan can pass it to the scanner; null when
	 * no search is tracked.
	 */
	private ScanCallback devicesScanCallback;
	private ScanCallback nearbyUsersScanCallback;

	/**
	 * Consecutive connection failures since the last switch or successful connection; both reset
	 * it to 0.
	 */
	private int currentDisconnectCount = 0;

	public NordicRealization(@NonNull Context context, @NonNull Listener listener) {
		super(context, listener);
		bleManager = new RealBleAdapter(BluetoothManager.getInstance().getBleAdapter());
		gateModule = new GateDeviceModule(context);
		scanner = BluetoothLeScannerCompat.getScanner();
	}

	@Override
	protected void startAdvertising(@NonNull AdvertiseSettings settings, @NonNull AdvertiseData advertiseData) {
	}

	@Override
	protected void onSearchForGate(@NonNull final Listener listener) {
		// The returned callback is stored so the scan can later be stopped by the same scanner.
		devicesScanCallback = gateModule.searchForGate(scanner, new BeaconedSearchStrategy(), new GateDeviceModule.SearchListener() {
			// Lets the search report at most one outcome: the first of onSearchCompleted,
			// onNoDeviceFound or onError (onTimeout included) clears it and later calls return
			// early; onLogInfo is not guarded.
			private boolean isAlive = true;

			@Override
			public void onSearchCompleted(@NonNull ScanResult scanResult) {
				if(!isAlive) { return; }
				isAlive = false;

				// Runs after the flag is cleared, so a result arriving during an opening is
				// dropped, not kept for later.
				if(gateState.isOpeningInProcess()) {
					return;
				}

				listener.onSearchCompleted();
				onDeviceFound(scanResult.getDevice().getName());
				processFoundDevice(CommonBleDevice.from(scanResult));
			}

			@Override
			public void onNoDeviceFound() {
				if(!isAlive) { return; }
				isAlive = false;

				if(gateState.isOpeningInProcess()) {
					return;
				}

				listener.onSendMessage(R.string.bluetooth_search_no_device);

				onNoDeviceFoundInternal();
				listener.onDisconnectFromDevice();
				// Unlike the error paths, resumes with 0L instead of PAUSE_CONN_AUTH_ERROR.
				listener.onResumeConnection(0L);
			}

			@Override
			public void onLogInfo(@NotNull String message, boolean disconnect) {
				if(disconnect) {
					gateState.disconnect();
					listener.onSendGateStatus();
				}
				listener.onLogGlobal(true, message);
			}

			@Override
			public void onError(String message) {
				if(!isAlive) { return; }
				isAlive = false;

				if(gateState.isOpeningInProcess()) {
					return;
				}

				listener.onSendMessage(message);
				listener.onScanError(message);
				listener.onDisconnectFromDevice();
				listener.onResumeConnection(PAUSE_CONN_AUTH_ERROR);
			}

			@Override
			public void onTimeout(String message) {
				// Timeouts share the error path, including the one-shot guard.
				onError(message);
			}
		});
	}

	@Override
	public void stopScan() {
		super.stopScan();

		// Guards against calling stopScan when no search was started.
		if(devicesScanCallback != null) {
			scanner.stopScan(devicesScanCallback);
		}
		devicesScanCallback = null;
	}

	@Override
	public void release() {
		super.release();

		// Closed after the base release so the module stays open for any teardown the base
		// performs.
		gateModule.close();
	}

	@Override
	protected void onConnectAndOpenGate() {
		// The wrapper holds a ScanResult, so its BluetoothDevice is unwrapped for the connection.
		gateModule.connectToTheGate(context, deviceWrapper.getDevice().getDevice(), new GateDeviceModule.ConnectionListener() {
			@Override
			public void onGateConnection(BluetoothDevice device, boolean isConnected) {
				gateState.setConnected(isConnected);

				if(isConnected) {
					// A successful connection clears the failure streak, so priority only rotates
					// after consecutive failures.
					currentDisconnectCount = 0;
					String msg = context.getString(R.string.gate_msg_connected);
					listener.onSendMessage(msg);
					listener.onLogGlobal(true, msg + ".");
				} else if(!gateWasOpened && !gateErrorCodeReceived) {
					// Only an unexpected drop counts as a failure: a disconnect after the gate
					// opened or after it sent an error code falls through untouched.
					Log.d(TAG, "Disconnected: gate found, but connection failed for some reason.");
					listener.onLogGlobal(true, "Connection failed for some reason.");

					processConnPriorityLogic();

					disconnectInternal();
					listener.onResumeConnection(PAUSE_CONN_AUTH_ERROR);
				}
			}

			@Override
			public void onServicesDiscovered(@NonNull BluetoothDevice device) {
				listener.onLogGlobal(true, "Services discovered.");

				// Authentication starts only after services are discovered.
				authGateUser();
			}

			@Override
			public void onError(String message) {
				listener.onFailedConnectAndOpen(message);
				listener.onSendMessage(message);

				// Connection errors count toward the same priority rotation as unexpected
				// disconnects.
				processConnPriorityLogic();

				listener.onDisconnectFromDevice();
				listener.onResumeConnection(PAUSE_CONN_AUTH_ERROR);
			}

			@Override
			public void onTimeout(String message) {
				onError(message);
			}
		});
	}

	@Override
	protected void onAuthProceed(int userId, UUID deviceUuid) {
		gateModule.authenticate(deviceWrapper.getDevice().getDevice(), userId, deviceUuid, new AuthListener() {
			@Override
			public void onAuthResponse(Enums.GateStatus gateStatus) {
				// Both response variants mark the gate ready before passing the status on; the
				// second also forwards unitId and unitTime.
				gateState.ready();

				listener.onSendMessage(R.string.gate_msg_authenticated);

				processGateResponse(gateStatus);
			}

			@Override
			public void onAuthResponse(Enums.GateStatus gateStatus, Integer unitId, Integer unitTime) {
				gateState.ready();

				listener.onSendMessage(R.string.gate_msg_authenticated);

				processGateResponse(gateStatus, unitId, unitTime);
			}

			@Override
			public void onError(String message) {
				listener.onSendMessage(message);
				listener.onDisconnectFromDevice();
				listener.onResumeConnection(PAUSE_CONN_AUTH_ERROR);
			}

			@Override
			public void onTimeout(String message) {
				// Differs from onError only by first notifying onNotificationTimeout.
				listener.onNotificationTimeout(message);
				listener.onSendMessage(message);
				listener.onDisconnectFromDevice();
				listener.onResumeConnection(PAUSE_CONN_AUTH_ERROR);
			}
		});
	}

	@Override
	protected boolean onDisconnectFromDevice() {
		// Disconnects the module, clears the wrapper and always reports that a connection was
		// dropped, whatever the actual state.
		gateModule.disconnect().enqueue();
		deviceWrapper = null;
		return true;
	}

	@Override
	protected void startNearbyUsersScan() {
	}

	@Override
	protected void stopAdvertising() {
	}

	@Override
	protected void stopNearbyUsersScan() {
	}

	private void processConnPriorityLogic() {
		// Rotates HIGH to MID, MID to LOW and LOW back to HIGH; any other value is kept but still
		// resets the counter and notifies the listener. Trace: failure 1 moves the counter from 0
		// to 1, failure 2 finds 1, switches and resets to 0.
		if(currentDisconnectCount == MAX_DISCONNECTS_COUNT - 1) {
			// Switch to the next connection priority.
			Prefs.BleOptions options = Prefs.getInstance().getBleOptions();
			int connPriority = options.getConnPriority();
			int newConnPriority;
			switch(connPriority) {
				case BluetoothConstants.CONN_PRIORITY_LOW:
					newConnPriority = BluetoothConstants.CONN_PRIORITY_HIGH;
					break;
				case BluetoothConstants.CONN_PRIORITY_MID:
					newConnPriority = BluetoothConstants.CONN_PRIORITY_LOW;
					break;
				case BluetoothConstants.CONN_PRIORITY_HIGH:
					newConnPriority = BluetoothConstants.CONN_PRIORITY_MID;
					break;
				default:
					newConnPriority = connPriority;
					break;
			}
			currentDisconnectCount = 0;

			options.setConnPriority(newConnPriority);
			listener.onConnectionIntervalChanged(newConnPriority);
		} else {
			currentDisconnectCount++;
		}
	}

	@Override
	protected String getRealizationInfo() {
		return "BLE works through Nordic SDK.";
	}
}
