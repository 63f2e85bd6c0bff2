package com.miberex.token.geofence;

/**
 * Listener called when we detect user has finished requesting permission to enable geolocation.
 */
public interface LocationEnableListener {
  /**
   * Called with result of asking user to enable geolocation.
   *
   * @param userAllowed Whether user has agreed.
   */
  void onLocationEnableAsked(boolean userAllowed);
}
