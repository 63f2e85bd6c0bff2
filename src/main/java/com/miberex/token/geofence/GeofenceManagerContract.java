package com.miberex.token.geofence;

/**
 * Contract for GeofenceManager.
 */
public interface GeofenceManagerContract extends LocationManagerClient {

  /**
   * Stops manager.
   */
  void stop();

  /**
   * Starts manager.
   */
  void start();

  /**
   * @return Whether manager is connected.
   */
  boolean isConnected();

  /**
   * Signals to manager that parkings have been added into range.
   */
  void increaseEnteredParkings(int count);

  /**
   * Signals to manager that parkings have left the range.
   */
  void decreaseEnteredParkings(int count);

  /**
   * @return Whether user is not in range of any parking.
   */
  boolean hasNoParkingsInRange();

}
