/*
 * Runs BLE scans and advertising through a BaseBleAdapter and keeps a map from address to
 * BlueteethDevice that scan results fill. A scan ends on its timeout, on a scan failure or on
 * stopScanForPeripherals, and only stopScanForPeripherals reports the completed list, once per
 * scan. Scan results are posted to the handler before the map is touched. Advertising keeps its
 * AdvertiseCallback, whose presence is what isAdvertising reports.
 */
package com.miberex.token.bluetooth.device.interaction;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.miberex.token.bluetooth.device.listeners.OnAdvertisingListener;
import com.miberex.token.bluetooth.device.listeners.OnDeviceDiscoveredListener;
import com.miberex.token.bluetooth.device.listeners.OnScanCompletedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Scans through a BaseBleAdapter and keeps the peripherals seen, one BlueteethDevice per address.
 * Listeners are called on the given handler.
 */
public class BlueteethManager {

    private static final String TAG = "BlueteethManager";

    private final Context context;
    private final BaseBleAdapter bleAdapter;
    private final Handler handler;
    private final Map<String, BlueteethDevice> peripherals = new HashMap<>();
    /**
     * One Runnable kept so removeCallbacks can cancel the scheduled end of a scan.
     */
    private final Runnable scanTimeout = this::stopScanForPeripherals;

    private OnDeviceDiscoveredListener deviceDiscoveredListener;
    private OnScanCompletedListener scanCompletedListener;
    private boolean isScanning;
    private AdvertiseCallback advertiseCallback;
    private OnAdvertisingListener advertisingListener;

    private BlueteethManager(Context context, BaseBleAdapter bleAdapter, Handler handler) {
        // Only the application context is kept, so a short-lived Context passed in is not
        // retained.
        this.context = context.getApplicationContext();
        this.bleAdapter = bleAdapter;
        this.handler = handler;
    }

    public static BlueteethManager with(@NonNull Context context, @NonNull BaseBleAdapter bleAdapter, @NonNull Handler handler) {
        return new BlueteethManager(context, bleAdapter, handler);
    }

    public BaseBleAdapter getBleAdapter() {
        return bleAdapter;
    }

    Context getContext() {
        return context;
    }

    Handler getHandler() {
        return handler;
    }

    /**
     * Every advertisement seen goes to the discovered listener. The scan ends after the timeout
     * or at stopScanForPeripherals, and then the completed listener gets the peripherals kept.
     * Peripherals not in use are dropped when a scan starts.
     */
    public void scanForPeripherals(int timeoutMillis, OnDeviceDiscoveredListener onDeviceDiscovered,
                                   OnScanCompletedListener onScanCompleted) {
        // A scan still running is stopped without calling its completed listener, whose reference
        // is overwritten below.
        if (isScanning) {
            bleAdapter.stopScan(scanCallback);
            handler.removeCallbacks(scanTimeout);
        }
        // Iterates over a copy because removePeripheral removes from the map; devices marked in
        // use keep their entry and connection, the rest are closed.
        for (BlueteethDevice device : new ArrayList<>(peripherals.values())) {
            if (!device.isInUse()) {
                removePeripheral(device);
            }
        }
        deviceDiscoveredListener = onDeviceDiscovered;
        scanCompletedListener = onScanCompleted;
        isScanning = true;
        bleAdapter.startScan(scanCallback);
        // A timeoutMillis of 0 still ends the scan, on the next handler turn after startScan.
        handler.postDelayed(scanTimeout, timeoutMillis);
    }

    public void stopScanForPeripherals() {
        // Removing the timer first lets a manual stop cancel the pending one; the isScanning check
        // then turns a second stop, such as one posted after a scan failure, into a no-op.
        handler.removeCallbacks(scanTimeout);
        if (!isScanning) {
            return;
        }
        isScanning = false;
        bleAdapter.stopScan(scanCallback);
        // The listeners are cleared before the call, so a listener that starts a new scan keeps
        // its new listeners instead of having them wiped afterwards.
        OnScanCompletedListener listener = scanCompletedListener;
        scanCompletedListener = null;
        deviceDiscoveredListener = null;
        if (listener != null) {
            listener.call(new ArrayList<>(peripherals.values()));
        }
    }

    /**
     * Forgets the peripheral and drops its connection.
     */
    public void removePeripheral(BlueteethDevice device) {
        if (device != null) {
            peripherals.remove(device.getMacAddress());
            device.close();
        }
    }

    public boolean isAdvertising() {
        // Set in startAdvertising before any result, so this is true from the start request until
        // stopAdvertising or a reported failure.
        return advertiseCallback != null;
    }

    public void startAdvertising(@NonNull AdvertiseSettings settings, @NonNull AdvertiseData data,
                                 @NonNull OnAdvertisingListener listener) {
        advertisingListener = listener;
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                listener.onSuccessStart();
            }

            @Override
            public void onStartFailure(int errorCode) {
                // Cleared on failure so isAdvertising turns false and stopAdvertising does
                // nothing.
                advertiseCallback = null;
                listener.onError("Advertising failed with code " + errorCode);
            }
        };
        bleAdapter.startAdvertising(settings, data, advertiseCallback);
    }

    public void stopAdvertising() {
        if (advertiseCallback != null) {
            bleAdapter.stopAdvertising(advertiseCallback);
            advertiseCallback = null;
            advertisingListener.onStop();
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handler.post(() -> {
                // Results already queued when the scan stopped are dropped here, because
                // deviceDiscoveredListener is null by then.
                if (!isScanning || result.getDevice() == null) {
                    return;
                }
                String address = result.getDevice().getAddress();
                BlueteethDevice device = peripherals.get(address);
                if (device == null) {
                    device = new BlueteethDevice(BlueteethManager.this, result.getDevice());
                    peripherals.put(address, device);
                }
                // An existing device keeps its object and connection and only gets the new RSSI
                // and raw advertisement bytes, or null when the result has no scan record.
                device.setScanData(result.getRssi(), result.getScanRecord() != null ? result.getScanRecord().getBytes() : null);
                deviceDiscoveredListener.call(device);
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "Scan failed with code " + errorCode);
            handler.post(BlueteethManager.this::stopScanForPeripherals);
        }
    };
}
