/*
 * Base class for BLE gate-access realizations: it screens each found gate device by signal
 * strength and by its purpose against the last gate that opened, adopts the device, then chooses
 * between automatic opening, HTTP mode or waiting. Subclasses plug in the radio work through
 * abstract hooks for searching, connecting, authenticating and disconnecting, while this class
 * runs the flow from connectAndOpenGate through authGateUser to processGateResponse. Everything is
 * reported through Listener, and onResumeConnection with a pause in milliseconds schedules the
 * next scan. GateState, the current device and the log-session timestamp are shared state that
 * these steps read and reset.
 */
package com.miberex.token.bluetooth.bleService.realization;

import android.annotation.TargetApi;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;

import com.miberex.token.R;
import com.miberex.token.bluetooth.BluetoothConstants;
import com.miberex.token.bluetooth.BluetoothManager;
import com.miberex.token.bluetooth.DeviceInfo;
import com.miberex.token.bluetooth.bleService.GateState;
import com.miberex.token.bluetooth.common.CommonBleDevice;
import com.miberex.token.bluetooth.common.Enums;
import com.miberex.token.bluetooth.common.ScanRecord;
import com.miberex.token.util.ConfigUtils;
import com.miberex.token.util.DeviceUuidStorage;
import com.miberex.token.util.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class BaseRealization<Manager, Device> {
    
    /**
     * 3,600,000 ms, the window in which doSendOpeningNotification refuses a repeat notification
     * for the same MAC.
     */
    static final int ONE_HOUR = 1000 * 60 * 60;
    
    /**
     * The four pauses are read from BleOptions once in the constructor, so later preference
     * changes do not reach an existing instance.
     */
    protected final long PAUSE_DEFAULT;
    protected final long PAUSE_CONN_AUTH_ERROR;
    protected final long PAUSE_AFTER_TECHNICAL_ISSUE;
    protected final long PAUSE_AFTER_NETWORK_ISSUE;
    
    /**
     * Inactivity window for a server log session: onNoDeviceFoundInternal closes the session once
     * this long has passed since the last found-device event.
     */
    static final int SESSION_DURATION = 30 * 1000; // 30 seconds
    
    final Context context;
    Manager bleManager;
    protected Listener listener;
    /**
     * Set only by processFoundDevice after all filters pass, and cleared by release; deviceChosen
     * reports whether it is set.
     */
    CommonBleDevice<Device> deviceWrapper = null;
    
    protected String TAG = getClass().getSimpleName();
    boolean isInScanMode;
    /**
     * Zero means no log session is open; onDeviceFound opens one and stopScan or a timeout resets
     * it to zero.
     */
    protected long lastActiveSessionEventTime;
    GateState gateState = new GateState();
    /**
     * Both flags are cleared at the start of every searchForGate. A gate response sets
     * gateErrorCodeReceived, and only SUCCESS clears it again while setting gateWasOpened.
     */
    boolean gateWasOpened;
    boolean gateErrorCodeReceived;
    boolean isReleased;
    protected boolean hasScanningAppsInRange;
    
    protected BaseRealization(@NonNull Context c, @NonNull Listener listener) {
        context = c;
        this.listener = listener;
        Prefs.BleOptions bleOptions = Prefs.getInstance().getBleOptions();
        PAUSE_DEFAULT = bleOptions.getPauseDefault();
        PAUSE_CONN_AUTH_ERROR = bleOptions.getPauseConnAuthError();
        PAUSE_AFTER_TECHNICAL_ISSUE = bleOptions.getPauseTech();
        PAUSE_AFTER_NETWORK_ISSUE = bleOptions.getPauseNetwork();
        
        setTimeouts();
        
        listener.onLogGlobal(false, getRealizationInfo());
        
        listener.onLogGlobal(false, Prefs.getInstance().getBleOptions().printBlePrefs());
    }
    
    /**
     * Maps a gate MAC address to the time in milliseconds of its last accepted opening
     * notification.
     */
    HashMap<String, Long> openedGates = new HashMap<>();
    
    public void startNewScan() {
        // Acts only when idle, so repeated calls do not queue extra resumes; the scan is resumed
        // with no delay.
        if (!isInScanMode) {
            Log.d(TAG, "Starting new BLE scan.");
            isInScanMode = true;
            listener.onResumeConnection(0);
        }
    }
    
    public boolean hasScanningAppsInRange() {
        return hasScanningAppsInRange;
    }
    
    /**
     * Order matters: the RSSI filter runs first, then the gate-purpose filter, and only then is
     * the device adopted. A rejected device never replaces deviceWrapper.
     */
    protected void processFoundDevice(CommonBleDevice<Device> foundDevice) {
        listener.onDeviceFound(foundDevice.getName() + ", device RSSI = " + foundDevice.getRssi());
        
        // A weak signal returns before any purpose check, and no resume is scheduled from this
        // branch.
        if (foundDevice.getRssi() < Prefs.getInstance().getBleOptions().getMinRssiLevel()) {
            listener.onLowRssiLevel();
            return;
        }
        
        DeviceInfo deviceInfo = DeviceInfo.Companion.fromString(foundDevice.getName());
        DeviceInfo prevDeviceInfo = Prefs.getInstance().getDeviceInfo();
        // Consecutive gates of the same purpose are skipped. For example, if the saved gate is
        // ENTRY, another ENTRY is passed by with PAUSE_DEFAULT, while an EXIT goes on. With no
        // saved gate both proceed, and any purpose not listed here also proceeds.
        switch (deviceInfo.getPurpose()) {
            case ENTRY:
                if (prevDeviceInfo != null && prevDeviceInfo.getPurpose() == deviceInfo.getPurpose()) {
                    listener.onLogGlobal(true, "Previous gate was Entry, like this. Passing by.");
                    listener.onResumeConnection(PAUSE_DEFAULT);
                    return;
                }
            break;
            case EXIT:
                if (prevDeviceInfo != null && prevDeviceInfo.getPurpose() == deviceInfo.getPurpose()) {
                    listener.onLogGlobal(true, "Previous gate was Exit, like this. Passing by.");
                    listener.onResumeConnection(PAUSE_DEFAULT);
                    return;
                }
            break;
            case OFF:
                listener.onLogGlobal(true, "Gate is turned off. Passing by.");
                listener.onResumeConnection(PAUSE_DEFAULT);
                return;
        }
        
        listener.onGoodRssiLevel();
        
        // The listener is told to disconnect only when the new device has a different MAC; the
        // same gate found again keeps its connection.
        if (deviceWrapper != null) {
            if (!deviceWrapper.getMacAddress().equals(foundDevice.getMacAddress())) {
                listener.onDisconnectFromDevice();
            }
        }
        
        deviceWrapper = foundDevice;
        
        gateState.setInRange(true);
        
        if (ConfigUtils.isTestEnvironment()) {
            gateState.setGateName(deviceWrapper.getName() + ", device RSSI = " + foundDevice.getRssi());
        }
        listener.onSendGateStatus();
        
        listener.onLogGlobal(false, "Automatic gate opening = " + isAutomatic());
        
        listener.onDeviceIsCheckedAndOk();
        
        // Any gate mode other than these two stops here without scheduling a resume.
        switch (Prefs.getInstance().getGateMode()) {
            case Prefs.GATE_MODE_USUAL:
                // Both the preference and the listener must allow auto-opening. The notification
                // check also records the MAC's timestamp when it returns true.
                if (isAutomatic() && canOpenInAutomaticMode()) {
                    Log.d(TAG, "Automatic gate opening is enabled, connecting");
                    listener.onAutoOpenAfterChecks(doSendOpeningNotification(foundDevice.getMacAddress()));
                }
                else {
                    listener.onNoAutoOpenAfterChecks();
                    listener.onResumeConnection(PAUSE_DEFAULT);
                }
                break;
            case Prefs.GATE_MODE_HTTP:
                listener.onHttpMode(deviceWrapper.getName());
                listener.onResumeConnection(PAUSE_DEFAULT);
                break;
        }
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyAdvertising(boolean enable) {
        if (enable) {
            AdvertiseSettings settings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                    .setConnectable(false)
                    .build();
            
            ParcelUuid pUuid = new ParcelUuid(UUID.fromString(BluetoothConstants.DEVICE_ADVERTISING_UUID));
            
            AdvertiseData data = new AdvertiseData.Builder()
                    .setIncludeDeviceName(false)
                    .setIncludeTxPowerLevel(true)
                    .addServiceUuid(pUuid).build();
    
            startAdvertising(settings, data);
        }
        else {
            stopAdvertising();
        }
    }
    
    private void advertiseAndSearchForNeighbors(boolean enable) {
    }
    
    /**
     * After release no device is chosen and the manager reference is dropped, so a subclass must
     * not use either afterwards.
     */
    public void release() {
        isReleased = true;
        bleManager = null;
        deviceWrapper = null;
    }
    
    public void stopScan() {
        listener.onLogGlobal(true, "Stopping scan.");
        advertiseAndSearchForNeighbors(false);
        isInScanMode = false;
        // Resetting the timestamp makes the next onDeviceFound open a fresh log session instead of
        // extending the old one.
        lastActiveSessionEventTime = 0;
        listener.onLogSessionEnded();
    }
    
    public void disconnectFromDevice() {
        // The subclass hook runs only when a device is chosen, but disconnectInternal always runs,
        // so the gate state is reset and published either way.
        if (deviceWrapper != null) {
            Log.d(TAG, "Disconnecting from current device.");
            if (onDisconnectFromDevice()) {
                listener.onLogGlobal(true, "Disconnecting.");
            }
        }
        disconnectInternal();
    }
    
    final void onDeviceFound(String message) {
        // The first found event after a reset opens a server log session and logs the realization
        // info; later events only refresh the timestamp.
        if (lastActiveSessionEventTime == 0) {
            Log.d(TAG, "Server log session started.");
            lastActiveSessionEventTime = System.currentTimeMillis();
            listener.onCreateNewLogSession(message);
            listener.onLogSessionOnly(false, getRealizationInfo());
        }
        else {
            lastActiveSessionEventTime = System.currentTimeMillis();
        }
    }
    
    final void onNoDeviceFoundInternal() {
        listener.onNoDeviceFound();
        // Example: a last event at 10,000 ms and now at 40,001 ms gives 40,000 < 40,001, so the
        // session ends. At exactly 40,000 ms it stays open.
        if (lastActiveSessionEventTime > 0 && lastActiveSessionEventTime + SESSION_DURATION < System.currentTimeMillis()) {
            Log.d(TAG, "Server log session ended.");
            lastActiveSessionEventTime = 0;
            listener.onLogSessionEnded();
        }
    }
    
    protected void disconnectInternal() {
        gateState.disconnect();
        listener.onSendGateStatus();
    }
    
    public GateState getGateState() {
        return gateState;
    }
    
    public boolean isInScanMode() {
        return isInScanMode;
    }
    
    public boolean deviceChosen() {
        return deviceWrapper != null;
    }
    
    public void searchForGate() {
        // No new search starts while an opening is in progress, so a pending connect is not
        // disturbed.
        if (!isInScanMode || gateState.isOpeningInProcess()) {
            return;
        }
    
        // With Bluetooth off the whole scan is stopped rather than retried.
        if (BluetoothManager.getInstance().isBluetoothEnabled()) {
    
            advertiseAndSearchForNeighbors(Prefs.getInstance().isAutoOpeningOn());
            gateWasOpened = false;
            gateErrorCodeReceived = false;
    
            Log.d(TAG, "Connection runner in process.");
            listener.onLogGlobal(true, "Searching for gates.");
    
            onSearchForGate(listener);
            
        }
        else {
            stopScan();
        }
    }
    
    protected abstract void onSearchForGate(@NonNull Listener listener);
    
    private void setTimeouts() {
    }
    
    /**
     * Estimates distance as 10^((txPower - kCoefficient - rssi) / 20). For example, tx -20, k 40
     * and rssi -80 give (-20 - 40 + 80) / 20 = 1, so 10. A null or unparsable scan record gives 0.
     */
    protected float getDistance(int rssi, @Nullable byte[] scanRecordBytes) {
        ScanRecord scanRecord = ScanRecord.parseFromBytes(scanRecordBytes);
        if (scanRecord == null) {
            return 0.f;
        }
    
        Prefs.BleOptions options = Prefs.getInstance().getBleOptions();
    
        int txPowerLevel = scanRecord.getTxPowerLevel();
        // The Integer.MIN_VALUE sentinel for a missing TX power is replaced by -20 so the formula
        // gets a finite input.
        if (txPowerLevel == Integer.MIN_VALUE) {
            txPowerLevel = -20;
        }
    
        double power = (txPowerLevel - options.getkCoefficient() - rssi) / 20.0;
        double distance = Math.pow(10, power);
    
        if (distance < 0) {
            distance = 1;
        }
    
        return (float) distance;
    }
    
    public boolean canConnectAndOpen() {
        return gateState.isInRange() && !gateState.isOpeningInProcess();
    }
    
    public void connectAndOpenGate() {
        // Requires the gate to be in range and no opening already running.
        if (!canConnectAndOpen()) {
            return;
        }
        // The flag is set before the subclass hook runs; while it is set, searchForGate and
        // further calls here return early.
        gateState.setOpeningInProcess(true);
        listener.onSendMessage(R.string.gate_msg_connecting);
        listener.onLogGlobal(true, "Connecting to the gate.");
        
        onConnectAndOpenGate();
    }
    
    protected abstract void onConnectAndOpenGate();
    
    protected abstract boolean onDisconnectFromDevice();
    
    protected abstract void startAdvertising(@NonNull AdvertiseSettings settings, @NonNull AdvertiseData data);
    
    protected abstract void stopAdvertising();
    
    protected abstract void stopNearbyUsersScan();
    
    protected abstract void startNearbyUsersScan();
    
    protected abstract String getRealizationInfo();
    
    /**
     * Reads the preference on every call, so a change takes effect on the next found device.
     */
    boolean isAutomatic() {
        return Prefs.getInstance().isAutoOpeningOn();
    }
    
    boolean canOpenInAutomaticMode() {
        return listener.canOpenInAutomaticMode();
    }
    
    void authGateUser() {
        String userId = Prefs.getInstance().getUserId();
        String deviceUuidByAccount = DeviceUuidStorage.getDeviceUuidByAccount(userId);
        // Any missing device, user id or stored device UUID for the account reports an auth error,
        // disconnects and resumes after PAUSE_CONN_AUTH_ERROR instead of authenticating.
        if (deviceWrapper == null || deviceWrapper.getDevice() == null || userId == null || deviceUuidByAccount == null) {
            Log.e(TAG, "Something is wrong: trying to authenticate with null userId or deviceUuid. Does sign in passed?");
            listener.onSendError(R.string.bluetooth_auth_error);
            listener.onDisconnectFromDevice();
            listener.onResumeConnection(PAUSE_CONN_AUTH_ERROR);
        }
        else {
            listener.onSendMessage(R.string.gate_msg_authenticating);
            listener.onLogGlobal(true, "Authenticating.");
            // The user id must be a decimal integer and the stored value a valid UUID string,
            // otherwise parseInt or UUID.fromString throws here.
            onAuthProceed(Integer.parseInt(userId), UUID.fromString(deviceUuidByAccount));
        }
    }
    
    protected abstract void onAuthProceed(int userId, UUID uuid);
    
    void processGateResponse(Enums.GateStatus gateStatus) {
        listener.onLogGlobal(true, "Response received: " + gateStatus.name());
        // Set before the switch so every status except SUCCESS, which clears it, is recorded as an
        // error response.
        gateErrorCodeReceived = true;
        long pause = 0;
        switch (gateStatus) {
            case SUCCESS:
                // Needs deviceWrapper to be set. The saved DeviceInfo is what processFoundDevice
                // later compares against to skip a same-purpose gate.
                DeviceInfo deviceInfo = DeviceInfo.Companion.fromString(deviceWrapper.getName());
                Prefs.getInstance().setDeviceInfo(deviceInfo);
                gateWasOpened = true;
                gateErrorCodeReceived = false;
                gateState.setOpened(true);
                listener.onGateOpened();
                listener.onSendMessage(R.string.gate_msg_opened);
                pause = PAUSE_DEFAULT;
                break;
            case INSUFFICIENT_BALANCE_GATE_IS_OPEN:
                listener.onSendError(R.string.gate_msg_insufficient_opened);
                pause = PAUSE_AFTER_NETWORK_ISSUE;
                break;
            case INSUFFICIENT_BALANCE_GATE_IS_CLOSED:
                listener.onSendError(R.string.gate_title_insufficient_closed, R.string.gate_msg_insufficient_closed);
                pause = PAUSE_AFTER_NETWORK_ISSUE;
                break;
            case TECHNICAL_ISSUE:
                listener.onSendError(R.string.gate_msg_technical_issue);
                pause = PAUSE_AFTER_TECHNICAL_ISSUE;
                break;
            case BASE_IS_NOT_UPDATED:
                listener.onSendError(R.string.gate_msg_base_not_updated);
                pause = PAUSE_AFTER_NETWORK_ISSUE;
                break;
            case NO_OPEN_SESSION:
                listener.onSendError(R.string.gate_msg_no_open_session);
                pause = PAUSE_AFTER_NETWORK_ISSUE;
                break;
            case USER_NOT_FOUND:
                listener.onSendError(R.string.gate_msg_user_not_found);
                pause = PAUSE_AFTER_NETWORK_ISSUE;
                break;
            case UUID_NOT_FOUND:
                listener.onSendError(R.string.gate_msg_uuid_not_found);
                pause = PAUSE_AFTER_NETWORK_ISSUE;
                break;
            case GATE_IS_BUSY:
                listener.onSendError(R.string.gate_msg_gate_busy);
                pause = PAUSE_AFTER_TECHNICAL_ISSUE;
                break;
            case GATE_IS_DISABLED:
                listener.onSendError(R.string.gate_msg_gate_disabled);
                pause = PAUSE_AFTER_TECHNICAL_ISSUE;
                break;
            case NO_PLACES_IN_THE_PARKING:
                listener.onSendError(R.string.gate_msg_no_places);
                pause = PAUSE_AFTER_NETWORK_ISSUE;
                break;
            case SESSION_IS_ALREADY_OPEN:
                listener.onSendError(R.string.gate_msg_session_is_already_open);
                pause = PAUSE_AFTER_NETWORK_ISSUE;
                break;
            // NONE leaves pause at 0, so the scan resumes at once after the disconnect.
            case NONE:
                listener.onSendError(R.string.gate_msg_no_response);
        }
        // Every status ends the same way: disconnect, which also resets and publishes the gate
        // state, then resume after the chosen pause.
        disconnectFromDevice();
        listener.onResumeConnection(pause);
    }
    
    void processGateResponse(Enums.GateStatus gateStatus, Integer unitId, Integer unitTime) {
        // The basic handling, including the disconnect and resume scheduling, runs before the
        // extended unit data is delivered.
        processGateResponse(gateStatus);
        listener.onGateExtendedResponse(unitId, unitTime);
    }
    
    // Returns false if this gate was already notified within the last hour; stale entries are purged then.
    boolean doSendOpeningNotification(@NonNull String mac) {
        long timeMillis = System.currentTimeMillis();
        // Example: a MAC accepted at time t returns false at t plus 30 minutes and keeps its old
        // timestamp. At t plus 61 minutes it is accepted and its timestamp is overwritten.
        if (openedGates.containsKey(mac)) {
            long openedTime = openedGates.get(mac);
            if (timeMillis - openedTime < ONE_HOUR) {
                // The purge is collected first and applied afterwards, because removing entries
                // while iterating the entry set would throw ConcurrentModificationException.
                List<String> toDelete = new ArrayList<>();
                for (Map.Entry<String, Long> e : openedGates.entrySet()) {
                    if (timeMillis - e.getValue() >= ONE_HOUR) {
                        toDelete.add(e.getKey());
                    }
                }
                for (String s : toDelete) {
                    openedGates.remove(s);
                }
                return false;
            }
        }
        openedGates.put(mac, timeMillis);
        return true;
    }

    /**
     * Host callbacks through which the realization reports progress and errors and schedules its
     * next cycle. canOpenInAutomaticMode is the only one that returns a value, and it gates
     * automatic opening.
     */
    public interface Listener {
        void onUnitTooFar(float distance);
        
        void onDeviceFound(@NonNull String message);
        
        void onNoDeviceFound();
        
        void onLowRssiLevel();
        
        void onGoodRssiLevel();
        
        void onAnotherScanningAppDiscovered(float distance, boolean thereIsNoAccess);
        
        void onCreateNewLogSession(String message);
        
        void onLogSessionOnly(boolean isImportant, String message);
        
        void onLogGlobal(boolean isImportant, String message);
        
        void onLogSessionEnded();
        
        void onNoScanningAppsInRange();
        
        /**
         * Delay in milliseconds before the next scan cycle; 0 means resume immediately.
         */
        void onResumeConnection(long milliseconds);
        
        void onDisconnectFromDevice();
        
        void onSendMessage(@NonNull String message);
        
        void onSendMessage(@StringRes int message);
        
        void onSendError(@StringRes int message);
        
        void onSendError(@StringRes int title, @StringRes int message);
        
        void onSendGateStatus();
        
        void onGateOpened();
        
        void onScanError(@NonNull String message);
        
        void onNoAutoOpenAfterChecks();
        
        void onFailedConnectAndOpen(@NonNull String message);
        
        void onHttpMode(@NonNull String name);
        
        void onDeviceIsCheckedAndOk();
        
        void onNotificationTimeout(@NonNull String message);
        
        void onUnitDistanceOk(float distance);
        
        void onStopConnection();
        
        boolean canOpenInAutomaticMode();
        
        void onSearchCompleted();
    
        void onGateExtendedResponse(Integer unitId, Integer unitTime);
    
        void onAutoOpenAfterChecks(boolean doSendOpeningNotification);
    
        /**
         * The annotation restricts connectionPriority to the values 0 through 2.
         */
        void onConnectionIntervalChanged(@IntRange(from = 0, to = 2) int connectionPriority);
    }
}
