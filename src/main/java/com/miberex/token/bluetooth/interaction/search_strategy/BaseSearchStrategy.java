/*
 * Filters scanned BLE devices down to gate candidates and picks one of them when scanning ends.
 * checkDeviceFound accepts a device whose name contains "Ez" and whose advertised service UUIDs
 * include the gate marker, or which has no parsable scan record. It stores each accepted device in
 * suitableDevices and asks the manager to remove each rejected one. pickTheMostSuitable then folds
 * that list through the subclass's compareWhichIsBetter, starting from null, so the subclass alone
 * decides the winner. release drops both the manager and the list, so the strategy must not be
 * used after it.
 */
package com.miberex.token.bluetooth.interaction.search_strategy;

import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.miberex.token.bluetooth.BluetoothConstants;
import com.miberex.token.bluetooth.BluetoothUtils;
import com.miberex.token.bluetooth.common.ScanRecord;
import com.miberex.token.bluetooth.device.interaction.BlueteethDevice;
import com.miberex.token.bluetooth.device.interaction.BlueteethManager;
import com.miberex.token.util.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base impl for search a gate in BLE environment.
 */
public abstract class BaseSearchStrategy implements SearchStrategy {

    /**
     * Candidates in the order checkDeviceFound accepted them; pickTheMostSuitable holds this
     * list's lock while it walks it.
     */
    protected final List<BlueteethDevice> suitableDevices = new ArrayList<>();

    protected final String TAG = this.getClass().getSimpleName();
    protected BlueteethManager manager;

    protected BaseSearchStrategy(BlueteethManager manager) {
        this.manager = manager;
    }


    @Override
    public boolean checkDeviceFound(@NonNull BlueteethDevice device) {
        String deviceName = device.getName();
        // The name check runs first, so a device lacking the "Ez" substring is dropped before its
        // scan record is parsed; an empty or null name is rejected the same way.
        if (BluetoothUtils.isEmptyOrNull(deviceName) || !deviceName.contains("Ez")) {
            manager.removePeripheral(device);
            return false;
        }


        boolean hasAdvertisingMarker = false;

        ScanRecord scanRecord = ScanRecord.parseFromBytes(device.getScanRecord());

        if (scanRecord != null) {

            for (ParcelUuid parcelUuid : scanRecord.getServiceUuids()) {
                // The match is a substring test on the upper-cased UUID text, so
                // GATE_ADVERTISING_MARKER has to be written in upper case to match.
                String uuid = parcelUuid.toString().toUpperCase();
                if (uuid.contains(BluetoothConstants.GATE_ADVERTISING_MARKER)) {
                    hasAdvertisingMarker = true;
                    break;
                }
            }
        }

        // without a scan record the device is accepted unchecked
        if (scanRecord == null || hasAdvertisingMarker) {
            Log.d(TAG, "Found device with name = " + device.getName() + ", RSSI = " + device.getRssi() + ", has advertising marker: " + hasAdvertisingMarker);
            suitableDevices.add(device);
            return true;
        }
        manager.removePeripheral(device);
        return false;
    }

    @Override
    public boolean isSingleDeviceScan() {
        return false;
    }

    @Nullable
    @Override
    public BlueteethDevice pickTheMostSuitable(LogInterface logInterface) {
        Log.d(TAG, "Found devices: " + suitableDevices.size());
        synchronized (suitableDevices) {
            BlueteethDevice mostSuitable = null;
            for (BlueteethDevice device : suitableDevices) {
                // The fold starts from null, so the first call gets one == null and each
                // compareWhichIsBetter must accept a null first argument; with an empty list the
                // result stays null.
                mostSuitable = compareWhichIsBetter(mostSuitable, device);
            }
            return mostSuitable;
        }
    }

    /**
     * Receives the current best (null on the first call) and the next candidate, and returns the
     * one to keep; an implementation may remove the loser from the manager.
     */
    protected abstract BlueteethDevice compareWhichIsBetter(BlueteethDevice one, BlueteethDevice two);

    @Override
    public void release() {
        // With the manager nulled, checkDeviceFound and subclass comparisons that call the manager
        // must not run after this.
        manager = null;
        suitableDevices.clear();
    }

    @Override
    public int getDefaultScanTimeout() {
        return Prefs.getInstance().getBleOptions().getScanTimeout();
    }


    List<String> getNameParts(@NonNull String name) {
        return Arrays.asList(name.split("_"));
    }

    /**
     * Takes the third underscore-separated part of the name as the gate number, e.g. "Ez_A_12"
     * gives 12. A name with fewer than three parts gives 0, and a non-numeric third part gives 0
     * after logging an error.
     */
    public int getDeviceNumber(@NonNull String name) {
        int gateNumber = 0;
        List<String> nameParts = getNameParts(name);
        if (nameParts.size() > 2) {
            try {
                gateNumber = Integer.parseInt(nameParts.get(2));
            } catch (NumberFormatException e) {
                Log.e(TAG, "Failed to get gate number from name = " + name);
            }
        }
        return gateNumber;
    }
}
