package com.miberex.token.bluetooth.device.gatt;

import android.support.annotation.NonNull;

import com.miberex.token.bluetooth.device.gatt.callbacks.GattOperationBundleCallback;
import com.miberex.token.bluetooth.device.gatt.operations.GattOperation;
import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations run one after another on the device of the first one. A finished operation removes
 * itself; the first error or timeout drops the rest. Either way the device is told to go on.
 */
public class GattOperationBundle {

    private final GattOperationBundleCallback callback;
    private final List<GattOperation> operations = new ArrayList<>();
    private final BlueteethDevice device;

    public GattOperationBundle(@NonNull GattOperationBundleCallback callback, @NonNull GattOperation... operations) {
        this.callback = callback;
        for (GattOperation operation : operations) {
            operation.setBundle(this);
            this.operations.add(operation);
        }
        device = operations.length > 0 ? operations[0].getDevice() : null;
    }

    /**
     * The operation to run next, or null once the bundle is finished.
     */
    public synchronized GattOperation getCurrentOperation() {
        return operations.isEmpty() ? null : operations.get(0);
    }

    public void removeOperation(GattOperation operation) {
        boolean done;
        synchronized (this) {
            if (!operations.remove(operation)) {
                return;
            }
            done = operations.isEmpty();
        }
        if (done) {
            callback.onAllOperationsDone();
        }
        device.onOperationFinished(operation);
    }

    public void onTimeout() {
        dropOperations();
        callback.onTimeout();
    }

    public void onError(String error) {
        dropOperations();
        callback.onError(error);
    }

    private void dropOperations() {
        GattOperation current = getCurrentOperation();
        synchronized (this) {
            operations.clear();
        }
        if (current != null) {
            device.onOperationFinished(current);
        }
    }
}
