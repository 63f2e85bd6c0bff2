/*
 * Runs the gate workflow over SweetBlue in steps the caller chains: searchForGate scans and hands
 * a chosen BleDevice to a SearchListener, and connectToTheGate connects it and reports when it is
 * initialized or disconnected. authenticate then enables response notifications through
 * traceGateResponse before writing the access command. Listener callbacks are posted to the shared
 * UI handler. Each step pairs its BLE callback with a delayed timeout check that reads a
 * one-element array flag set from that callback.
 */
package com.miberex.token.bluetooth.sweetblue.interaction;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.idevicesinc.sweetblue.BleConnectionPriority;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;
import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleNode;
import com.idevicesinc.sweetblue.utils.Interval;
import com.miberex.token.R;
import com.miberex.token.bluetooth.BluetoothServices;
import com.miberex.token.bluetooth.BluetoothUtils;
import com.miberex.token.bluetooth.common.AuthListener;
import com.miberex.token.bluetooth.common.Enums;
import com.miberex.token.bluetooth.common.ErrorListener;
import com.miberex.token.bluetooth.common.GateStatusListener;
import com.miberex.token.bluetooth.sweetblue.interaction.search_strategy.SearchStrategy;
import com.miberex.token.util.Prefs;

import java.util.UUID;

/**
 * Class that deals with searching and connecting to the gate.
 */
public class GateDeviceModule extends BaseModule {
    private static final String TAG = "GateDeviceModule";

    /**
     * Callbacks to listen gate search events
     */
    public interface SearchListener extends ErrorListener {
        void onSearchCompleted(BleDevice bestSuitable);

        void onNoDeviceFound();
    }

    /**
     * Callbacks to listen gate connection events
     */
    public interface ConnectionListener extends ErrorListener {

        void onGateConnection(BleDevice bleDevice, boolean isConnected);

    }

    /**
     * Scan BLE environment for gates and selects one gate corresponding to passed search strategy
     *
     * @param bleManager  SweetBlue dependency
     * @param strategy    Strategy how to search for gate
     * @param listener    Callback to get result
     */
    public static void searchForGate(@NonNull BleManager bleManager, @NonNull final SearchStrategy strategy, @NonNull SearchListener listener) {
        Log.d(TAG, "Searching for devices...");

        // A one-element array lets the scan lambda set a flag that the delayed timeout check below
        // reads.
        final boolean[] bleDeviceFound = {false};

        bleManager.startScan(Interval.millis(strategy.getDefaultScanTimeout()), discoveryEvent -> {

            // Each discovered device goes through the strategy, which either keeps it as a
            // candidate or removes it from the manager.
            boolean gateFound = strategy.checkDeviceFound(discoveryEvent.device());

            // Only a single-device strategy stops the scan and reports from here, on the first
            // device it accepts.
            if (strategy.isSingleDeviceScan() && gateFound) {
                bleDeviceFound[0] = true;
                bleManager.stopScan();
                BleDevice bestSuitable = strategy.pickTheMostSuitable();

                if (bestSuitable == null) {
                    getUiHandler().post(() -> listener.onNoDeviceFound());
                } else {
                    getUiHandler().post(() -> listener.onSearchCompleted(bestSuitable));
                }
            }
        });

        // Runs 500 ms after the scan timeout, e.g. a 5000 ms timeout checks at 5500 ms; it reports
        // no device only if the scan callback never set the flag.
        getUiHandler().postDelayed(() -> {
            if (!bleDeviceFound[0]) {
                getUiHandler().post(() -> listener.onNoDeviceFound());
            }
        }, strategy.getDefaultScanTimeout() + 500);
    }

    /**
     * Try connecting gate device
     *
     * @param context  Android context
     * @param device   Connectable BLE device
     * @param listener Callback to get result
     */
    public static void connectToTheGate(@NonNull final Context context, final BleDevice device, @NonNull final ConnectionListener listener) {
        // A null device is ignored without calling the listener.
        if (device != null) {
            // Set on CONNECTED or on a failure other than already-connecting, so the delayed check
            // below fires only when neither happened.
            final boolean[] isCompleted = {false};
            device.connect(
                    stateEvent -> {
                        if (stateEvent.didEnter(BleDeviceState.CONNECTED)) {
                            isCompleted[0] = true;
                            // The attempt counts as complete at CONNECTED, but the listener hears
                            // of success only once the device reaches INITIALIZED.
                            device.setConnectionPriority(BleConnectionPriority.HIGH);
                        } else if (stateEvent.didEnter(BleDeviceState.INITIALIZED)) {
                            getUiHandler().post(() -> {
                                listener.onGateConnection(device, true);
                            });
                        } else if (stateEvent.didEnter(BleDeviceState.DISCONNECTED)) {
                            getUiHandler().post(() -> {
                                listener.onGateConnection(device, false);
                            });
                        }
                    },
                    connectionFailEvent -> {
                        // An already-connecting-or-connected status neither completes the attempt
                        // nor reports an error, so the timeout stays armed; every failure answers
                        // doNotRetry so SweetBlue does not retry on its own.
                        if (connectionFailEvent.status() != BleDevice.ConnectionFailListener.Status.ALREADY_CONNECTING_OR_CONNECTED) {
                            isCompleted[0] = true;
                            Log.d(TAG, connectionFailEvent.toString());
                            getUiHandler().post(() -> listener.onError(context.getString(R.string.bluetooth_connection_failed)));
                        }
                        return BleNode.ConnectionFailListener.Please.doNotRetry();
                    });

            // After the connection timeout from the BLE options, an attempt that reached neither
            // CONNECTED nor a reported failure is disconnected and reported through onTimeout.
            getUiHandler().postDelayed(() -> {
                if (!isCompleted[0]) {
                    device.disconnect();
                    getUiHandler().post(() -> listener.onTimeout(context.getString(R.string.bluetooth_connection_failed)));
                }

            }, Prefs.getInstance().getBleOptions().getConnectionTimeout());
        }
    }


