/*
 * Drives one gate-opening cycle over a BlueteethManager built on the platform Bluetooth adapter.
 * onSearchForGate scans for the gate and passes a found device to processFoundDevice.
 * onConnectAndOpenGate connects and calls authGateUser once services are discovered, and
 * onAuthProceed authenticates and hands the gate status to processGateResponse. Each failure path
 * reports through the shared Listener, disconnects and asks it to resume the connection, while
 * repeated connection failures rotate the stored connection priority through the
 * currentDisconnectCount counter. Separately it can advertise and scan for other nearby scanning
 * apps, tracking whether any are in range.
 */
package com.miberex.token.bluetooth.bleService.realization;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.miberex.token.R;
import com.miberex.token.bluetooth.BluetoothConstants;
import com.miberex.token.bluetooth.BluetoothManager;
import com.miberex.token.bluetooth.common.AuthListener;
import com.miberex.token.bluetooth.common.CommonBleDevice;
import com.miberex.token.bluetooth.common.Enums;
import com.miberex.token.bluetooth.common.ScanRecord;
import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;
import com.miberex.token.bluetooth.device.interaction.BlueteethManager;
import com.miberex.token.bluetooth.device.interaction.RealBleAdapter;
import com.miberex.token.bluetooth.device.interaction.RealGatt;
import com.miberex.token.bluetooth.device.listeners.OnAdvertisingListener;
import com.miberex.token.bluetooth.device.listeners.OnConnectionChangedListener;
import com.miberex.token.bluetooth.interaction.GateDeviceModule;
import com.miberex.token.bluetooth.interaction.search_strategy.BeaconedSearchStrategy;
import com.miberex.token.util.Prefs;

import java.util.UUID;

public class BlueteethRealization extends BaseRealization<BlueteethManager, BlueteethDevice> {
	/**
	 * Number of connection failures that triggers a priority switch; with 2 the check fires when
	 * the counter already equals 1, so every second consecutive failure switches.
	 */
	private static final int MAX_DISCONNECTS_COUNT = 2;

	/**
	 * Consecutive connection failures since the last switch or successful connection; both reset
	 * it to 0.
	 */
	private int currentDisconnectCount = 0;

	/**
	 * Non-null while the nearby-users scan runs, so it also serves as the running flag for start
	 * and stop.
	 */
	private ScanCallback nearbyUsersScanCallback;

	public BlueteethRealization(@NonNull Context context, @NonNull Listener listener) {
		super(context, listener);

		bleManager = BlueteethManager.with(context, new RealBleAdapter(BluetoothManager.getInstance().getBleAdapter()), new Handler(Looper.getMainLooper()));
	}

