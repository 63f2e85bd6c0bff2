/*
 * Handles each activity recognition result on the IntentService worker thread. It logs every
 * probable activity with its confidence, then rebroadcasts only the most probable one inside the
 * app, where ActivityDetectionBroadcastReceiver reads it under ACTIVITY_EXTRA.
 */
package com.miberex.token.activity_recognition;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

public class ActivityRecognitionService extends IntentService {
    private static final String TAG = ActivityRecognitionService.class.getSimpleName();


    public ActivityRecognitionService() {
        super("ActivityRecognitionService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // An intent without a recognition result is ignored, so nothing is logged or broadcast.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            logDetectedActivities(result.getProbableActivities());
            broadcastMostProbable(result.getMostProbableActivity());

        }
    }

    private void logDetectedActivities(List<DetectedActivity> detectedActivities) {
        for (DetectedActivity activity : detectedActivities) {
            // Each type is turned into a readable label through Constants.getActivityString.
            String activityString = Constants.getActivityString(this, activity.getType());
            Log.d(TAG, activityString + ": " + activity.getConfidence());
        }
    }

    private void broadcastMostProbable(DetectedActivity activity) {
        Intent localIntent = new Intent(Constants.BROADCAST_ACTION);
        localIntent.putExtra(Constants.ACTIVITY_EXTRA, activity);
        // LocalBroadcastManager delivers only within this process, to receivers registered for
        // BROADCAST_ACTION.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
