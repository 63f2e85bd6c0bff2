/*
 * onCreate sets up the log file, the session and event queues, the foreground notification and the
 * realization, and subscribes to Bluetooth state changes. onStartCommand may rebuild the
 * realization and starts a scan when Bluetooth is on. onDestroy undoes this setup and clears
 * instance near the end. Everything else is driven by the realization through the Listener
 * callbacks, which turn its events into GateState messages, log lines and delayed re-searches on a
 * main-thread handler. searchRunnable is the single pending re-search, and each reschedule removes
 * it first, so at most one is queued.
 */
package com.miberex.token.bluetooth.bleService;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.miberex.token.R;
import com.miberex.token.activities.HomeActivity_;
import com.miberex.token.bluetooth.BluetoothManager;
import com.miberex.token.bluetooth.bleService.realization.BaseRealization;
import com.miberex.token.bluetooth.bleService.realization.BlueteethRealization;
import com.miberex.token.bluetooth.bleService.realization.NordicRealization;
import com.miberex.token.util.FileLogger;
import com.miberex.token.util.NotificationManagerHelper;
import com.miberex.token.util.Prefs;
import com.miberex.token.util.power.PowerManagerWrapper;
import com.miberex.token.util.power.PowerManagerWrapperImpl;
import com.miberex.token.volley.model.LogSession;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Foreground service that searches for gates and opens them through one realization: Nordic when
 * the BLE options say useSweetblue, Blueteeth otherwise. The gate screen follows it through
 * BleReceiver broadcasts. Log lines go to the screen, to a file that shareLogs sends, and to the
 * open log session, which LogSessionQueue uploads when the session ends. The static calls reach
 * the running instance; without one they do nothing, except start and startScan, which start it.
 */
public class BleService extends Service implements BaseRealization.Listener {

    private static final String TAG = "BleService";
    /**
     * Boolean extra read by onStartCommand; an absent extra counts as false.
     */
    private static final String EXTRA_RESTART = "restart";
    /**
     * The same id is passed to every startForeground call, so the notification is replaced in
     * place instead of stacked.
     */
    private static final int NOTIFICATION_ID = 155;
    /**
     * Kept apart from NOTIFICATION_ID so the power-save notice does not replace the foreground
     * one.
     */
    public static final int POWER_SAVE_NOTIFICATION_ID = 156;
    private static final String LOG_FILE_NAME = "ble.log";

    /**
     * Set in onCreate and cleared in onDestroy; each static method tests it for null before
     * touching the service.
     */
    private static BleService instance;

    /**
     * Main-looper handler that holds searchRunnable; onDestroy removes everything queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Per-instance format used by stamp, for example 14:05:09.031.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    /**
     * Added to BluetoothManager in onCreate and removed in onDestroy before realization is set to
     * null.
     */
    private final BluetoothStateReceiver.BluetoothStateListener bluetoothStateListener =
            new BluetoothStateReceiver.BluetoothStateListener() {
                @Override
                public void onBluetoothAvailable() {
                    realization.startNewScan();
                }

                @Override
                public void onBluetoothUnavailable() {
                    // A queued re-search is cancelled first, so it cannot start searching again
                    // while the adapter is off.
                    handler.removeCallbacks(searchRunnable);
                    realization.stopScan();
                    realization.disconnectFromDevice();
                }
            };

    /**
     * Wildcard types, because the service only calls the methods common to both backends.
     */
    private BaseRealization<?, ?> realization;
    private LogSessionQueue logSessionQueue;
    private EventsQueue eventsQueue;
    /**
     * The session being filled; it is null between onLogSessionEnded and the next
     * onCreateNewLogSession, and in that gap session-only lines are dropped.
     */
    private LogSession logSession;
    private FileLogger fileLogger;
    /**
     * Null-checked so that a run after teardown does nothing.
     */
    private final Runnable searchRunnable = () -> {
        if (realization != null) {
            realization.searchForGate();
        }
    };