	@Override
	protected void onSearchForGate(@NonNull final Listener listener) {
		GateDeviceModule.searchForGate(context, bleManager, new BeaconedSearchStrategy(bleManager), new GateDeviceModule.SearchListener() {
			// Lets the search report at most one outcome: the first of onSearchCompleted,
			// onNoDeviceFound or onError (onTimeout included) clears it and later calls return
			// early; onLogInfo is not guarded.
			private boolean isAlive = true;

			@Override
			public void onSearchCompleted(BlueteethDevice device) {
				if(!isAlive) {
					return;
				}
				isAlive = false;

				// The flag is cleared before this check, so a result arriving while an opening is
				// already in process is dropped, not kept for later.
				if(gateState.isOpeningInProcess()) {
					return;
				}

				listener.onSearchCompleted();
				onDeviceFound(device.getName());
				processFoundDevice(CommonBleDevice.from(device));
			}

			@Override
			public void onNoDeviceFound() {
				if(!isAlive) {
					return;
				}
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
			public void onLogInfo(String message, boolean disconnect) {
				// A log message may also force the gate state to disconnect, with a status update
				// sent to the listener.
				if(disconnect) {
					gateState.disconnect();
					listener.onSendGateStatus();
				}
				listener.onLogGlobal(true, message);
			}

			@Override
			public void onError(String message) {
				if(!isAlive) {
					return;
				}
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

		bleManager.stopScanForPeripherals();
	}

	@Override
	protected void onConnectAndOpenGate() {
		GateDeviceModule.connectToTheGate(context, deviceWrapper.getDevice(), new RealGatt(), new OnConnectionChangedListener() {
			@Override
			public void call(BlueteethDevice device, boolean isConnected) {
			}
		}, new GateDeviceModule.ConnectionListener() {
			@Override
			public void onGateConnection(BlueteethDevice device, boolean isConnected) {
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

					// Counts this failure; on every second consecutive one the saved connection
					// priority is rotated before the next attempt.
					processConnPriorityLogic();

					disconnectInternal();
					listener.onResumeConnection(PAUSE_CONN_AUTH_ERROR);
				}
			}

			@Override
			public void onServicesDiscovered(BlueteethDevice device) {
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
		GateDeviceModule.authenticate(context, deviceWrapper.getDevice(), userId, deviceUuid, new AuthListener() {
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
		// Connection state is read before removePeripheral and before the wrapper is cleared,
		// because afterwards the device is no longer reachable here; deviceWrapper must be
		// non-null on entry.
		boolean isConnected = deviceWrapper.getDevice().isConnected();
		bleManager.removePeripheral(deviceWrapper.getDevice());
		deviceWrapper = null;

		return isConnected;
	}

	@Override
	protected void startAdvertising(@NonNull AdvertiseSettings settings, @NonNull AdvertiseData advertiseData) {
		// Returns early while already advertising, so repeated calls don't start a second
		// advertisement with another listener.
		if(bleManager.isAdvertising()) {
			return;
		}

		bleManager.startAdvertising(settings, advertiseData, new OnAdvertisingListener() {
			@Override
			public void onSuccessStart() {
				listener.onLogGlobal(true, "Advertising started.");
			}

			@Override
			public void onStop() {
				listener.onLogGlobal(true, "Advertising stopped.");
			}

			@Override
			public void onError(String message) {
				listener.onLogGlobal(true, "Advertising error: " + message);
			}
		});
	}

	@Override
	protected void stopAdvertising() {
		if(bleManager.isAdvertising()) {
			bleManager.stopAdvertising();
		}
	}

	@Override
	protected void startNearbyUsersScan() {
		// Starts only once; the returned callback is kept so stopNearbyUsersScan can stop this
		// exact scan.
		if(nearbyUsersScanCallback == null) {
			nearbyUsersScanCallback = GateDeviceModule.searchForAnotherUsers(bleManager, new GateDeviceModule.NearbyUsersSearchListener() {
				private Handler handler = new Handler(Looper.getMainLooper());

				// Fires when no other scanning app has been seen for a while.
				private Runnable discoveryTimeout = () -> {
					hasScanningAppsInRange = false;
					listener.onNoScanningAppsInRange();
				};

				@Override
				public void onNearbyUsersFound(int rssi, byte[] scanRecord) {
					// Only peers closer than the configured distance limit count; farther ones
					// neither notify the listener nor reset the timeout.
					float distance = getDistance(rssi, scanRecord);
					if(distance < Prefs.getInstance().getBleOptions().getDistanceLimit()) {
						ScanRecord scanRecordObj = ScanRecord.parseFromBytes(scanRecord);
                        // A peer is flagged when the scan record parses and its tx power level
                        // differs from Integer.MIN_VALUE.
                        boolean isHuaweiPeer = scanRecordObj != null && scanRecordObj.getTxPowerLevel() != Integer.MIN_VALUE;
						listener.onAnotherScanningAppDiscovered(distance, isHuaweiPeer);

						hasScanningAppsInRange = true;
						// Each in-range sighting cancels and re-posts the timeout, so
						// onNoScanningAppsInRange fires 5000 ms after the last one; sightings at 0
						// s and 3 s make it fire at 8 s.
						handler.removeCallbacks(discoveryTimeout);
						handler.postDelayed(discoveryTimeout, 5000);
					}
				}

				@Override
				public void onTimeout(String message) {
				}

				@Override
				public void onError(String message) {
					listener.onLogGlobal(true, message);
				}
			});
		}
	}

	@Override
	protected void stopNearbyUsersScan() {
		if(nearbyUsersScanCallback != null) {
			GateDeviceModule.stopSearchForAnotherUsers(bleManager, nearbyUsersScanCallback);
			// Cleared so a later startNearbyUsersScan creates a fresh scan.
			nearbyUsersScanCallback = null;
		}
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
		return "BLE works through Vanilla.";
	}
}
