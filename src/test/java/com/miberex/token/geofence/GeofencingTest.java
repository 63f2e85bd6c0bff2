package com.miberex.token.geofence;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.miberex.token.AppTestBase;
import com.miberex.token.bluetooth.bleService.BleService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: while Bluetooth is off, a fix within 260 m of a receiver turns it on and starts the scan; far away stops it. */
public class GeofencingTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nearReceiverStartsScanFarAwayStopsIt() {
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The system tells the app Bluetooth went off: geofencing starts.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();

        fix(29.3769, 47.9774); // about 110 m from City Mall Gate
        waitFor("Bluetooth turned on", adapter::isEnabled);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100000));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BleService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BleService.class, started).create().startCommand(0, 1);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        assertFalse(scanner.getScanCallbacks().isEmpty());

        // Before the system reports Bluetooth on, a fix 5 km away stops the scan.
        fix(29.4209, 47.9774);
        waitFor("the scan stopped", () -> scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void bluetoothOffWhileOfflineWatchesOnceTheNetworkReturns() {
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        fix(29.3769, 47.9774);
        waitFor("Bluetooth turned on", BluetoothAdapter.getDefaultAdapter()::isEnabled);
    }

    /** A GPS fix as the system hands it in, 10 s after the last (fixes come at most each 5 s). */
    private void fix(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }
}
