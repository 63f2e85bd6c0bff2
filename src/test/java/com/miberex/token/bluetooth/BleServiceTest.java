/*
 * Runs BleService signed in, with Bluetooth on, power-save mode on and an advertising gate, and
 * follows one gate session from start to end. It checks that the foreground notification shows the
 * stored balance and follows a balance change. It opens the gate and checks that controller events
 * reach the server once per call. It lets the session end and checks that its log was uploaded,
 * and last shares the logs through a chooser.
 */
package com.miberex.token.bluetooth;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.google.gson.JsonObject;
import com.miberex.token.App;
import com.miberex.token.AppTestBase;
import com.miberex.token.bluetooth.bleService.BleService;
import com.miberex.token.stubs.gate.GateStandIn;
import com.miberex.token.util.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.miberex.token.bluetooth.OpenGateTest.lastGateState;
import static com.miberex.token.bluetooth.OpenGateTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BleService in the background: its notifications, and what it reports to the API stand-in.
 */
@Config(instrumentedPackages = "com.miberex.token.bluetooth")
public class BleServiceTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notifiesAndReportsGateSessions() throws InterruptedException {
        signIn();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        GateStandIn gate = new GateStandIn("Ez12N", "AA:BB:CC:DD:EE:01", -60, OpenGateTest::balance);
        // Unit id 7 is the controllerId that the first event on the server must carry.
        gate.setUnitId(7);
        gate.startAdvertising();
        App.runServices();
        BleService service = OpenGateTest.startedService();

        // 12.500 is the balance that signIn stored.
        assertEquals("Balance: 12.500", text(shadowOf(service).getLastForegroundNotification()));
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(156));
        Prefs.getInstance().setBalance("3.000");
        // After the balance changes, updateServiceNotification rebuilds the foreground
        // notification with the new value.
        BleService.updateServiceNotification(app);
        assertEquals("Balance: 3.000", text(shadowOf(service).getLastForegroundNotification()));

        // Waits until the scanned gate reports in range before asking the service to open it.
        runUntil("the gate in range", () -> lastGateState() != null && lastGateState().isInRange());
        BleService.openGate(app);
        runUntil("the gate opened", () -> OpenGateTest.logged("Gate opened."));
        // The event reaches the test server over the network, so waitFor runs the looper until it
        // arrives.
        waitFor("the controller event", () -> !server.events().isEmpty());
        assertEquals(7, server.events().get(0).get("controllerId").getAsInt());
        // A second event while one awaits its answer goes out alone, not with the first again.
        service.onGateExtendedResponse(7, 1001);
        service.onGateExtendedResponse(7, 1002);
        waitFor("two more events", () -> server.events().size() >= 3);
        // After at least three events, a 300 ms pause gives a fourth, repeated event time to
        // arrive before the exact count is checked.
        Thread.sleep(300);
        assertEquals(3, server.events().size());

        // The session ends at the first search that finds nothing 30 s after the last find.
        gate.stopAdvertising();
        // 45 s of looper time passes the 30 s limit, so a later search finds nothing and ends the
        // session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        waitFor("the log session", () -> !server.logs().isEmpty());
        // The first uploaded log holds a sessions array; its first session names the gate unit and
        // carries the log lines.
        JsonObject session = server.logs().get(0).getAsJsonArray("sessions").get(0).getAsJsonObject();
        assertEquals("Ez12N", session.get("unitName").getAsString());
        assertTrue(session.get("logStrings").toString().contains("Response received: SUCCESS"));

        BleService.shareLogs(app);
        Intent chooser = nextStarted();
        // shareLogs starts a chooser whose EXTRA_INTENT is the SEND intent carrying the logs as a
        // stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The notification's body text, or "null" when it has none, since String.valueOf turns a null
     * into that word.
     */
    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
