package com.miberex.token.geofence;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

/**
 * Contract enforced by Location Manager
 */
public interface LocationManagerClient {
  /**
   * Whether geolocation enabled or not.
   *
   * @return true, if geolocation is enabled. False otherwise.
   */
  boolean isGeolocationEnabled();

  /**
   * Asks user to enable geolocation in Settings.
   *
   * @param context  Context to use for asking.
   * @param listener Listener to be called when we detect user has finished setting geolocation.
   */
  void askToEnableGeolocation(@NonNull Context context, @NonNull LocationEnableListener listener);

  /**
   * @return Last known location.
   */
  Location getCurrentLocation();

  /**
   * Adds listener to inform with location changes.
   *
   * @param listener Listener to add.
   */
  void addLocationListener(LocationManagerListener listener);

  /**
   * Removes location listener
   *
   * @param listener Listener to remove.
   */
  void removeLocationListener(LocationManagerListener listener);

  /**
   * Listener for location updates.
   */
  interface LocationManagerListener {
    /**
     * Called when location changes.
     *
     * @param location Location we're at right now.
     */
    void onLocationChanged(Location location);
  }
}
