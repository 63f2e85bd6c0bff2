/*
 * Singleton that drives activity recognition through a GoogleApiClient connection. initWith must
 * run before getInstance. start builds or reconnects the client, and the onConnected callback then
 * requests updates every DETECTION_INTERVAL_IN_MILLISECONDS, delivered to
 * ActivityRecognitionService through one cached PendingIntent. stop removes those updates with the
 * same PendingIntent and then disconnects. A dropped connection is retried only for network
 * causes.
 */
package com.miberex.token.activity_recognition;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;

public class ActivityRecognitionManagerImpl
        implements ActivityRecognitionManager,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status> {

    private static final String TAG = ActivityRecognitionManagerImpl.class.getSimpleName();


    // region Singleton

    // Singleton instance.
    @SuppressLint("StaticFieldLeak")
    private static ActivityRecognitionManagerImpl instance;

    /**
     * Initialize this singleton with context.
     *
     * @param context any application context.
     */
    public static void initWith(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the static instance holds no activity.
            // Later calls, even with another context, keep the first instance.
            instance = new ActivityRecognitionManagerImpl(context.getApplicationContext());
            Log.d(TAG, "Initialized with context.");
        } else {
            Log.d(TAG, "Already initialized with context.");
        }
    }

    public static ActivityRecognitionManager getInstance() {
        // Throws rather than creating an instance lazily, because no context is available here.
        if (instance == null)
            throw new RuntimeException("No instance created. Forgot to call initWith()?");

        return instance;
    }

    // endregion Singleton


    private Context context;
    private GoogleApiClient googleApiClient;
    private PendingIntent recognitionPendingIntent;

    private ActivityRecognitionManagerImpl(Context context) {
        this.context = context;
    }

    // region ActivityRecognitionManager implementation

    @Override
    public void start() {
        // The first call builds the client and connects it, and later calls connect the existing
        // client again. Updates are requested in onConnected, not here.
        if (googleApiClient == null) {
            startGoogleApiClient();
        } else {
            googleApiClient.connect();
        }
    }

    @Override
    public void stop() {
        // Before start has ever run there is no client, and stop does nothing. Updates are removed
        // before the client disconnects.
        if (googleApiClient != null) {
            stopActivityRecognition();
            googleApiClient.disconnect();
        }
    }

    // endregion ActivityRecognitionManager implementation


    // region ConnectionCallbacks

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Connected to GoogleApiClient");
        // Each successful connection, including a reconnect, requests updates again.
        requestActivityRecognition();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed: " + connectionResult);

        // Only NETWORK_ERROR triggers a retry. Any other failure leaves the client disconnected
        // until start is called again.
        if (connectionResult.getErrorCode() == ConnectionResult.NETWORK_ERROR) {
            googleApiClient.reconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");

        // The same rule applies to suspensions: only a lost network connection is retried.
        if (cause == CAUSE_NETWORK_LOST) {
            googleApiClient.reconnect();
        }
    }

    // endregion ConnectionCallbacks


    // region ResultCallback

    /**
     * Runs when the result of calling API is available.
     */
    @Override
    public void onResult(@NonNull Status status) {
        Log.d(TAG, "Geofence operation result = " + status.toString());
        status.isSuccess();
    }

    // endregion ResultCallback

    // region Private methods

    /**
     * Sets up {@link GoogleApiClient} instance when it is needed.
     */
    private void startGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(ActivityRecognition.API)
                    .build();
        }
        googleApiClient.connect();
    }

    /**
     * Starts activity detection.
     */
    private void requestActivityRecognition() {
        PendingIntent intent = getRecognitionPendingIntent();
        // Each detection starts ActivityRecognitionService with the recognition result in its
        // intent.
        ActivityRecognition.getClient(context).requestActivityUpdates(Constants.DETECTION_INTERVAL_IN_MILLISECONDS, intent);
    }

    /**
     * Removes activity recognition detection.
     */
    private void stopActivityRecognition() {
        PendingIntent intent = getRecognitionPendingIntent();
        ActivityRecognition.getClient(context).removeActivityUpdates(intent);
    }

    /**
     * Gets a PendingIntent to be sent for each activity detection.
     */
    private PendingIntent getRecognitionPendingIntent() {
        // The cache keeps one PendingIntent, so removeActivityUpdates in stop targets the same one
        // that requestActivityUpdates registered.
        if (recognitionPendingIntent != null)
            return recognitionPendingIntent;

        Intent intent = new Intent(context, ActivityRecognitionService.class);
        // Uses request code 0 with FLAG_UPDATE_CURRENT, so an existing matching PendingIntent is
        // reused and its extras are updated.
        recognitionPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return recognitionPendingIntent;
    }


    // endregion Private methods
}
