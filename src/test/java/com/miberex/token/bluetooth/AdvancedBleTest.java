/*
 * Drives the BLE tuning screen with the Bluetooth adapter switched on. The first test starts the
 * service, opens the screen, checks that the service was stopped, edits a field, then resets
 * through the toolbar's defaults item and its confirm dialog. It edits again and presses Back,
 * then checks the saved values and that the service restarts with the Vanilla method. The second
 * test runs once with each BLE method, ends a search while the screen is open and checks that Back
 * starts a new one. Both use OpenGateTest's helpers for the started service and its log.
 */
package com.miberex.token.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.miberex.token.App;
import com.miberex.token.AppTestBase;
import com.miberex.token.R;
import com.miberex.token.activities.AdvancedBleActivity;
import com.miberex.token.activities.AdvancedBleActivity_;
import com.miberex.token.bluetooth.bleService.BleService;
import com.miberex.token.util.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BLE tuning screen: it stops the services, edits the options, resets them, and restarts the
 * service with what it saved.
 */
@Config(instrumentedPackages = "com.miberex.token.bluetooth")
public class AdvancedBleTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The options live on in BluetoothConstants' statics; the next test starts from the defaults. */
    @Test
    public void editsResetsAndRestartsTheService() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        App.runServices();
        OpenGateTest.startedService();
        AdvancedBleActivity activity = launch(AdvancedBleActivity_.intent(app).get());
        // Opening the screen stops BleService, which the application's stopped-service record
        // shows.
        assertEquals(BleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        EditText pause = activity.findViewById(R.id.edit_pause_default);
        // 5000 is the default pause, since dropSingletons restored the options after the test
        // before.
        assertEquals("5000", pause.getText().toString());
        pause.setText("9000");
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_defaults, 0);
        // The defaults item opens a confirm dialog; idling lets it show before its positive button
        // is clicked.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the reset replaces the unsaved 9000 with the default 5000.
        assertEquals("5000", pause.getText().toString());

        pause.setText("7000");
        ((EditText) activity.findViewById(R.id.edit_discovering_timeout)).setText("8000");
        ((EditText) activity.findViewById(R.id.edit_scan_duration)).setText("");
        ((SwitchCompat) activity.findViewById(R.id.toggle_ble_method)).setChecked(false);
        // Read before Back, so the check below can compare against the value stored before the
        // field was emptied.
        int scanTimeout = Prefs.getInstance().getBleOptions().getScanTimeout();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(7000, Prefs.getInstance().getBleOptions().getPauseDefault());
        assertEquals(8000, Prefs.getInstance().getBleOptions().getDiscoveringTimeout());
        // A field left empty keeps its stored value.
        assertEquals(scanTimeout, Prefs.getInstance().getBleOptions().getScanTimeout());
        // Unchecking the method switch turns the Sweetblue option off, and the restarted service
        // logs that it uses Vanilla.
        assertFalse(Prefs.getInstance().getBleOptions().useSweetblue());
        OpenGateTest.startedService();
        assertTrue(OpenGateTest.logged("BLE works through Vanilla."));
    }

    /** On both realizations, a search stopped by the tuning screen calls back late; Back searches again. */
    @Test
    public void stopsTheServiceWhileItSearchesAndBackSearchesAgain() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Each pass sets setUseSweetblue to nordic, true and then false, so both BLE methods are
        // covered.
        for (boolean nordic : new boolean[]{true, false}) {
            Prefs.getInstance().getBleOptions().setUseSweetblue(nordic);
            App.runServices();
            BleService searching = OpenGateTest.startedService();
            idle();
            AdvancedBleActivity activity = launch(AdvancedBleActivity_.intent(app).get());
            assertEquals(BleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            // Destroying the service that was searching and then running a minute of the main
            // looper lets its late callbacks arrive while the screen is open.
            searching.onDestroy();
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);

            shadowOf(app).clearBroadcastIntents();
            activity.onBackPressed();
            BleService restarted = OpenGateTest.startedService();
            idle();
            // The new service logs a search, which shows that Back restarted it after the late
            // callbacks.
            assertTrue(OpenGateTest.logged("Searching for gates."));
            // Destroyed so that the next pass starts with no service running.
            restarted.onDestroy();
        }
    }
}
