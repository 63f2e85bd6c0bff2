package com.miberex.token.parkings;

import android.location.Location;

import com.miberex.token.volley.model.Receiver;

import java.util.Collection;

/**
 * Contract for ParkingsManager.
 */
public interface ParkingsManagerContract {

  /**
   * Gets all receivers.
   *
   * @param forceRefresh Whether to fetch new receivers from server, even if those are downloaded.
   * @param listener The listener to be called when the data become available.
   * @param isMapNeeded Value indicating if map is going to be shown.
   */
  void getAllReceivers(boolean forceRefresh, boolean isMapNeeded, ReceiversListener listener);

  /**
   * Gets receivers near given location.
   * @param location The location to get receivers for.
   * @param radius Radius in which we search for parkings.
   * @param  count The size of parkings list to fetch.
   * @param listener The listener to be called when the data become available.
   * @param isMapNeeded Value indicating if map is going to be shown.
   */
  void getReceivers(Location location, int radius, int count,
      boolean isMapNeeded, ReceiversListener listener);

  /**
   * Clears cache for received data and releases the context.
   */
  void clear();

  /**
   * Listener to be called when parkings downloaded.
   */
  interface ReceiversListener {

    /**
     * Called when receivers have been downloaded.
     *
     * @param receivers Collection of received receivers.
     */
    void onReceiversDownloaded(Collection<Receiver> receivers);
  }
}
