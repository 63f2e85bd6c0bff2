/*
 * Receives the in-app broadcast carrying the most probable detected activity, logs it and hands it
 * to an optional listener.
 */
package com.miberex.token.activity_recognition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.location.DetectedActivity;

public class ActivityDetectionBroadcastReceiver extends BroadcastReceiver {
    protected static final String TAG = ActivityDetectionBroadcastReceiver.class.getSimpleName();

    /**
     * Callback for the receiver's owner. It is called only with a non-null activity.
     */
    public interface Listener {
        void onActivityDetected(@NonNull DetectedActivity activity);
    }


    private Listener listener;


    public ActivityDetectionBroadcastReceiver(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra key matches the one ActivityRecognitionService writes. An intent without it is
        // ignored, and with a null listener the activity is only logged.
        DetectedActivity detectedActivity = intent.getParcelableExtra(Constants.ACTIVITY_EXTRA);
        if (detectedActivity != null) {
            Log.d(TAG, "Activity detected: " + detectedActivity);
            if (listener != null)
                listener.onActivityDetected(detectedActivity);
        }
    }
}
