/*
 * Launches HomeActivity against the test server that AppTestBase provides, with one scenario per
 * test. The tests cover the balance text and its colour, invite-link routing, the
 * location-permission result, and the Bluetooth block dialog. Screens that Home starts are taken
 * with nextStarted and launched by hand, because Robolectric only records them.
 */
package com.miberex.token.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.miberex.token.AppTestBase;
import com.miberex.token.R;
import com.miberex.token.activities.CorporateParkingsActivity_;
import com.miberex.token.activities.HomeActivity_;
import com.miberex.token.activities.LoginActivity_;
import com.miberex.token.bluetooth.bleService.BleService;
import com.miberex.token.util.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: the balance from GET /me, invite links, the location permission and the Bluetooth block. */
public class HomeTest extends AppTestBase {
    /**
     * The tests expect INVITE-7Q4K, the last path segment, to reach the corporate screen as the
     * invite code.
     */
    private static final Uri INVITE = Uri.parse("https://app-host.example/invite/INVITE-7Q4K");
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsBalanceFromServer() {
        signIn();
        // Seeding 0.000 makes the wait pass only once the server's 12.500 has replaced it.
        Prefs.getInstance().setBalance("0.000");
        Activity home = launch(HomeActivity_.intent(app).get());
        TextView balance = home.findViewById(R.id.text_account_balance);
        waitFor("the balance", () -> "12.500".equals(balance.getText().toString()));
        assertEquals(ContextCompat.getColor(home, R.color.colorWhite), balance.getCurrentTextColor());
        // The fetched value is also stored back in Prefs.
        assertEquals("12.500", Prefs.getInstance().getBalance());
    }

    @Test
    public void lowBalanceIsRedAndNoServerShowsNoData() {
        signIn();
        // Switches to another seeded account whose balance is 0.000, which Home shows in red.
        Prefs.getInstance().setToken("seed-token-nora");
        Activity home = launch(HomeActivity_.intent(app).get());
        TextView balance = home.findViewById(R.id.text_account_balance);
        waitFor("the balance", () -> "0.000".equals(balance.getText().toString()));
        assertEquals(ContextCompat.getColor(home, R.color.colorRedSemiTransparent), balance.getCurrentTextColor());

        server.stop();
        // With the server stopped, a minute of looper time lets Home ask again and fail; it then
        // shows no data and hides the currency.
        shadowOf(home.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
        waitFor("no data", () -> home.getString(R.string.account_no_data).equals(balance.getText().toString()));
        assertEquals(View.GONE, home.findViewById(R.id.text_account_balance_currency).getVisibility());
    }

    @Test
    public void inviteLinkOpensCorporateParkingsWithCode() {
        signIn();
        launch(HomeActivity_.intent(app).data(INVITE).get());
        // Home hands the invite on: the started intent names the corporate screen and carries the
        // code as an extra.
        Intent next = nextStarted();
        assertEquals(CorporateParkingsActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("INVITE-7Q4K", next.getStringExtra(CorporateParkingsActivity_.INVITE_CODE_EXTRA));
        Activity parkings = launch(next);
        // Launching the forwarded screen sends the code, and the granted dialog names the parking.
        waitFor("access granted", () -> parkings.getString(R.string.msg_corporate_access_granted, "Office Park B")
                .equals(dialogText()));
    }

    @Test
    public void inviteLinkWhileSignedOutGoesToLoginWithMessage() {
        // The user is not signed in here; only the tutorial is marked as seen.
        Prefs.getInstance().setTutorialShown();
        Activity home = launch(HomeActivity_.intent(app).data(INVITE).get());
        // Home finishes and passes the same invite URI on, and the next screen says the invite
        // will be processed.
        assertTrue(home.isFinishing());
        Intent next = nextStarted();
        assertEquals(INVITE, next.getData());
        launch(next);
        assertEquals(app.getString(R.string.message_invite_will_be_processed), dialogText());
    }

    @Test
    public void grantedLocationStartsServicesOnce() {
        signIn();
        Activity home = launch(HomeActivity_.intent(app).get());
        // No service starts before the permission is granted.
        assertNull(shadowOf(app).getNextStartedService());
        // Reusing Home's own request code makes the result match its pending request.
        int request = shadowOf(home).getLastRequestedPermission().requestCode;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(request, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(BleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A second call returning null shows that BleService was started exactly once.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bluetoothOffBlocksHomeUntilOn() {
        signIn();
        launch(HomeActivity_.intent(app).get());
        // Bluetooth is off at launch, so Home shows the block dialog.
        Dialog block = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.bluetooth_required_hint), dialogText());

        // Sets both the adapter state and the state-change broadcast, so Home sees Bluetooth on
        // whichever of the two it reads.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertFalse(block.isShowing());
    }
}
