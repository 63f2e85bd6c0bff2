/*
 * Holds one peripheral's scan data and GATT connection and runs the operations of queued
 * GattOperationBundles strictly one at a time. queueBundle and onOperationFinished post
 * executeNext, which takes the first operation of the head bundle, waits for its delay, runs it
 * and, if a completion callback is expected, arms a timeout. GATT callbacks are posted to the
 * manager's handler and handed to currentOperation when its type matches; notifications go to the
 * operation registered for the characteristic. close empties the queue and the notification map
 * and drops the connection.
 */
package com.miberex.token.bluetooth.device.interaction;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import com.miberex.token.bluetooth.device.gatt.GattOperationBundle;
import com.miberex.token.bluetooth.device.gatt.operations.GattCharacteristicReadOperation;
import com.miberex.token.bluetooth.device.gatt.operations.GattCharacteristicWriteOperation;
import com.miberex.token.bluetooth.device.gatt.operations.GattOperation;
import com.miberex.token.bluetooth.device.gatt.operations.GattSetNotificationOperation;
import com.miberex.token.bluetooth.device.listeners.OnConnectionChangedListener;
import com.miberex.token.bluetooth.device.listeners.OnServicesDiscoveredListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * A peripheral seen by BlueteethManager: its last scan data, its GATT connection and a queue of
 * operation bundles run one operation at a time. GATT callbacks are moved to the manager's handler,
 * so all state here is touched from that thread.
 */
public class BlueteethDevice {

    public enum BlueteethResponse {
        NO_ERROR,
        ERROR
    }

    private final BlueteethManager manager;
    private final BluetoothDevice bluetoothDevice;
    private final Handler handler;
    private final Queue<GattOperationBundle> bundles = new LinkedList<>();
    private final Map<UUID, GattSetNotificationOperation> notifications = new HashMap<>();

    private BaseGatt bluetoothGatt;
    /**
     * The one operation that is running or waiting out its delay; while it is non-null,
     * executeNext returns early, and GATT results and the timeout apply only to it.
     */
    private GattOperation currentOperation;
    private OnConnectionChangedListener connectionChangedListener;
    private OnServicesDiscoveredListener servicesDiscoveredListener;
    private int rssi;
    private byte[] scanRecord;
    private boolean connected;
    private boolean inUse;
    /**
     * Kept as one Runnable instance so handler.removeCallbacks can cancel a pending timeout in
     * onOperationFinished and close.
     */
    private final Runnable operationTimeout = () -> {
        if (currentOperation != null) {
            currentOperation.onTimeout();
        }
    };

    public BlueteethDevice(BlueteethManager manager, BluetoothDevice bluetoothDevice) {
        this.manager = manager;
        this.bluetoothDevice = bluetoothDevice;
        this.handler = manager.getHandler();
    }

    public String getName() {
        return bluetoothDevice.getName();
    }