    /**
     * Pass auth key for gate to get an access
     *
     * @param context  Android context
     * @param device   Authed device
     * @param userId   Key for auth
     * @param accessId Access ID to operate
     * @param listener Callback to get result
     */
    public static void authenticate(@NonNull final Context context, final BleDevice device, int userId, @NonNull UUID accessId, @NonNull final AuthListener listener) {

        // When the device is not ready, okToProceed posts the access-failed message to the
        // listener and nothing is subscribed or written.
        if (okToProceed(device, context.getString(R.string.bluetooth_gate_access_status_failed), listener)) {

            // Response notifications are enabled before the command is written, and their statuses
            // are forwarded unchanged to the AuthListener.
            traceGateResponse(context, device, new GateStatusListener() {
                @Override
                public void onStatusReceived(Enums.GateStatus status) {
                    listener.onAuthResponse(status);
                }

                @Override
                public void onStatusReceived(Enums.GateStatus status, Integer unitId, Integer unitTime) {
                    listener.onAuthResponse(status, unitId, unitTime);
                }

                @Override
                public void onError(String errorMessage) {
                    listener.onError(errorMessage);
                }

                @Override
                public void onTimeout(String message) {
                    listener.onTimeout(message);
                }

                @Override
                public void onNotificationSet() {
                }
            });

            /* access ID bytes go first, followed by the user ID bytes */

            byte[] accessIdBytes = BluetoothUtils.uuidToBytes(accessId, false);
            byte[] userIdBytes = BluetoothUtils.intToBytes(userId, true);

            // The buffer length comes from COMMAND_BYTES_COUNT; the user ID bytes start at offset
            // accessIdBytes.length, both arrays must fit or arraycopy throws, and any trailing
            // bytes stay zero.
            byte[] cmdAuth = new byte[BluetoothServices.BarrierControl.COMMAND_BYTES_COUNT];

            System.arraycopy(accessIdBytes, 0, cmdAuth, 0, accessIdBytes.length);
            System.arraycopy(userIdBytes, 0, cmdAuth, accessIdBytes.length, userIdBytes.length);

            // Only a failed write is reported here; the outcome of a successful write arrives
            // later as a status notification.
            device.write(BluetoothServices.BarrierControl.SERVICE_UUID, BluetoothServices.BarrierControl.COMMAND, cmdAuth, writeEvent -> {
                if (!writeEvent.wasSuccess()) {
                    getUiHandler().post(() -> listener.onError(context.getString(R.string.bluetooth_gate_access_status_failed)));
                }
            });

        }
    }


    /**
     * Enables notifications on the RESPONSE characteristic and reports the first notified status,
     * or a timeout after the gate-status delay from the BLE options.
     */
    public static void traceGateResponse(@NonNull final Context context, BleDevice device, @NonNull final GateStatusListener listener) {
        if (okToProceed(device, context.getString(R.string.bluetooth_operation_timeout), listener)) {

            // Set by the first notification only; both the notify callback and the delayed timeout
            // check read it.
            final boolean[] isNotificationSet = {false};


            device.enableNotify(BluetoothServices.BarrierControl.SERVICE_UUID, BluetoothServices.BarrierControl.RESPONSE, readEvent -> {
                switch (readEvent.status()) {

                    case SUCCESS:

                        // Only the first notification is decoded; later notifications and
                        // successful non-notification events skip the status logic.
                        if (readEvent.isNotification() && !isNotificationSet[0]) {//set flag
                            isNotificationSet[0] = true;
                        } else {
                            //we already got the status, do not execute our post-logic
                            break;
                        }

                        byte[] rawData = readEvent.data();
                        // The raw bytes are turned into an int by bytesToIntReversed and mapped to
                        // a GateStatus by getByCode.
                        int statusCode = BluetoothUtils.bytesToIntReversed(rawData);
                        Enums.GateStatus gateStatus = Enums.GateStatus.getByCode(statusCode);

                        Log.d(TAG, "Gate status: " + gateStatus);

                        getUiHandler().post(() -> listener.onStatusReceived(gateStatus));

                    default:
                        break;
                }

            });
            // Runs once after the gate-status delay and reports a timeout only if no notification
            // has arrived yet; a notification arriving after that still reports its status.
            getUiHandler().postDelayed(() -> {
                if (!isNotificationSet[0]) {
                    getUiHandler().post(() -> listener.onTimeout(context.getString(R.string.bluetooth_operation_timeout)));
                }
            }, Prefs.getInstance().getBleOptions().getGateStatusReadAfter());
        }
    }


}
