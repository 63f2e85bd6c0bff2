/*
 * Keeps one process-wide Bluetooth helper that wraps the default adapter and passes on and off
 * events to registered listeners. initWith must run first, because getInstance throws until it
 * has. initWith builds the object from the application context and registers a
 * BluetoothStateReceiver that calls back into this object. This object then forwards each event to
 * every listener in its set.
 */
package com.miberex.token.bluetooth;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.miberex.token.bluetooth.bleService.BluetoothStateReceiver;

import java.util.HashSet;

/**
 * Implementation of {@link BluetoothManagerContract}.
 */
public class BluetoothManager implements BluetoothManagerContract, BluetoothStateReceiver.BluetoothStateListener {

    private static final String TAG = BluetoothManager.class.getSimpleName();
    private static BluetoothManager instance;

    /**
     * A set, so adding the same listener twice keeps one entry; callbacks run in no fixed order.
     */
    private final HashSet<BluetoothStateReceiver.BluetoothStateListener> listeners = new HashSet<>(3);
    private final BluetoothStateReceiver receiver = new BluetoothStateReceiver(this);
    private final BluetoothAdapter bleAdapter;

    private BluetoothManager(Context context) {
        // The receiver is registered on the application context that initWith passes in, so it
        // does not depend on any activity's lifecycle.
        context.registerReceiver(receiver, BluetoothStateReceiver.getIntentFilter());
        // Null on devices without Bluetooth; isBluetoothEnabled then returns false and
        // enableBluetooth does nothing.
        bleAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static void initWith(Context context) {
        if (instance == null) {
            // Passing the application context keeps the singleton from holding a reference to an
            // activity.
            instance = new BluetoothManager(context.getApplicationContext());
            Log.d(TAG, "Initialized with context.");
        } else {
            Log.d(TAG, "Already initialized with context.");
        }
    }

    public static BluetoothManagerContract getInstance() {
        if (instance == null) {
            throw new RuntimeException("No instance created. Forgot to call initWith()?");
        }
        return instance;
    }

    @Override public void addBluetoothStateListener(BluetoothStateReceiver.BluetoothStateListener listener) {
        listeners.add(listener);
    }

    @Override public void removeBluetoothStateListener(BluetoothStateReceiver.BluetoothStateListener listener) {
        listeners.remove(listener);
    }

    @Override public boolean isBluetoothEnabled() {
        return bleAdapter != null && bleAdapter.isEnabled();
    }

    @Override public void enableBluetooth(boolean enable) {
        if (bleAdapter != null) {
            if (enable) {
                bleAdapter.enable();
            } else {
                bleAdapter.disable();
            }
        }
    }

    @Override public void requestBluetooth(@NonNull Activity activity, int code) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), code);
    }

    @Override public void requestBluetooth(@NonNull Fragment fragment, int code) {
        fragment.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), code);
    }

    @Override public BluetoothAdapter getBleAdapter() {
        return bleAdapter;
    }

    /**
     * Listeners must not add or remove listeners from inside a callback, because changing the
     * HashSet during this loop throws ConcurrentModificationException.
     */
    @Override public void onBluetoothAvailable() {
        for (BluetoothStateReceiver.BluetoothStateListener listener : listeners) {
            listener.onBluetoothAvailable();
        }
    }

    @Override public void onBluetoothUnavailable() {
        for (BluetoothStateReceiver.BluetoothStateListener listener : listeners) {
            listener.onBluetoothUnavailable();
        }
    }
}