    /**
     * With restart, a running service drops its realization and makes a new one, so changed BLE
     * options take effect.
     */
    public static void start(Context context, boolean restart) {
        // startForegroundService requires the service to call startForeground soon after; onCreate
        // and onStartCommand both do so through showServiceNotification.
        ContextCompat.startForegroundService(context,
                new Intent(context, BleService.class).putExtra(EXTRA_RESTART, restart));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, BleService.class));
    }

    public static void startScan(Context context) {
        if (instance != null) {
            // A running service only restarts its scan; otherwise starting it scans from
            // onStartCommand once Bluetooth is on.
            instance.realization.startNewScan();
        } else {
            start(context, false);
        }
    }

    public static void stopScan(Context context) {
        if (instance != null) {
            // The pending re-search is dropped too, or it would resume searching after the stop.
            instance.handler.removeCallbacks(instance.searchRunnable);
            instance.realization.stopScan();
        }
    }

    /**
     * The current gate state is broadcast again.
     */
    public static void checkStatus(Context context) {
        if (instance != null) {
            instance.onSendGateStatus();
        }
    }

    public static void openGate(Context context) {
        if (instance != null) {
            instance.realization.connectAndOpenGate();
        }
    }

    /**
     * Offers the log file of this service run to other apps.
     */
    public static void shareLogs(Context context) {
        if (instance != null) {
            instance.shareLogFile(context);
        }
    }

    /**
     * Shows the current balance in the service notification.
     */
    public static void updateServiceNotification(Context context) {
        if (instance != null) {
            instance.showServiceNotification();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        logSessionQueue = new LogSessionQueue(this);
        eventsQueue = new EventsQueue(this);
        fileLogger = new FileLogger(this, getFilesDir(), LOG_FILE_NAME, false);
        // Runs before the realization is built, which meets the startForeground requirement as
        // early as possible.
        showServiceNotification();
        notifyIfPowerSaving();
        // The backend is chosen from the stored BLE options once here; only a start with restart
        // replaces it.
        realization = createRealization();
        BluetoothManager.getInstance().addBluetoothStateListener(bluetoothStateListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated on every start so the balance text stays current.
        showServiceNotification();
        // A null intent means the system recreated the sticky service; the existing realization is
        // then kept.
        if (intent != null && intent.getBooleanExtra(EXTRA_RESTART, false)) {
            // The old backend is released before it is replaced, so it stops scanning and drops
            // its connection.
            releaseRealization();
            realization = createRealization();
        }
        // With Bluetooth off, scanning waits for onBluetoothAvailable.
        if (BluetoothManager.getInstance().isBluetoothEnabled()) {
            realization.startNewScan();
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first means a Bluetooth change during teardown cannot reach a released or
        // null realization.
        BluetoothManager.getInstance().removeBluetoothStateListener(bluetoothStateListener);
        releaseRealization();
        realization = null;
        // Also clears any re-search that callbacks may have posted while the realization was being
        // released.
        handler.removeCallbacksAndMessages(null);
        logSessionQueue.dispose();
        eventsQueue.dispose();
        try {
            fileLogger.close();
        } catch (IOException e) {
            Log.w(TAG, "Log file not closed: " + e);
        }
        // From here on the static calls do nothing.
        instance = null;
        // true also removes the service notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private BaseRealization<?, ?> createRealization() {
        // Both backends get this service as their context and as their listener.
        return Prefs.getInstance().getBleOptions().useSweetblue()
                ? new NordicRealization(this, this) : new BlueteethRealization(this, this);
    }

    private void releaseRealization() {
        // A pending search must not fire on the realization that is being released.
        handler.removeCallbacks(searchRunnable);
        realization.stopScan();
        realization.disconnectFromDevice();
        realization.release();
    }

    private PendingIntent homeIntent() {
        // Request code 0 with FLAG_UPDATE_CURRENT makes both notifications share one
        // PendingIntent; FLAG_IMMUTABLE stops the receiving side from altering it.
        return PendingIntent.getActivity(this, 0, HomeActivity_.intent(this).get(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void showServiceNotification() {
        // The balance is read from Prefs on each call, so calling again refreshes the text, and
        // setOnlyAlertOnce keeps these refreshes silent.
        NotificationCompat.Builder builder = NotificationManagerHelper.Companion.getInstance()
                .getBuilderWithDefaults(null, getString(R.string.ble_service_balance, Prefs.getInstance().getBalance()))
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(homeIntent());
        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * Power saving can stop the search in the background; the notification leads to the home
     * screen, which offers to exempt the app.
     */
    private void notifyIfPowerSaving() {
        // Created only for this check and disposed right after it.
        PowerManagerWrapper powerManager = new PowerManagerWrapperImpl(this);
        // Posts the notice only when power saving is on and the app is not exempt from battery
        // optimizations.
        if (powerManager.isPowerSaveMode() && !powerManager.isIgnoringBatteryOptimizations()) {
            NotificationManagerHelper helper = NotificationManagerHelper.Companion.getInstance();
            helper.notify(POWER_SAVE_NOTIFICATION_ID, helper.getBuilderWithDefaults(null,
                    getString(R.string.power_save_disable_description)).setContentIntent(homeIntent()));
        }
        powerManager.dispose();
    }

    private void shareLogFile(Context context) {
        try {
            // Flushing makes the shared file hold every line logged so far; if it fails, the
            // failure is logged and the file is shared as it stands on disk.
            fileLogger.flush();
        } catch (IOException e) {
            Log.w(TAG, "Log file not flushed: " + e);
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, fileLogger.getContentUri())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK is added because the given context may not be an activity.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private String stamp(String message) {
        // For example, "Gate opened." at 14:05:09.031 becomes "14:05:09.031 Gate opened.".
        return timeFormat.format(new Date()) + " " + message;
    }

    private void sendError(String title, String message) {
        // A null realization means the service has been destroyed, so the error is dropped.
        if (realization == null) return;
        GateState gateState = realization.getGateState();
        gateState.setError(title, message);
        // onSendGateStatus broadcasts a copy, so the reset below does not undo the error the
        // screen receives.
        onSendGateStatus();
        // Shown once as an error; later states keep it as the plain message.
        gateState.setMessage(message);
        // Errors are always logged as important.
        onLogGlobal(true, "Error: " + message);
    }

    // region BaseRealization.Listener
    // A released realization may still call back once; what reaches a destroyed service
    // (realization null) does nothing.

    @Override
    public void onLogGlobal(boolean isImportant, String message) {
        // Important lines go to logcat at INFO level, all others at DEBUG.
        Log.println(isImportant ? Log.INFO : Log.DEBUG, TAG, message);
        String line = stamp(message);
        try {
            // A failed write is logged, and the line still goes to the screen and to the session.
            fileLogger.log(line);
        } catch (IOException e) {
            Log.w(TAG, "Log file not written: " + e);
        }
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent(BleReceiver.ACTION_LOG_STATUS).setPackage(getPackageName())
                .putExtra(BleReceiver.KEY_LOG_STATUS, line));
        // The session gets its own time stamp, taken separately from the line above.
        onLogSessionOnly(isImportant, message);
    }

    @Override
    public void onLogSessionOnly(boolean isImportant, String message) {
        if (logSession != null) {
            logSession.addLogString(stamp(message));
        }
    }

    @Override
    public void onCreateNewLogSession(String message) {
        logSession = logSessionQueue.createSession();
        // Times are stored as whole Unix seconds: milliseconds divided by 1000, truncated.
        logSession.setStartedAt(System.currentTimeMillis() / 1000);
        // The message passed in is stored as the unit name.
        logSession.setUnitName(message);
    }

    @Override
    public void onLogSessionEnded() {
        if (logSession != null) {
            logSession.setEndedAt(System.currentTimeMillis() / 1000);
            // The queue takes the ended session, and clearing the field stops later lines from
            // reaching it.
            logSessionQueue.sendLogSession(logSession);
            logSession = null;
        }
    }

    @Override
    public void onSendGateStatus() {
        if (realization != null) {
            // A copy is sent, so later changes to the live state do not alter this broadcast.
            sendBroadcast(new Intent(BleReceiver.ACTION_GATE_STATUS).setPackage(getPackageName())
                    .putExtra(BleReceiver.KEY_GATE_STATUS, new GateState(realization.getGateState())));
        }
    }

    @Override
    public void onSendMessage(@NonNull String message) {
        if (realization == null) return;
        // setMessage also clears the error flag and the title, so a plain message replaces a
        // pending error.
        realization.getGateState().setMessage(message);
        onSendGateStatus();
    }

    @Override
    public void onSendMessage(@StringRes int message) {
        onSendMessage(getString(message));
    }

    @Override
    public void onSendError(@StringRes int message) {
        sendError(null, getString(message));
    }

    @Override
    public void onSendError(@StringRes int title, @StringRes int message) {
        sendError(getString(title), getString(message));
    }

    @Override
    public void onResumeConnection(long milliseconds) {
        handler.removeCallbacks(searchRunnable);
        // Removing first keeps only one re-search pending; for example, calls with 500 ms and then
        // 2000 ms leave a single search, 2000 ms after the second call.
        handler.postDelayed(searchRunnable, milliseconds);
    }

    @Override
    public void onStopConnection() {
        // Only the pending re-search is cancelled here; nothing else is stopped.
        handler.removeCallbacks(searchRunnable);
    }

    @Override
    public void onDisconnectFromDevice() {
        if (realization == null) return;
        realization.disconnectFromDevice();
    }

    /**
     * Too weak a signal means the gate is out of reach: it is dropped and searched for again.
     */
    @Override
    public void onLowRssiLevel() {
        if (realization == null) return;
        onLogGlobal(true, "Signal below " + Prefs.getInstance().getBleOptions().getMinRssiLevel() + ", passing by.");
        realization.disconnectFromDevice();
        // The search resumes after the default pause from the BLE options.
        onResumeConnection(Prefs.getInstance().getBleOptions().getPauseDefault());
    }

    @Override
    public boolean canOpenInAutomaticMode() {
        // Automatic opening is refused while another scanning app is in range, or when there is no
        // realization.
        return realization != null && !realization.hasScanningAppsInRange();
    }

    @Override
    public void onAutoOpenAfterChecks(boolean doSendOpeningNotification) {
        if (realization == null) return;
        onLogGlobal(true, "Opening automatically.");
        realization.connectAndOpenGate();
    }

    @Override
    public void onGateExtendedResponse(Integer unitId, Integer unitTime) {
        onLogGlobal(true, "Gate event: " + unitId + ", " + unitTime);
        // Each extended gate reply becomes one request handed to the events queue.
        eventsQueue.sendEvent(eventsQueue.createRequest(unitId, unitTime));
    }

    @Override
    public void onGateOpened() {
        onLogGlobal(true, "Gate opened.");
    }

    @Override
    public void onDeviceFound(@NonNull String message) {
        onLogGlobal(false, "Found: " + message);
    }

    @Override
    public void onNoDeviceFound() {
        onLogGlobal(false, "No gate found.");
    }

    @Override
    public void onGoodRssiLevel() {
        onLogGlobal(false, "Signal is good.");
    }

    @Override
    public void onUnitTooFar(float distance) {
        onLogGlobal(false, "Unit too far: " + distance);
    }

    @Override
    public void onUnitDistanceOk(float distance) {
        onLogGlobal(false, "Unit distance OK: " + distance);
    }

    @Override
    public void onAnotherScanningAppDiscovered(float distance, boolean thereIsNoAccess) {
        onLogGlobal(false, "Another scanning app at " + distance + (thereIsNoAccess ? ", no access." : "."));
    }

    @Override
    public void onNoScanningAppsInRange() {
        onLogGlobal(false, "No other scanning apps in range.");
    }

    @Override
    public void onScanError(@NonNull String message) {
        onLogGlobal(true, "Scan error: " + message);
    }

    @Override
    public void onNoAutoOpenAfterChecks() {
        onLogGlobal(false, "Waiting for the open button.");
    }

    @Override
    public void onFailedConnectAndOpen(@NonNull String message) {
        onLogGlobal(true, "Opening failed: " + message);
    }

    @Override
    public void onHttpMode(@NonNull String name) {
        onLogGlobal(true, "HTTP mode for " + name + ".");
    }

    @Override
    public void onDeviceIsCheckedAndOk() {
        onLogGlobal(false, "Gate is ready to open.");
    }

    @Override
    public void onNotificationTimeout(@NonNull String message) {
        onLogGlobal(true, "No gate response: " + message);
    }

    @Override
    public void onSearchCompleted() {
        onLogGlobal(false, "Search completed.");
    }

    @Override
    public void onConnectionIntervalChanged(@IntRange(from = 0, to = 2) int connectionPriority) {
        // The value is logged as given, in the 0 to 2 range the annotation declares.
        onLogGlobal(true, "Connection priority changed to " + connectionPriority + ".");
    }

    // endregion
}
