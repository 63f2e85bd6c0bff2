/*
 * Collects Bluetooth LE devices seen during a scan that pass a name test and an advertised-service
 * test, then reduces them to one pick through a subclass comparison. checkDeviceFound is called
 * for each scanned device and appends matches to a shared list. pickTheMostSuitable folds that
 * list afterwards, and release empties it for the next scan. Helper methods split a device name on
 * underscores to pull out a numeric part.
 */
package com.miberex.token.bluetooth.sweetblue.interaction.search_strategy;

import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.idevicesinc.sweetblue.BleDevice;
import com.miberex.token.bluetooth.BluetoothConstants;
import com.miberex.token.bluetooth.BluetoothUtils;
import com.miberex.token.bluetooth.common.ScanRecord;
import com.miberex.token.util.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseSearchStrategy implements SearchStrategy {

    /**
     * Uses the runtime class, so log lines carry the concrete subclass name rather than this base
     * class name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Grows with each accepted device until release clears it. There is no duplicate check, so a
     * device passed in twice takes part in the fold twice.
     */
    protected final List<BleDevice> suitableDevices = new ArrayList<>();

    protected BaseSearchStrategy() {
    }

    @Override
    public boolean checkDeviceFound(@NonNull BleDevice device) {
        String deviceName = device.getName_native();

        // The name test is a plain substring match, so any native name containing "Ez" anywhere
        // qualifies, for example "MyEzGate".
        boolean foundWithName = !BluetoothUtils.isEmptyOrNull(deviceName) && deviceName.contains("Ez");
        boolean foundWithAdvertisingMarker = false;
        boolean foundConnectable = false;
        if (foundWithName) {
            // Parsing is done only for devices that already passed the name test.
            ScanRecord record = ScanRecord.parseFromBytes(device.getScanRecord());
            if (record != null) {
                for (ParcelUuid parcelUuid : record.getServiceUuids()) {
                    // The UUID text is uppercased before the substring test against the marker,
                    // and the loop stops at the first match.
                    if (parcelUuid.toString().toUpperCase().contains(BluetoothConstants.GATE_ADVERTISING_MARKER)) {
                        foundWithAdvertisingMarker = true;
                        break;
                    }
                }
            }
            // Without a parsable scan record the name alone is enough; otherwise the marker is required.
            foundConnectable = record == null || foundWithAdvertisingMarker;
        }

        if (foundConnectable) {
            Log.d(TAG, "Found device with name = " + device.getName_debug() +
                    ", RSSI = " + device.getRssi() +
                    ", has advertising marker: " + foundWithAdvertisingMarker);
            // Only accepted devices are recorded; a rejected device leaves the list unchanged.
            suitableDevices.add(device);
            return true;
        }

        return false;
    }

    /**
     * Folds all found devices through {@link #compareWhichIsBetter(BleDevice, BleDevice)}
     * and returns the winner, or null if none were found.
     */
    @Nullable
    @Override
    public BleDevice pickTheMostSuitable() {
        Log.d(TAG, "Found devices: " + suitableDevices.size());

        synchronized (suitableDevices) {
            BleDevice bestDevice = null;
            for (BleDevice candidate : suitableDevices) {
                // The first call receives null as currentBest, so implementations must accept a
                // null current pick. With an empty list the loop never runs and null is returned.
                bestDevice = compareWhichIsBetter(bestDevice, candidate);
            }

            return bestDevice;
        }
    }

    protected abstract BleDevice compareWhichIsBetter(BleDevice currentBest, BleDevice candidate);

    @Override
    public boolean isSingleDeviceScan() {
        return false;
    }

    @Override
    public void release() {
        suitableDevices.clear();
    }

    @Override
    public int getDefaultScanTimeout() {
        // Read from preferences on every call, so a changed setting applies to the next scan
        // without building a new strategy.
        return Prefs.getInstance().getBleOptions().getScanTimeout();
    }

    List<String> getNameParts(@NonNull String deviceName) {
        // Copied into a new ArrayList because Arrays.asList returns a fixed-size list, on which
        // remove would throw.
        List<String> nameParts = new ArrayList<>(Arrays.asList(deviceName.split("_")));
        // List.remove(Object) drops only the first part equal to "Ez"; for example "Ez_A_B_7"
        // becomes [A, B, 7].
        nameParts.remove("Ez");
        return nameParts;
    }

    public int getDeviceNumber(@NonNull String deviceName) {
        List<String> nameParts = getNameParts(deviceName);
        // Integer.MAX_VALUE is the fallback when fewer than three parts remain or the third part
        // is not numeric. Trace: "Ez_A_B_7" gives [A, B, 7], and index 2 gives 7; "Ez_A" gives
        // [A], so the result is MAX_VALUE.
        int deviceNumber = Integer.MAX_VALUE;
        
        if (nameParts.size() > 2) {
            try {
                deviceNumber = Integer.parseInt(nameParts.get(2));
            } catch (NumberFormatException e) {
                // The third name part is not a decimal number.
                Log.e(TAG, "Failed to get gate number from name = " + deviceName);
            }
        }

        return deviceNumber;
    }
}
