/*
 * Runs the gate workflow over BLE as static helpers: finding a gate with a pluggable search
 * strategy, connecting and discovering its services, and authenticating. Authentication writes a
 * command and takes the gate's reply from a notification on the response characteristic. A
 * separate filtered scan reports nearby user devices, throttled per address. Each GATT step is
 * wrapped in a GattOperationBundle queued on the device, and results reach callers through
 * listener interfaces, mostly posted to the handler from getUiHandler. Timeouts use delayed
 * runnables guarded by one-element boolean arrays that lambdas can set.
 */
package com.miberex.token.bluetooth.interaction;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.util.Log;

import com.miberex.token.R;
import com.miberex.token.bluetooth.BluetoothConstants;
import com.miberex.token.bluetooth.BluetoothServices;
import com.miberex.token.bluetooth.BluetoothUtils;
import com.miberex.token.bluetooth.common.AuthListener;
import com.miberex.token.bluetooth.common.Enums;
import com.miberex.token.bluetooth.common.ErrorListener;
import com.miberex.token.bluetooth.common.GateStatusListener;
import com.miberex.token.bluetooth.device.gatt.GattOperationBundle;
import com.miberex.token.bluetooth.device.gatt.callbacks.BaseReadListener;
import com.miberex.token.bluetooth.device.gatt.callbacks.GattCharacteristicReadCallback;
import com.miberex.token.bluetooth.device.gatt.operations.GattCharacteristicReadOperation;
import com.miberex.token.bluetooth.device.gatt.operations.GattCharacteristicWriteOperation;
import com.miberex.token.bluetooth.device.gatt.operations.GattOperation;
import com.miberex.token.bluetooth.device.gatt.operations.GattSetNotificationOperation;
import com.miberex.token.bluetooth.device.interaction.BaseGatt;
import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;
import com.miberex.token.bluetooth.device.interaction.BlueteethManager;
import com.miberex.token.bluetooth.device.listeners.OnConnectionChangedListener;
import com.miberex.token.bluetooth.interaction.search_strategy.SearchStrategy;
import com.miberex.token.util.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GateDeviceModule extends BaseModule {
    private static final String TAG = "GateDeviceModule";

    /**
     * Scans for strategy.getDefaultScanTimeout() and offers each discovered device to the
     * strategy. In single-device mode the scan is stopped early once the strategy accepts a device
     * and can already pick a gate. When the scan completes, the strategy's best pick is posted as
     * onSearchCompleted, with the gate marked in use first, or onNoDeviceFound is posted. The
     * strategy is released in both outcomes.
     */
    public static void searchForGate(@NonNull Context context, @NonNull BlueteethManager bluetoothMgr,
                                     @NonNull SearchStrategy strategy, @NonNull SearchListener listener) {
        Log.d(TAG, "Searching for devices...");
        bluetoothMgr.scanForPeripherals(strategy.getDefaultScanTimeout(), device -> {
            boolean isDeviceOk = strategy.checkDeviceFound(device);
            if (strategy.isSingleDeviceScan() && isDeviceOk) {
                // No log callback is passed for this early pick; the final pick at completion
                // passes listener::onLogInfo.
                BlueteethDevice gate = strategy.pickTheMostSuitable(null);
                if (gate != null) {
                    bluetoothMgr.stopScanForPeripherals();
                }
            }
        }, discoveredDevices -> {
            BlueteethDevice gate = strategy.pickTheMostSuitable(listener::onLogInfo);
            if (gate == null) {
                Log.d(TAG, context.getString(R.string.bluetooth_search_no_device));
                getUiHandler().post(listener::onNoDeviceFound);
            } else {
                getUiHandler().post(() -> {
                    gate.setInUse(true);
                    listener.onSearchCompleted(gate);
                });
            }
            // Runs right after the posts are queued, possibly before they execute; the posted
            // lambdas capture only the chosen gate, not the strategy.
            strategy.release();
        });
    }

    /**
     * Starts a background scan that reports the RSSI and raw advertisement bytes of nearby user
     * devices. It returns the callback, which the caller must keep and hand to
     * stopSearchForAnotherUsers, since the scan stops only for that same instance. The throttling
     * map lives in this closure, so each call starts with an empty history.
     */
    public static ScanCallback searchForAnotherUsers(@NonNull BlueteethManager bluetoothMgr,
            @NonNull NearbyUsersSearchListener listener) {
        Log.d(TAG, "Searching for nearby user devices...");

        // last time each device address was reported
        Map<String, Long> deviceVisibilityMap = new HashMap<>(20);

        // create scan settings
        ScanSettings.Builder scanSettings = new ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .setReportDelay(0);

        // add service filter
        List<ScanFilter> filters = new ArrayList<>(2);
        // The two filters are alternatives: a result passes if it advertises the service UUID from
        // BluetoothConstants or carries the device name set below.
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(UUID.fromString(BluetoothConstants.DEVICE_ADVERTISING_UUID)))
                .build();
        filters.add(filter);
        ScanFilter filterById = new ScanFilter.Builder()
                .setDeviceName("iOS Mobi")
                .build();
        filters.add(filterById);

        // create callback for scanning user devices
        ScanCallback cb = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice btDevice = result.getDevice();
                if (btDevice != null) {
                    long curTime = System.currentTimeMillis();
                    String deviceAddr = btDevice.getAddress();
                    // Throttles each address to one report per 2500 ms. For example, a device
                    // first seen at t=1000 is reported and stored. At t=3000 the gap is 2000, so
                    // it is dropped and the stored time stays 1000. At t=3600 the gap is 2600, so
                    // it is reported and the stored time becomes 3600.
                    if (!deviceVisibilityMap.containsKey(deviceAddr)) {
                        deviceVisibilityMap.put(deviceAddr, curTime);
                    } else {
                        long deviceDetectedAt = deviceVisibilityMap.get(deviceAddr);
                        if (curTime - deviceDetectedAt < 2500) {
                            return;
                        } else {
                            deviceVisibilityMap.put(deviceAddr, curTime);
                        }
                    }
                    ScanRecord scanRecord = result.getScanRecord();
                    // The timestamp is already updated even when this check drops a result that
                    // has no record bytes.
                    if (scanRecord != null && scanRecord.getBytes() != null) {
                        listener.onNearbyUsersFound(result.getRssi(), scanRecord.getBytes());
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                // Reported directly from the scan callback, not through the UI handler.
                listener.onError("Nearby scanning error: " + String.valueOf(errorCode));
            }
        };
        // With RealBleAdapter a missing LE scanner only logs a warning, so the callback is
        // returned even when no scan started.
        bluetoothMgr.getBleAdapter().startScan(filters, scanSettings, cb); // scan is running in background
        return cb;
    }

    public static void stopSearchForAnotherUsers(@NonNull BlueteethManager bluetoothMgr,
            @NonNull ScanCallback callback) {
        Log.d(TAG, "Stopping search for nearby user devices...");
        bluetoothMgr.getBleAdapter().stopScan(callback);
    }

    /**
     * Connects in two timed phases: a connection timeout, then, once connected, a service
     * discovery timeout. Each timeout is a delayed runnable that the connection or discovery
     * callback cancels after setting its flag. A null gate posts onError at once, and no
     * connection is attempted. Every listener call is posted to the handler.
     */
    public static void connectToTheGate(@NonNull Context context, BlueteethDevice gate,
            @NonNull BaseGatt devGatt, @NonNull OnConnectionChangedListener connectionChangedListener,
            @NonNull ConnectionListener listener) {
        if (gate != null) {
            // One-element arrays let the lambdas set these flags, because captured locals must be
            // effectively final.
            final boolean[] connHappened = new boolean[] {false};
            final boolean[] discoverHappened = new boolean[] {false};
            final Handler uiHandler = getUiHandler();
            final Runnable expCheckRunnable =  new Runnable() { // will be published by the timeout
                public void run() {
                    // Reports a timeout only if no connection result, success or failure, had
                    // arrived when this ran.
                    if (!connHappened[0]) {
                        uiHandler.post(() -> listener.onTimeout(context.getString(R.string.bluetooth_connection_failed)));
                    }
                }
            };
            final Runnable discoverExpCheckRunnable =  new Runnable() {
                public void run() {
                    if (!discoverHappened[0]) {
                        uiHandler.post(() -> listener.onTimeout(
                                context.getString(R.string.bluetooth_service_discovery_failed))
                        );
                    }
                }
            };
            // Every result, connected or not, goes to connectionChangedListener before any timeout
            // handling.
            gate.connect(false, devGatt, (bleDevice, connected) -> {
                Log.d(TAG, "Connected to " + bleDevice.getName() + ": " + connected);
                connectionChangedListener.call(bleDevice, connected);
                if (connected) {
                    uiHandler.removeCallbacks(expCheckRunnable);
                    connHappened[0] = true;
                    uiHandler.post(() -> listener.onGateConnection(bleDevice, true));
                    bleDevice.discoverServices(discoveryStatus -> {
                        uiHandler.removeCallbacks(discoverExpCheckRunnable);
                        discoverHappened[0] = true;
                        if (discoveryStatus == BlueteethDevice.BlueteethResponse.NO_ERROR) {
                            Log.d(TAG, "Services discovered.");
                            uiHandler.post(() -> listener.onServicesDiscovered(bleDevice));
                        } else {
                            uiHandler.post(() -> listener.onError(
                                    context.getString(R.string.bluetooth_service_discovery_failed)));
                        }
                    });
                    // Scheduled after discoverServices is requested. If discovery finishes first,
                    // removeCallbacks finds nothing to cancel, but discoverHappened is already
                    // true, so this runnable later reports nothing.
                    uiHandler.postDelayed(discoverExpCheckRunnable, Prefs.getInstance().getBleOptions()
                            .getDiscoveringTimeout());
                } else {
                    // A failed or lost connection settles both phases, so no timeout follows the
                    // onGateConnection(false) report.
                    connHappened[0] = true;
                    uiHandler.removeCallbacks(expCheckRunnable);
                    discoverHappened[0] = true;
                    uiHandler.removeCallbacks(discoverExpCheckRunnable); // not connected == not discovered
                    uiHandler.post(() -> listener.onGateConnection(bleDevice, false));
                }
            });
            // Scheduled after connect is called; the delay is the connection timeout from the
            // Prefs BLE options, in milliseconds.
            uiHandler.postDelayed(expCheckRunnable, Prefs.getInstance().getBleOptions().getConnectionTimeout());
        } else {
            getUiHandler().post(() -> listener.onError(context.getString(R.string.bluetooth_connection_failed)));
        }
    }

    /**
     * Writes the UUID and user ID to the command characteristic and traces the gate response.
     *
     * @param context
     * @param gate
     * @param userId
     * @param deviceUuid
     * @param listener
     */
    public static void authenticate(@NonNull Context context, BlueteethDevice gate,
            int userId, @NonNull UUID deviceUuid, @NonNull AuthListener listener) {
        if (okToProceed(gate, context.getString(R.string.bluetooth_operation_timeout), listener)) {
            // Subscribing comes first, so the notification bundle is queued ahead of the command
            // write bundle. The gate's reply then arrives through that notification and is
            // forwarded to the AuthListener. If okToProceed returns false, nothing is queued.
            traceGateResponse(context, gate, new GateStatusListener() {
                @Override
                public void onNotificationSet() {
                    // no need to do any actions
                }

                @Override
                public void onStatusReceived(Enums.GateStatus status) {
                    listener.onAuthResponse(status);
                }

                @Override
                public void onStatusReceived(Enums.GateStatus status, Integer unitId, Integer unitTime) {
                    listener.onAuthResponse(status, unitId, unitTime);
                }

                @Override
                public void onError(String errMessage) {
                    listener.onError(errMessage);
                }

                @Override
                public void onTimeout(String errMessage) {
                    listener.onTimeout(errMessage);
                }
            });
            // The device UUID bytes come first, then the user ID bytes, and unused trailing bytes
            // stay zero. Together they must fit in 20 bytes, or arraycopy throws
            // ArrayIndexOutOfBoundsException.
            byte[] buffer = new byte[BluetoothServices.BarrierControl.COMMAND_BYTES_COUNT];
            byte[] deviceUuidBytes = BluetoothUtils.uuidToBytes(deviceUuid, false);
            byte[] userIdBytes = BluetoothUtils.intToBytes(userId, true);
            System.arraycopy(deviceUuidBytes, 0, buffer, 0, deviceUuidBytes.length);
            System.arraycopy(userIdBytes, 0, buffer, deviceUuidBytes.length, userIdBytes.length);
            // The write sends the whole COMMAND_BYTES_COUNT buffer, zero padding included.
            // SimpleBundleListener forwards only this bundle's timeouts and errors, while the
            // status comes through the notification.
            GattCharacteristicWriteOperation authenticationOperation = GattOperation.createWriteCharacteristic(
                    gate, buffer, BluetoothServices.BarrierControl.SERVICE_UUID,
                    BluetoothServices.BarrierControl.COMMAND, BluetoothServices.BarrierControl.COMMAND_BYTES_COUNT,
                    true, null);
            GattOperationBundle authenticationExchangeBundle = new GattOperationBundle(
                    new SimpleBundleListener(context, getUiHandler(), listener),
                    authenticationOperation);
            gate.queueBundle(authenticationExchangeBundle);
        }
    }

    /**
     * Used to retrieve information from characteristic {@link BluetoothServices.BarrierControl#RESPONSE}
     * and pass it to the upper level.
     *
     * @param context
     * @param gate
     * @param listener  callback where information from the gate will be passed
     */
    public static void traceGateResponse(@NonNull Context context, BlueteethDevice gate,
            @NonNull GateStatusListener listener) {
        // Enables notifications on the RESPONSE characteristic and waits for one reply. The first
        // value is parsed and forwarded, and then a second bundle turns the notification off. A
        // timeout scheduled from getGateStatusReadAfter reports onTimeout unless a value or an
        // error arrived first.
        if (okToProceed(gate, context.getString(R.string.bluetooth_operation_timeout), listener)) {
            final boolean[] operationHappened = new boolean[] {false};
            final Handler uiHandler = getUiHandler();
            // The flag is read when the posted lambda runs, not when the delay expires, so a reply
            // landing in between still suppresses the timeout.
            Runnable expCheckRunnable = () -> uiHandler.post(() -> {
                if (!operationHappened[0]) {
                    listener.onTimeout(context.getString(R.string.bluetooth_operation_timeout));
                }
            }); // will be published by the timeout
            GattSetNotificationOperation traceGateOperation = GattOperation.createNotification(gate,
                    BluetoothServices.BarrierControl.SERVICE_UUID,
                    BluetoothServices.BarrierControl.RESPONSE, true,
                    new GattCharacteristicReadCallback() {
                @Override
                public void onRead(byte[] value) {
                    operationHappened[0] = true;
                    // This cancels the timeout only if the runnable has not run yet; otherwise the
                    // flag set above keeps its posted lambda silent.
                    uiHandler.removeCallbacks(expCheckRunnable);
                    handleResponseCharacteristic(context, value, uiHandler, listener);
                    // turn the notification off after the first response
                    GattSetNotificationOperation disableTracing = GattOperation.createNotification(gate,
                            BluetoothServices.BarrierControl.SERVICE_UUID,
                            BluetoothServices.BarrierControl.RESPONSE, false, null);
                    GattOperationBundle operationBundle = new GattOperationBundle(
                            new SimpleBundleListener(context, uiHandler, listener),
                            disableTracing);
                    // The notification is off after the first reply, so each later call to this
                    // method queues its own enable bundle.
                    gate.queueBundle(operationBundle);
                }
                @Override
                public void onError(String errMessage) {
                    operationHappened[0] = true;
                    uiHandler.removeCallbacks(expCheckRunnable);
                    uiHandler.post(() -> listener.onError(errMessage));
                }
                @Override
                public void onTimeout() {
                    // will be handled by the runnable above
                }
            });
            GattOperationBundle traceGateBundle = new GattOperationBundle(
                    new SimpleBundleListener(context, uiHandler, listener),
                    traceGateOperation);
            gate.queueBundle(traceGateBundle);
            // Scheduled after queueing, so the delay counts from here, not from when the
            // notification is actually enabled.
            uiHandler.postDelayed(expCheckRunnable, Prefs.getInstance().getBleOptions().getGateStatusReadAfter());
        }
    }

    /**
     * Byte 0 is the status. Only a 9-byte response also yields the unit id from bytes 1-4 and the
     * unit time from bytes 5-8. A null or empty response calls onError directly instead of posting
     * it.
     */
    private static void handleResponseCharacteristic(@NonNull Context context, byte[] response,
            @NonNull Handler uiHandler, @NonNull GateStatusListener listener) {
        if (response != null && response.length > 0) {
            byte[] statusBytes = new byte[1];
            System.arraycopy(response, 0, statusBytes, 0, statusBytes.length);
            Enums.GateStatus status = Enums.GateStatus.getByCode(BluetoothUtils.bytesToIntReversed(statusBytes));
            Log.d(TAG, "Gate status: " + status);
            // full response: 1 status byte followed by two 4-byte values
            if (response.length == 9) {
                byte[] valueBytes1 = new byte[4];
                System.arraycopy(response, statusBytes.length, valueBytes1, 0, valueBytes1.length);
                final int unitId = BluetoothUtils.bytesToIntReversed(valueBytes1);
                byte[] valueBytes2 = new byte[4];
                System.arraycopy(response, statusBytes.length + valueBytes1.length, valueBytes2, 0,
                        valueBytes2.length);
                final int unitTime = BluetoothUtils.bytesToIntReversed(valueBytes2);
                uiHandler.post(() -> {
                    // When id and time are both zero or negative, even a full 9-byte reply uses
                    // the status-only overload. For example, id 0 and time 0 call
                    // onStatusReceived(status).
                    if (unitTime > 0 || unitId > 0) {
                        listener.onStatusReceived(status, unitId, unitTime);
                    } else {
                        listener.onStatusReceived(status);
                    }
                });
            } else {
                uiHandler.post(() -> {
                    listener.onStatusReceived(status);
                });
            }
        } else {
            listener.onError(context.getString(R.string.gate_msg_no_response));
        }
    }

    /**
     * Use for verifying current gate status.
     *
     * @param context  UI context is used to obtain static strings
     * @param gate  a device that will be queried for response
     * @param listener  callback where information from the gate will be passed
     */
    private static void checkGateResponse(@NonNull Context context, BlueteethDevice gate,
            @NonNull GateStatusListener listener) {
        // Reads RESPONSE once instead of waiting for a notification, and decodes the whole value
        // as a single status code, with no unit id or time. No timeout runnable is scheduled, so
        // only the bundle listener reports timeouts.
        if (okToProceed(gate, context.getString(R.string.bluetooth_operation_timeout), listener)) {
            GattCharacteristicReadOperation readCharacteristic = GattOperation.createReadCharacteristic(
                    gate, BluetoothServices.BarrierControl.SERVICE_UUID,
                    BluetoothServices.BarrierControl.RESPONSE,
                    BluetoothServices.BarrierControl.RESPONSE_BYTES_COUNT,
                    new BaseReadListener() {
                @Override
                public void onRead(byte[] response) {
                    Enums.GateStatus status = Enums.GateStatus.getByCode(
                            BluetoothUtils.bytesToIntReversed(response));
                    Log.d(TAG, "Gate status: " + status);
                    getUiHandler().post(() -> listener.onStatusReceived(status));
                }
            });
            GattOperationBundle bundle = new GattOperationBundle(
                    new SimpleBundleListener(context, getUiHandler(), listener),
                    readCharacteristic);
            gate.queueBundle(bundle);
        }
    }

    /**
     * Results of searchForGate: when the scan completes, one of onSearchCompleted or
     * onNoDeviceFound is posted, and onLogInfo receives messages from the strategy's final pick.
     */
    public interface SearchListener extends ErrorListener {
        void onSearchCompleted(BlueteethDevice gate);
        void onNoDeviceFound();
        void onLogInfo(String message, boolean err);
    }

    /**
     * Results of connectToTheGate; onGateConnection also reports false for a failed or lost
     * connection, and onServicesDiscovered follows only a successful connection.
     */
    public interface ConnectionListener extends ErrorListener {
        void onGateConnection(BlueteethDevice gate, boolean connected);
        void onServicesDiscovered(BlueteethDevice gate);
    }

    /**
     * Receives RSSI and raw advertisement bytes from searchForAnotherUsers, at most once per 2500
     * ms for each address.
     */
    public interface NearbyUsersSearchListener extends ErrorListener {
        void onNearbyUsersFound(int rssi, byte[] data);
    }
}
