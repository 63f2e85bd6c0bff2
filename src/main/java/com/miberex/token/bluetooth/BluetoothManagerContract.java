package com.miberex.token.bluetooth;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.support.annotation.NonNull;

import com.miberex.token.bluetooth.bleService.BluetoothStateReceiver;

/**
 * Base contract for Android Bluetooth manager.
 */
public interface BluetoothManagerContract {
    /**
     * Add Bluetooth state change listener.
     *
     * @param listener listener to add
     */
    void addBluetoothStateListener(BluetoothStateReceiver.BluetoothStateListener listener);

    /**
     * Remove Bluetooth state change listener.
     *
     * @param listener listener to remove
     */
    void removeBluetoothStateListener(BluetoothStateReceiver.BluetoothStateListener listener);

    /**
     * Check if Bluetooth is enabled.
     *
     * @return {@code true} if bluetooth is enabled, {@code false} otherwise.
     */
    boolean isBluetoothEnabled();

    /**
     * Enable or disable the Bluetooth adapter directly.
     *
     * @param enable enable or disable
     */
    void enableBluetooth(boolean enable);

    /**
     * Start an activity to enable bluetooth. Don't forget to override {@code onActivityResult}
     * in your activity or fragment.
     *
     * @param activity where {@code startActivityForResult} is to be called.
     * @param code request code identifying the result.
     */
    void requestBluetooth(@NonNull Activity activity, int code);

    /**
     * Start an activity to enable bluetooth. Don't forget to override {@code onActivityResult}
     * in your activity or fragment.
     *
     * @param fragment where {@code startActivityForResult} is to be called.
     * @param code request code identifying the result.
     */
    void requestBluetooth(@NonNull Fragment fragment, int code);

    /**
     * Returns Bluetooth adapter for current device, or null if device do not have bluetooth support.
     *
     * @return {@link BluetoothAdapter} bluetooth adapter or null.
     */
    BluetoothAdapter getBleAdapter();
}
