package com.miberex.token.pushes.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.miberex.token.pushes.TokenManager;
import com.miberex.token.util.Prefs;

public class AppInstanceIdListenerService extends FirebaseInstanceIdService {

  private static final String TAG = AppInstanceIdListenerService.class.getSimpleName();

  /**
   * Called if InstanceID token is updated.
   */
  @Override
  public void onTokenRefresh() {
    // Get updated InstanceID token.
    // We save token to Prefs.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    // Saved even when null, so Prefs always mirrors the latest token; only a non-null one is sent.
    Prefs.getInstance().setFirebaseToken(refreshedToken);

    // And send to server.
    if (refreshedToken != null) {
      Log.d(TAG, "Refreshed token.");
      sendRegistrationToServer(refreshedToken);
    }
  }

  /**
   * Sends token to the server.
   *
   * @param token The new token.
   */
  private void sendRegistrationToServer(String token) {
    // Throws if TokenManager.initWith has not run yet.
    TokenManager.getInstance().sendTokenToServer(token);
  }

  /**
   * Updates token locally.
   */
  public static void updateToken() {
    // Only stores the token locally; nothing is sent to the server.
    String token = FirebaseInstanceId.getInstance().getToken();
    Prefs.getInstance().setFirebaseToken(token);
  }
}
