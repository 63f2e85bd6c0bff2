package com.miberex.token;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.miberex.token.stubs.server.ApiServer;
import com.miberex.token.util.DeviceUuidStorage;
import com.miberex.token.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API server stand-in. The app reads the server's URL
 * once (BuildData), so each sandbox keeps one port; every test gets a fresh server from the seed
 * on it. The app's singletons outlive a test in the JVM, so they are dropped after each one and
 * App.onCreate makes them anew for the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Seed user 1 (see stubs/.../seed.json). */
    protected static final String EMAIL = "driver@example.com";
    protected static final String PASSWORD = "Secret123";
    protected static final String DEVICE_UUID = "6f2a1c3e-8b4d-4e5f-9a60-7b8c9d0e1f21";

    private static int port;
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = ApiServer.start(0);
            port = URI.create(server.getUrl()).getPort();
            System.setProperty("miberex.baseUrl", server.getUrl());
        }
    }

    @Before
    public void freshServer() throws Exception {
        server.stop();
        server = ApiServer.start(port);
        setStatic(DeviceUuidStorage.class, "prefs", Prefs.getInstance().getPreferencesRaw());
    }

    @After
    public void dropSingletons() throws Exception {
        // The BLE options live in BluetoothConstants' static fields.
        Prefs.getInstance().getBleOptions().resetToDefaults();
        setStatic(Prefs.class, "staticInstance", null);
        setStatic(com.miberex.token.bluetooth.BluetoothManager.class, "instance", null);
        setStatic(com.miberex.token.bluetooth.bleService.BleService.class, "instance", null);
        setStatic(com.miberex.token.pushes.TokenManager.class, "instance", null);
        setStatic(com.miberex.token.util.connectivity.NetworkChangesAggregatorImpl.class, "instance", null);
        setStatic(com.miberex.token.util.NotificationManagerHelper.class, "instance", null);
        setStatic(com.miberex.token.geofence.GeofenceLocationManager.class, "instance", null);
        setStatic(DeviceUuidStorage.class, "fileData", null);
    }

    /** Signs seed user 1 in as a finished login leaves the app (LoginActivity.performAppLogin). */
    protected static void signIn() {
        Prefs prefs = Prefs.getInstance();
        prefs.setTutorialShown();
        prefs.setToken("seed-token-sam");
        prefs.setUserId("1");
        prefs.setEmail(EMAIL);
        prefs.setFirstName("Sam");
        prefs.setLastName("Driver");
        prefs.setBalance("12.500");
        prefs.setLogged(true);
        DeviceUuidStorage.setDeviceUuidForAccount("1", DEVICE_UUID);
    }

    /** Runs the main looper until the condition holds; network answers arrive on it (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The message of the dialog on screen, or null when none shows one. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Starts the activity that an intent names, as the system would, up to resumed; one that
     * finishes in onCreate is destroyed at once, as on a device.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
            return controller.get().isFinishing() ? controller.destroy().get()
                    : controller.start().postCreate(null).resume().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
