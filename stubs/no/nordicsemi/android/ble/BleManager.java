// Stand-in for no.nordicsemi.android.ble.BleManager of the Nordic Android BLE library, 2.0 API
// (BleManager<E extends BleManagerCallbacks>, setGattCallbacks); the served 2.4.0 and 2.5.1 no
// longer have it. Only the members the app calls, over the platform BluetoothGatt.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * One GATT connection. Requests run one at a time; GATT events are moved to the main thread, where
 * the callbacks and request outcomes are reported. Connecting discovers the services and asks the
 * subclass whether the required ones are there.
 */
public abstract class BleManager<E extends BleManagerCallbacks> {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Request> queue = new LinkedList<>();
    private final Map<UUID, ValueChangedCallback> valueChangedCallbacks = new HashMap<>();
    private E callbacks;
    private BleManagerGattCallback gattCallback;
    private BluetoothGatt gatt;
    private BluetoothDevice device;
    private boolean connected;
    private Request current;
    private Request disconnectRequest;

    public BleManager(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Tells which services the device must have and learns when it disconnects.
     */
    protected abstract static class BleManagerGattCallback {
        protected abstract boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt);

        protected abstract void onDeviceDisconnected();
    }

    @NonNull
    protected abstract BleManagerGattCallback getGattCallback();

    protected final Context getContext() {
        return context;
    }

    public void setGattCallbacks(@NonNull E callbacks) {
        this.callbacks = callbacks;
    }

    public final boolean isConnected() {
        return connected;
    }

    public final ConnectRequest connect(@NonNull BluetoothDevice device) {
        return new ConnectRequest(this, device);
    }

    /**
     * Runs ahead of the queue: whatever is queued fails with REASON_DEVICE_DISCONNECTED.
     */
    public final Request disconnect() {
        return new Request(this, Request.DISCONNECT);
    }

    protected Request requestConnectionPriority(int priority) {
        Request request = new Request(this, Request.CONNECTION_PRIORITY);
        request.priority = priority;
        return request;
    }

