/*
 * Drives the gate screen end to end under Robolectric, once for each BLE realization. Each test
 * starts GateStandIn or raw advertisements, launches OpenGateActivity, runs the BleService the
 * screen asked for, then steps the main looper with runUntil until the UI reaches the awaited
 * state. Advertisements go by hand to every scan callback the shadow scanner holds and repeat on
 * the main looper, so they also reach scans started later. Results are read back from the view
 * tree, the latest dialog, and the broadcasts BleService sent, which logged, openedState and
 * lastGateState search in send order.
 */
package com.miberex.token.bluetooth;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miberex.token.AppTestBase;
import com.miberex.token.R;
import com.miberex.token.activities.OpenGateActivity;
import com.miberex.token.activities.OpenGateActivity_;
import com.miberex.token.bluetooth.bleService.BleReceiver;
import com.miberex.token.bluetooth.bleService.BleService;
import com.miberex.token.bluetooth.bleService.GateState;
import com.miberex.token.stubs.gate.GateStandIn;
import com.miberex.token.util.DeviceUuidStorage;
import com.miberex.token.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gate screen as Home opens it, with BleService running the realization the BLE options name
 * (Nordic or Blueteeth) against the gate stand-in, whose users are the API stand-in's.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(instrumentedPackages = "com.miberex.token.bluetooth")
public class OpenGateTest extends AppTestBase {

    /**
     * The runner builds one test instance per array, passing true and then false to the
     * constructor, so every test runs once with each realization.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "nordic={0}")
    public static List<Object[]> realizations() {
        return Arrays.asList(new Object[]{true}, new Object[]{false});
    }

    private final boolean nordic;
    private final Application app = RuntimeEnvironment.getApplication();

    public OpenGateTest(boolean nordic) {
        this.nordic = nordic;
    }

    @Before
    public void setUp() {
        signIn();
        // The realization must be chosen before any screen starts BleService;
        // opensForKnownDeviceOnly checks that nordic true logs the Nordic SDK line and false logs
        // the Vanilla one.
        Prefs.getInstance().getBleOptions().setUseSweetblue(nordic);
        // Sets the permission and adapter state the scan depends on before any screen or service
        // reads them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void opensForKnownDeviceOnly() {
        // The gate advertises from AA:BB:CC:DD:EE:01 at -60 dBm and looks its users up through
        // balance, so whether it opens depends on the UUID this account sends.
        new GateStandIn("Ez12N", "AA:BB:CC:DD:EE:01", -60, OpenGateTest::balance).startAdvertising();
        OpenGateActivity activity = startScreen();
        TextView status = activity.findViewById(R.id.status);
        // An enabled open button is the sign that the gate was found in range; runUntil allows up
        // to 60 s of looper time for it.
        runUntil("the gate in range", () -> activity.findViewById(R.id.open_gate).isEnabled());
        assertEquals(app.getString(R.string.gate_detected), status.getText().toString());
        assertTrue(logged(nordic ? "BLE works through Nordic SDK." : "BLE works through Vanilla."));

        // Stores a fresh random UUID for account 1, which the server holds no device for, so the
        // click must end in the UUID-not-found dialog while the screen stays open.
        DeviceUuidStorage.setDeviceUuidForAccount("1", UUID.randomUUID().toString());
        activity.findViewById(R.id.open_gate).performClick();
        runUntil("an error", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.gate_msg_uuid_not_found),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        dialog.dismiss();

        // Restores the UUID the server knows for this account, then waits for the button again so
        // the second click lands on an enabled button.
        DeviceUuidStorage.setDeviceUuidForAccount("1", DEVICE_UUID);
        runUntil("the gate in range again", () -> activity.findViewById(R.id.open_gate).isEnabled());
        activity.findViewById(R.id.open_gate).performClick();
        // A successful opening closes the screen, and the opened GateState carries the opened
        // message.
        runUntil("the screen closed", activity::isFinishing);
        assertEquals(app.getString(R.string.gate_msg_opened), openedState().getMessage());
    }

    @Test
    public void beaconInRangeBlocksThePick() {
        new GateStandIn("Ez12N", "AA:BB:CC:DD:EE:01", -60, OpenGateTest::balance).startAdvertising();
        // A beacon at -90 is advertised before the screen starts and must not keep the gate from
        // being picked.
        advertiseBeacon("AA:BB:CC:DD:EE:0A", -90);
        OpenGateActivity activity = startScreen();
        runUntil("the gate in range past a far beacon", () -> activity.findViewById(R.id.open_gate).isEnabled());

        // A second beacon at -70 makes the gate drop from the pick, which disables the button, and
        // BleService logs that beacon's RSSI.
        advertiseBeacon("AA:BB:CC:DD:EE:0B", -70);
        runUntil("the gate dropped for a near beacon", () -> !activity.findViewById(R.id.open_gate).isEnabled());
        assertTrue(logged("Beacon with RSSI = -70 is in range"));
    }

    @Test
    public void unnamedDeviceWithAnUnreadableRecordIsPassedBy() {
        new GateStandIn("Ez12N", "AA:BB:CC:DD:EE:01", -60, OpenGateTest::balance).startAdvertising();
        // A nameless device at -50, nearer than the gate, with a record the test name calls
        // unreadable; the scan must pass it by and still find the gate.
        advertise("AA:BB:CC:DD:EE:0C", -50, new byte[]{9, 0x09, 'x'});
        OpenGateActivity activity = startScreen();
        runUntil("the gate in range", () -> activity.findViewById(R.id.open_gate).isEnabled());
    }

    /** An iBeacon with the gates' UUID. */
    private static void advertiseBeacon(String address, int rssi) {
        UUID uuid = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");
        // The bytes put here add up to 9 + 16 + 4 + 1 = 30, exactly the allocated size, so array()
        // returns the whole buffer with no unused tail.
        advertise(address, rssi, ByteBuffer.allocate(30).put(new byte[]{2, 0x01, 0x06, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putInt(0x00010002).put((byte) -59).array());
    }

    /** A device handing every running scan this advertisement each 200 ms. */
    private static void advertise(String address, int rssi, byte[] bytes) {
        // The Runnable reposts itself every 200 ms of main-looper time and never stops, so the
        // device advertises for the rest of the test; the first run happens at once and reaches
        // scans that are already running.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        Handler handler = new Handler(Looper.getMainLooper());
        new Runnable() {
            @Override
            public void run() {
                // A new ScanResult each round carries the current elapsed-realtime timestamp, so
                // every delivery looks fresh.
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(bytes), rssi,
                        SystemClock.elapsedRealtimeNanos());
                BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                // Iterates over a copy because a callback may start or stop scans, which would
                // change the shadow's list during the loop.
                for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                handler.postDelayed(this, 200);
            }
        }.run();
    }

    private GateState openedState() {
        // Looks at broadcasts of any action in send order; intents without a GateState extra map
        // to null and are filtered out, so the first opened state wins, and the result is null if
        // none was sent.
        return shadowOf(app).getBroadcastIntents().stream()
                .map(intent -> (GateState) intent.getSerializableExtra(BleReceiver.KEY_GATE_STATUS))
                .filter(state -> state != null && state.isOpened()).findFirst().orElse(null);
    }

    /** Whether BleService logged this line. */
    static boolean logged(String line) {
        // Matches only the end of the logged text, so a prefix added in front of the line does not
        // matter.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> BleReceiver.ACTION_LOG_STATUS.equals(intent.getAction())
                        && intent.getStringExtra(BleReceiver.KEY_LOG_STATUS).endsWith(line));
    }

