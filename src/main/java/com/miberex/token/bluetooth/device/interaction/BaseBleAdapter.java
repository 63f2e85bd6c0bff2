/*
 * Default BluetoothAdapter-style surface for subclasses to override. Every method here either does
 * nothing or returns a fixed value, so a subclass that overrides nothing reports an enabled
 * adapter, accepts scans without scanning, returns no remote device and cannot advertise.
 */
package com.miberex.token.bluetooth.device.interaction;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/** Basic interface for BluetoothAdapter.
 * */
public abstract class BaseBleAdapter {

    /**
     * Returns null by default, so callers must handle a missing device.
     */
    public BlueteethDevice getRemoteDevice(BlueteethManager blueteethManager, String address) {
        return null;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Reports success without starting any scan.
     */
    public boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        return true;
    }

    public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
    }

    // LOLLIPOP STUFF

    @TargetApi(21)
    public void startScan(final ScanCallback callback) {
    }

    /**
     * TargetApi(21) marks these as Lollipop-level scanner and advertiser calls; the defaults
     * ignore all their arguments.
     */
    @TargetApi(21)
    public void startScan(@Nullable List<ScanFilter> filters, @NonNull ScanSettings.Builder scanBuilder, ScanCallback callback) {
    }

    @TargetApi(21)
    public void stopScan(ScanCallback callback) {
    }

    @TargetApi(21)
    public void startAdvertising(@NonNull AdvertiseSettings settings, @NonNull AdvertiseData advertiseData, @NonNull AdvertiseCallback callback) {}

    @TargetApi(21)
    public void startAdvertising(@NonNull AdvertiseSettings settings, @NonNull AdvertiseData advertiseData, @Nullable AdvertiseData scanResponse, @NonNull AdvertiseCallback callback) {}

    @TargetApi(21)
    public void stopAdvertising(@NonNull AdvertiseCallback callback) {}

    /**
     * False by default, so advertising stays off unless a subclass overrides it.
     */
    public boolean canAdvertise() {
        return false;
    }
}