    protected Request writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        Request request = new Request(this, Request.WRITE);
        request.characteristic = characteristic;
        request.data = data;
        return request;
    }

    protected Request enableNotifications(BluetoothGattCharacteristic characteristic) {
        Request request = new Request(this, Request.ENABLE_NOTIFICATIONS);
        request.characteristic = characteristic;
        return request;
    }

    protected Request disableNotifications(BluetoothGattCharacteristic characteristic) {
        Request request = new Request(this, Request.DISABLE_NOTIFICATIONS);
        request.characteristic = characteristic;
        return request;
    }

    /**
     * Notifications of the characteristic go to the returned callback.
     */
    protected ValueChangedCallback setNotificationCallback(BluetoothGattCharacteristic characteristic) {
        ValueChangedCallback callback = new ValueChangedCallback();
        valueChangedCallbacks.put(characteristic.getUuid(), callback);
        return callback;
    }

    /**
     * Drops the connection and all requests without reporting anything.
     */
    public void close() {
        queue.clear();
        current = null;
        disconnectRequest = null;
        valueChangedCallbacks.clear();
        connected = false;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    void enqueue(Request request) {
        handler.post(() -> {
            if (request.type == Request.DISCONNECT) {
                disconnectNow(request);
            } else {
                queue.add(request);
                next();
            }
        });
    }

    private void next() {
        if (current != null || queue.isEmpty()) {
            return;
        }
        current = queue.poll();
        if (!start(current)) {
            finish(current, false, FailCallback.REASON_REQUEST_FAILED);
        }
    }

    /**
     * False when the request could not be started. Requests that need no GATT callback finish here.
     */
    private boolean start(Request request) {
        if (request.type == Request.CONNECT) {
            ConnectRequest connectRequest = (ConnectRequest) request;
            if (gatt != null) {
                gatt.close();
            }
            connected = false;
            device = connectRequest.device;
            gattCallback = getGattCallback();
            if (callbacks != null) {
                callbacks.onDeviceConnecting(device);
            }
            gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? device.connectGatt(context, connectRequest.autoConnect, platformCallback, BluetoothDevice.TRANSPORT_LE)
                    : device.connectGatt(context, connectRequest.autoConnect, platformCallback);
            return gatt != null;
        }
        if (!connected) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = request.characteristic;
        switch (request.type) {
            case Request.WRITE:
                characteristic.setValue(request.data);
                return gatt.writeCharacteristic(characteristic);
            case Request.ENABLE_NOTIFICATIONS:
            case Request.DISABLE_NOTIFICATIONS:
                boolean enable = request.type == Request.ENABLE_NOTIFICATIONS;
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
                    return false;
                }
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            default: // CONNECTION_PRIORITY
                if (!gatt.requestConnectionPriority(request.priority)) {
                    return false;
                }
                finish(request, true, BluetoothGatt.GATT_SUCCESS);
                return true;
        }
    }

    private void finish(Request request, boolean success, int status) {
        if (current == request) {
            current = null;
        }
        if (success) {
            request.notifyDone(device);
        } else {
            request.notifyFail(device, status);
        }
        next();
    }

    private void failAll(int status) {
        List<Request> failed = new ArrayList<>();
        if (current != null) {
            failed.add(current);
        }
        failed.addAll(queue);
        current = null;
        queue.clear();
        for (Request request : failed) {
            request.notifyFail(device, status);
        }
    }

    private void disconnectNow(Request request) {
        failAll(FailCallback.REASON_DEVICE_DISCONNECTED);
        if (gatt != null && connected) {
            disconnectRequest = request;
            if (callbacks != null) {
                callbacks.onDeviceDisconnecting(device);
            }
            gatt.disconnect();
        } else {
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            request.notifyDone(device);
        }
    }

    private void onConnectionStateChange(int status, int newState) {
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            connected = true;
            if (callbacks != null) {
                callbacks.onDeviceConnected(device);
            }
            // Discovery starts right away here, while the library first waits briefly when the
            // device is bonded.
            if (!gatt.discoverServices() && current != null && current.type == Request.CONNECT) {
                finish(current, false, FailCallback.REASON_REQUEST_FAILED);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            boolean wasConnected = connected;
            connected = false;
            // Closing on every drop means an autoConnect connection is not resumed after a link
            // loss, which the library does resume.
            gatt.close();
            gatt = null;
            if (gattCallback != null) {
                gattCallback.onDeviceDisconnected();
            }
            failAll(status != BluetoothGatt.GATT_SUCCESS ? status : FailCallback.REASON_DEVICE_DISCONNECTED);
            // A drop the app did not ask for is also reported as onDeviceDisconnected here, where
            // the library reports onLinkLossOccurred instead.
            if (wasConnected && callbacks != null) {
                callbacks.onDeviceDisconnected(device);
            }
            if (disconnectRequest != null) {
                Request request = disconnectRequest;
                disconnectRequest = null;
                request.notifyDone(device);
            }
        }
    }

    private void onServicesDiscovered(int status) {
        if (current == null || current.type != Request.CONNECT) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && gattCallback.isRequiredServiceSupported(gatt)) {
            if (callbacks != null) {
                // optionalServicesFound is always false here, and onDeviceReady follows at once,
                // whereas the library asks the subclass about optional services and runs its
                // initialization requests before reporting ready.
                callbacks.onServicesDiscovered(device, false);
                callbacks.onDeviceReady(device);
            }
            finish(current, true, status);
        } else {
            finish(current, false, status != BluetoothGatt.GATT_SUCCESS ? status : FailCallback.REASON_DEVICE_NOT_SUPPORTED);
            gatt.disconnect();
        }
    }

    /**
     * Events are handled on the main thread, and only while they come from the open connection.
     */
    private final BluetoothGattCallback platformCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt source, int status, int newState) {
            handler.post(() -> {
                if (source == gatt) {
                    BleManager.this.onConnectionStateChange(status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt source, int status) {
            handler.post(() -> {
                if (source == gatt) {
                    BleManager.this.onServicesDiscovered(status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt source, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                if (source == gatt && current != null && current.type == Request.WRITE) {
                    finish(current, status == BluetoothGatt.GATT_SUCCESS, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt source, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                if (source == gatt && current != null
                        && (current.type == Request.ENABLE_NOTIFICATIONS || current.type == Request.DISABLE_NOTIFICATIONS)) {
                    finish(current, status == BluetoothGatt.GATT_SUCCESS, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt source, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            handler.post(() -> {
                ValueChangedCallback callback = valueChangedCallbacks.get(characteristic.getUuid());
                if (source == gatt && callback != null) {
                    callback.notify(device, new Data(value));
                }
            });
        }
    };
}