    private OpenGateActivity startScreen() {
        // Robolectric records the service start request but does not run the service, so
        // startedService runs it right after the launch.
        OpenGateActivity activity = launch(OpenGateActivity_.intent(app).get());
        startedService();
        return activity;
    }

    /** Runs the BleService the app asked to start, as the system would. */
    static BleService startedService() {
        // getNextStartedService removes the request it returns, so a later call sees the next
        // request or null.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BleService.class.getName(), service.getComponent().getClassName());
        // Creates the service and delivers one start command with flags 0 and start id 1.
        return Robolectric.buildService(BleService.class, service).create().startCommand(0, 1).get();
    }

    /** The gate state BleService broadcast last. */
    static GateState lastGateState() {
        // Each gate-status broadcast overwrites the value, so the last one sent is kept; the
        // result is null if none was sent.
        GateState state = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BleReceiver.ACTION_GATE_STATUS.equals(intent.getAction())) {
                state = (GateState) intent.getSerializableExtra(BleReceiver.KEY_GATE_STATUS);
            }
        }
        return state;
    }

    /** The gate's user lookup: the API stand-in's device and its owner's balance. */
    static Double balance(UUID deviceUuid, int userId) {
        JsonObject device = server.deviceByUuid(deviceUuid.toString());
        // Answers null for an unknown device, or for a device owned by someone else: a device with
        // userId "2" looked up for user 1 gives null.
        if (device == null || !device.get("userId").getAsString().equals(String.valueOf(userId))) {
            return null;
        }
        return server.user(String.valueOf(userId)).get("balance").getAsDouble();
    }

    /** Runs the main looper 100 ms of its time a step (1 min at most) until the condition holds. */
    static void runUntil(String what, BooleanSupplier condition) {
        // The condition is checked before each step, so one that already holds costs no looper
        // time; 600 steps of 100 ms give the 1 min limit.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks again after the loop, so a condition met on the final step still passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
