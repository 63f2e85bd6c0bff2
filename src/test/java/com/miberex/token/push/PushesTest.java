/*
 * Tests push handling for a signed-in user. A refreshed messaging token must reach the server, and
 * each payload type handed to the app's messaging service must have its own effect: a notification
 * with its own id and target screen, an update to Prefs, or a new foreground notification from the
 * Bluetooth service. The push helper wraps a JSON payload with a fixed title and body into a
 * RemoteMessage and idles the looper so that posted work runs before the asserts. Notifications
 * are looked up by id in the shadow NotificationManager.
 */
package com.miberex.token.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.miberex.token.App;
import com.miberex.token.AppTestBase;
import com.miberex.token.activities.HomeActivity_;
import com.miberex.token.activities.PurchaseActivity_;
import com.miberex.token.bluetooth.bleService.BleService;
import com.miberex.token.pushes.fcm.AppFcmService;
import com.miberex.token.pushes.fcm.AppInstanceIdListenerService;
import com.miberex.token.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the push token reaches POST /me/push-token; each push type reaches its result (AppFcmService). */
public class PushesTest extends AppTestBase {

    /**
     * The application whose NotificationManager and started services the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        signIn();
    }

    @Test
    public void refreshedTokenIsSent() {
        // The refresh callback is called directly; the token read afterwards is the one the server
        // must hold.
        Robolectric.setupService(AppInstanceIdListenerService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor("the token on the server", () -> server.user("1").has("pushToken"));
        assertEquals(token, server.user("1").getAsJsonObject("pushToken").get("token").getAsString());
    }

    @Test
    public void lowBalanceOpensPurchase() {
        push("{\"type\":\"lowBalance\",\"userId\":\"1\"}");
        // Low balance posts notification 10001, whose text is the message body.
        Notification notification = notification(10001);
        assertEquals("Top up soon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(PurchaseActivity_.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void userInfoUpdatesBalanceAccessAndServiceNotification() {
        // runServices starts BleService; building it from that started Intent gives an instance
        // whose foreground notification can be checked.
        App.runServices();
        BleService service = Robolectric.buildService(BleService.class, shadowOf(app).getNextStartedService()).create().get();
        push("{\"type\":\"userInfo\",\"userId\":\"1\",\"balance\":\"3.000\",\"hasCorporateAccess\":true}");
        assertEquals("3.000", Prefs.getInstance().getBalance());
        assertTrue(Prefs.getInstance().getHasCorporateAccess());
        assertEquals("Balance: 3.000", shadowOf(service).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A userInfo push updates state and the service notification without posting one of its
        // own.
        assertNull(notification(10002));
    }

    @Test
    public void signalThresholdSetsMinimumRssi() {
        push("{\"type\":\"signalThreshold\",\"userId\":\"1\",\"value\":-70}");
        assertEquals(-70, Prefs.getInstance().getBleOptions().getMinRssiLevel());
        // A signal threshold only changes the stored BLE options and posts no notification.
        assertNull(notification(10003));
    }

    @Test
    public void otherTypeOpensHomeAndOtherUsersPushIsDropped() {
        // User 2 is not the signed-in user 1, so the balance stays 12.500.
        push("{\"type\":\"userInfo\",\"userId\":\"2\",\"balance\":\"9.000\"}");
        assertEquals("12.500", Prefs.getInstance().getBalance());
        push("{\"type\":\"news\",\"userId\":\"1\"}");
        // Any other type posts notification 10000, which opens Home.
        assertEquals(HomeActivity_.class.getName(),
                shadowOf(notification(10000).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Hands a push to the app's messaging service, as the messaging library would. */
    private static void push(String payload) {
        Map<String, String> data = new HashMap<>();
        // Title and body are fixed; only the payload field varies between tests.
        data.put("title", "Token");
        data.put("body", "Top up soon");
        data.put("payload", payload);
        Robolectric.setupService(AppFcmService.class).onMessageReceived(new RemoteMessage(data));
        idle();
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }
}
