/*
 * Implements the BLE adapter operations by forwarding each one to the wrapped system
 * BluetoothAdapter. Scanning and advertising look up the LE scanner or advertiser on every call
 * instead of caching it. When that lookup returns null, the call only logs a warning: the callback
 * is never invoked and no exception is thrown. canAdvertise applies the same null check after an
 * API level check, so callers can test support before advertising.
 */
package com.miberex.token.bluetooth.device.interaction;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.miberex.token.bluetooth.BluetoothConstants;

import java.util.List;

/**
 * Adapter that works directly with the system BluetoothAdapter.
 */

public class RealBleAdapter extends BaseBleAdapter {
    private static final String TAG = "RealBleAdapter";

    /**
     * System adapter given at construction; every method dereferences it, so it must not be null.
     */
    private BluetoothAdapter adapter;

    public RealBleAdapter(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        return adapter.startLeScan(callback);
    }

    @Override
    public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        adapter.stopLeScan(callback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void startScan(ScanCallback callback) {
        // Looked up per call because the system returns null for the scanner while Bluetooth is
        // off, so a held instance could go stale.
        BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            // Low latency is the default, and only the low and mid power settings override it. For
            // example, SCAN_POWER_MID gives SCAN_MODE_BALANCED, while any unmatched value keeps
            // SCAN_MODE_LOW_LATENCY.
            int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
            switch (BluetoothConstants.getScanMode()) {
                case BluetoothConstants.SCAN_POWER_LOW:
                    scanMode = ScanSettings.SCAN_MODE_LOW_POWER;
                    break;
                case BluetoothConstants.SCAN_POWER_MID:
                    scanMode = ScanSettings.SCAN_MODE_BALANCED;
                    break;
                default:
                    break;
            }
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(scanMode);
            // A delay of zero delivers each result at once through onScanResult rather than
            // batching them.
            builder.setReportDelay(0);
            // setCallbackType exists only from API 23, so older devices keep the platform default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            }
            // Null filters mean every advertisement in range reaches the callback.
            bluetoothLeScanner.startScan(null, builder.build(), callback);
        } else {
            Log.w(TAG, "startScan: null LE scanner, BLE is off?");
        }
    }

    @Override
    public void startScan(@Nullable List<ScanFilter> filters, @NonNull ScanSettings.Builder settings,
                          ScanCallback callback) {
        BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            // The builder is built on each call, so the caller may change and reuse it between
            // scans.
            bluetoothLeScanner.startScan(filters, settings.build(), callback);
        } else {
            Log.w(TAG, "startScan: null LE scanner, BLE is off?");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void stopScan(ScanCallback callback) {
        BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(callback);
        } else {
            Log.w(TAG, "stopScan: null LE scanner, BLE is off?");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void startAdvertising(@NonNull AdvertiseSettings settings, @NonNull AdvertiseData data,
                                 @NonNull AdvertiseCallback callback) {
        // Delegates with no scan response data.
        startAdvertising(settings, data, null, callback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void startAdvertising(@NonNull AdvertiseSettings settings, @NonNull AdvertiseData data,
                                 @Nullable AdvertiseData scanResponse, @NonNull AdvertiseCallback callback) {
        BluetoothLeAdvertiser bluetoothLeAdvertiser = adapter.getBluetoothLeAdvertiser();
        if (bluetoothLeAdvertiser != null) {
            bluetoothLeAdvertiser.startAdvertising(settings, data, scanResponse, callback);
        } else {
            Log.w(TAG, "startAdvertising: null LE advertiser, BLE is off?");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void stopAdvertising(@NonNull AdvertiseCallback callback) {
        // Must be given the same callback instance that started advertising, since the advertiser
        // matches on it.
        BluetoothLeAdvertiser bluetoothLeAdvertiser = adapter.getBluetoothLeAdvertiser();
        if (bluetoothLeAdvertiser != null) {
            bluetoothLeAdvertiser.stopAdvertising(callback);
        } else {
            Log.w(TAG, "stopAdvertising: null LE advertiser, BLE is off?");
        }
    }

    @Override
    public boolean canAdvertise() {
        // Short-circuits on the API level, so getBluetoothLeAdvertiser is never called below API
        // 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && adapter.getBluetoothLeAdvertiser() != null;
    }

    @Override
    public BlueteethDevice getRemoteDevice(BlueteethManager manager, String address) {
        // Each call wraps the address in a new BlueteethDevice; the system call rejects a
        // malformed address with IllegalArgumentException.
        return new BlueteethDevice(manager, adapter.getRemoteDevice(address));
    }

    @Override
    public boolean isEnabled() {
        return adapter.isEnabled();
    }

}