    public String getMacAddress() {
        return bluetoothDevice.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    void setScanData(int rssi, byte[] scanRecord) {
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * Null while not connected.
     */
    public BaseGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public boolean isConnected() {
        return connected;
    }

    boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public void connect(boolean autoConnect, BaseGatt gatt, OnConnectionChangedListener listener) {
        // Closing first drops any previous connection together with its queued bundles and
        // registered notifications, so a new connection starts with an empty queue.
        close();
        connectionChangedListener = listener;
        bluetoothGatt = gatt.connect(manager.getContext(), autoConnect, this, gattCallback);
    }

    /**
     * The listener gets NO_ERROR once the services can be read.
     */
    public void discoverServices(OnServicesDiscoveredListener listener) {
        servicesDiscoveredListener = listener;
        // With no connection or a refused request, the listener is cleared so a late
        // onServicesDiscovered is ignored, and ERROR is posted instead of called, so the answer
        // always comes later on the handler.
        if (bluetoothGatt == null || !bluetoothGatt.discoverServices()) {
            servicesDiscoveredListener = null;
            handler.post(() -> listener.call(BlueteethResponse.ERROR));
        }
    }

    public void queueBundle(GattOperationBundle bundle) {
        bundles.add(bundle);
        // Posting keeps the start on the handler thread and after the caller returns; if an
        // operation is already current, executeNext returns and the bundle waits its turn.
        handler.post(this::executeNext);
    }

    /**
     * Notifications of the characteristic go to the operation while enabled.
     */
    public void registerNotification(GattSetNotificationOperation operation, UUID characteristic, boolean enable) {
        if (enable) {
            notifications.put(characteristic, operation);
        } else {
            notifications.remove(characteristic);
        }
    }

    /**
     * Called by a bundle when its running operation has finished or failed.
     */
    public void onOperationFinished(GattOperation operation) {
        // A finish for an operation that is no longer current, for example after close, is ignored
        // so it cannot cancel the timer of the next operation or start a second one.
        if (currentOperation == operation) {
            handler.removeCallbacks(operationTimeout);
            currentOperation = null;
            handler.post(this::executeNext);
        }
    }

    /**
     * Drops the connection and everything queued. No callback follows.
     */
    void close() {
        handler.removeCallbacks(operationTimeout);
        bundles.clear();
        notifications.clear();
        currentOperation = null;
        connected = false;
        BaseGatt gatt = bluetoothGatt;
        bluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private void executeNext() {
        if (currentOperation != null) {
            return;
        }
        // Bundles with no operations left, all removed or dropped, are discarded; the loop stops
        // at the first bundle that still has one.
        while (!bundles.isEmpty() && bundles.peek().getCurrentOperation() == null) {
            bundles.poll();
        }
        if (bundles.isEmpty()) {
            return;
        }
        GattOperation operation = bundles.peek().getCurrentOperation();
        currentOperation = operation;
        // currentOperation is set before the delay, so any executeNext posted meanwhile returns
        // early instead of starting a second operation.
        handler.postDelayed(() -> execute(operation), operation.getDelay());
    }

    private void execute(GattOperation operation) {
        // If close or a finish cleared or replaced currentOperation during the delay, this stale
        // run is skipped.
        if (currentOperation != operation) {
            return;
        }
        if (!operation.canExecute()) {
            operation.onError("Device " + getMacAddress() + " is not connected");
            return;
        }
        operation.execute();
        // The timer is armed only if nothing finished this operation during execute and only if it
        // waits for a GATT callback; after DEFAULT_TIMEOUT_IN_MILLS, operationTimeout calls its
        // onTimeout.
        if (currentOperation == operation && operation.hasAvailableCompletionCallback()) {
            handler.postDelayed(operationTimeout, GattOperation.DEFAULT_TIMEOUT_IN_MILLS);
        }
    }

    private void onConnectionChanged(boolean isConnected) {
        if (bluetoothGatt == null) {
            return; // closed meanwhile
        }
        connected = isConnected;
        if (!isConnected) {
            // close runs before the listener, so on a disconnect the listener already sees a null
            // gatt and an empty queue; close does not clear the listener, so it still gets the
            // call.
            close();
        }
        if (connectionChangedListener != null) {
            connectionChangedListener.call(this, isConnected);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any non-success status counts as a disconnect even if newState says connected.
            boolean isConnected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
            handler.post(() -> onConnectionChanged(isConnected));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.post(() -> {
                OnServicesDiscoveredListener listener = servicesDiscoveredListener;
                servicesDiscoveredListener = null;
                if (listener != null) {
                    listener.call(status == BluetoothGatt.GATT_SUCCESS ? BlueteethResponse.NO_ERROR : BlueteethResponse.ERROR);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The value is taken here before posting, since the characteristic object can hold a
            // newer value by the time the handler runs.
            byte[] value = characteristic.getValue();
            handler.post(() -> {
                // A result is dropped when the current operation is not a read, for example once a
                // timeout has moved the queue on.
                if (currentOperation instanceof GattCharacteristicReadOperation) {
                    ((GattCharacteristicReadOperation) currentOperation).onRead(value, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                if (currentOperation instanceof GattCharacteristicWriteOperation) {
                    ((GattCharacteristicWriteOperation) currentOperation).onWrite(status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                if (currentOperation instanceof GattSetNotificationOperation) {
                    ((GattSetNotificationOperation) currentOperation).onDescriptorWrite(status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            UUID uuid = characteristic.getUuid();
            handler.post(() -> {
                // Notifications are matched by characteristic UUID alone, so equal UUIDs in two
                // services share one entry.
                GattSetNotificationOperation operation = notifications.get(uuid);
                if (operation != null) {
                    operation.onNotification(value);
                }
            });
        }
    };
}
