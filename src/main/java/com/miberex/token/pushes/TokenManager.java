/*
 * Holds one process-wide instance that registers a push token with the server. initWith must run
 * before getInstance, otherwise getInstance throws. It keeps the application context, so the
 * instance is not tied to an activity. sendTokenToServer posts only a non-null token, and only
 * while Prefs reports a logged-in user, enqueuing a TokenRegisterRequest that carries the locale.
 * Success and failure are both just logged.
 */
package com.miberex.token.pushes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.miberex.token.App;
import com.miberex.token.util.Prefs;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.LocaleParameterUtil;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.request.TokenRegisterRequest;
import com.miberex.token.volley.response.EmptyResponse;

/**
 * Token management, for sharing registered tokens with the server.
 */
public class TokenManager implements TokenManagerContract {

  private static final String TAG = TokenManager.class.getSimpleName();

  /**
   * Only the application context is stored here, which is what the lint suppression on this static
   * field relies on.
   */
  @SuppressLint("StaticFieldLeak") private static TokenManager instance;

  private Context context;


  /**
   * Creates instance.
   *
   * @param context Context to use. Will keep application context.
   */
  public static void initWith(Context context) {

    // Later calls are ignored and keep the first context, so a second initWith with another
    // context changes nothing.
    if (instance == null) {

      instance = new TokenManager(context.getApplicationContext());
      Log.d(TAG, "Initialized with context.");
    } else {

      Log.d(TAG, "Already initialized with context.");
    }
  }

  /**
   * @return The instance of the TokenManager.
   */
  public static TokenManagerContract getInstance() {

    if (instance == null) {

      // Fails fast with an unchecked exception instead of returning null, so callers never need a
      // null check.
      throw new RuntimeException("No instance created. Forgot to call initWith()?");
    } else {

      return instance;
    }
  }

  /**
   * @param context Context to use.
   */
  private TokenManager(Context context) {

    this.context = context;
  }

  @Override
  public void sendTokenToServer(final String token) {

    if (token != null) {

      // A token arriving before login is not queued or retried here; it is only logged and
      // dropped.
      if (Prefs.getInstance().isLogged()) {

        TokenRegisterRequest request = new TokenRegisterRequest(
            token,
            LocaleParameterUtil.getLocaleParameter(context));

        App.getQueue().add(new RestRequest<>(API.POST_PUSH_TOKEN, request,
            new Response.Listener<EmptyResponse>() {
              @Override
              public void onResponse(EmptyResponse response) {

                Log.d(TAG, "Successfully registered user token.");
              }
            },
            new CommonErrorListener(context) {
              // Overriding this replaces CommonErrorListener's own error handling, so a failed
              // registration is only logged and never retried.
              @Override
              public void onErrorResponse(VolleyError error) {

                // Just log it.
                Log.e(TAG, "Error registering FCM token: " + error);
              }
            },
            EmptyResponse.class));

      } else {

        Log.e(TAG, "Trying to FCM register token while not logged in.");
      }
    } else {

      Log.e(TAG, "Trying to register null FCM token.");
    }
  }
}
