/*
 * Fetches parking receivers from the server through the app's Volley queue and caches the result
 * of the fetch-all query. Both public fetch methods end in the private getReceivers. It builds the
 * query map, shows a progress dialog when the context is a BaseActivity, and enqueues a
 * RestRequest. Results reach the ReceiversListener asynchronously. A cache hit in getAllReceivers
 * instead calls the listener at once, on the caller's thread. clear() releases the context and
 * empties the cache.
 */
package com.miberex.token.parkings;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;

import com.android.volley.Response;
import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.activities.BaseActivity;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.LocaleParameterUtil;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.model.Receiver;
import com.miberex.token.volley.response.ReceiversResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * API for getting parkings.
 */
public class ParkingsManager implements ParkingsManagerContract {

  /**
   * When fetching all parkings, how many we set as max number in a single request.
   */
  public static final int MAX_PARKINGS_IN_ONE_REQUEST = 99;

  /**
   * Keep all fetched receivers, to avoid unnecessary requests for them upon user's demand.
   */
  private Collection<Receiver> allReceivers;

  /**
   * Held until clear() sets it to null. Its runtime type also decides whether a progress dialog is
   * shown and which CommonErrorListener constructor is used.
   */
  private Context context;

  /**
   * @param context Context to use for making requests.
   */
  public ParkingsManager(Context context) {
    this.context = context;
  }

  @Override
  public void getAllReceivers(
      boolean forceRefresh,
      boolean isMapNeeded,
      final ReceiversListener listener) {

    // The cache is refetched only when nothing has been stored yet or the caller forces it. An
    // emptied cache is not null, so after clear() a non-forced call serves an empty collection.
    if (allReceivers == null || forceRefresh) {
      /* all parkings requested with a starting point in 0,0 where there are presumably (hopefully)
      none.*/
      getReceivers(
          context,
          new Location("dummy"),
          0,
          MAX_PARKINGS_IN_ONE_REQUEST,
          isMapNeeded,
          receivers -> {
            // The listener gets the same collection object that is cached, so anything it does to
            // that collection also changes what later callers receive.
            allReceivers = receivers;
            listener.onReceiversDownloaded(allReceivers);
          }
      );
    } else {
      // Serve cached data.
      listener.onReceiversDownloaded(allReceivers);
    }
  }

  @Override
  public void getReceivers(
      Location location,
      int radius,
      int count,
      boolean isMapNeeded,
      ReceiversListener listener) {

    // Supplies the stored context, so a BaseActivity passed to the constructor gets the progress
    // dialog.
    getReceivers(context, location, radius, count, isMapNeeded, listener);
  }

  @Override
  public void clear() {
    // The cached collection is emptied in place rather than dropped.
    context = null;
    if (allReceivers != null) {
      allReceivers.clear();
    }
  }

  /**
   * Gets parkings from server in close radius from selected location
   */
  private void getReceivers(Context context,
      Location location,
      int radius,
      int count,
      boolean isMapNeeded,
      final ParkingsManagerContract.ReceiversListener listener) {

    // Show progress dialog while fetching.
    final ProgressDialog dialog;
    // For any other context the dialog stays null, which is why onResponse checks it before
    // dismissing.
    if (context instanceof BaseActivity) {
      dialog = ((BaseActivity) context).showProgressDialog(R.string.progress_fetching_parkings);
    } else {
      dialog = null;
    }

    HashMap<String, String> map = new HashMap<>();
    map.put(API.PARAM_LAT, String.valueOf(location.getLatitude()));
    map.put(API.PARAM_LNG, String.valueOf(location.getLongitude()));
    map.put(API.PARAM_RADIUS, String.valueOf(radius));
    map.put(API.PARAM_LOCALE, LocaleParameterUtil.getLocaleParameter(context));
    // The flag travels as a digit, so true becomes "1" and false becomes "0".
    map.put(API.PARAM_MAP, String.valueOf(isMapNeeded ? 1 : 0));
    CommonErrorListener errorListener;
    if (context instanceof BaseActivity) {
      errorListener = new CommonErrorListener((BaseActivity) context);
    } else {
      errorListener = new CommonErrorListener(context);
    }
    // The same dialog, possibly null, is handed to the error listener, because onResponse only
    // runs on success.
    errorListener.with(dialog);

    RestRequest<ReceiversResponse> request =
        new RestRequest<>(API.GET_PARKINGS.withQuery(map).withPager(0, count),
            new Response.Listener<ReceiversResponse>() {
              @Override
              public void onResponse(ReceiversResponse response) {
                if (dialog != null) {
                  dialog.dismiss();
                }

                // A response without receivers is turned into an empty list, so listeners never
                // receive null.
                listener.onReceiversDownloaded(
                    response.getReceivers() == null
                        ? new ArrayList<Receiver>(0)
                        : response.getReceivers());
              }
            },
            errorListener,
            ReceiversResponse.class);

    // Only enqueues the request. The listener fires later, once the response is parsed.
    App.getQueue().add(request);
  }
}
