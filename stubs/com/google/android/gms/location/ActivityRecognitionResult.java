// Stand-in for Google Play services activity recognition (can't run here): the detected
// activities, most probable first, carried in an intent (extra EXTRA_RESULT).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the activity list; the Play services result also carries detection times.
 */
public class ActivityRecognitionResult {
    public static final String EXTRA_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final List<DetectedActivity> probableActivities;

    private ActivityRecognitionResult(List<DetectedActivity> probableActivities) {
        this.probableActivities = probableActivities;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_RESULT);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        ArrayList<DetectedActivity> activities = intent.getParcelableArrayListExtra(EXTRA_RESULT);
        return new ActivityRecognitionResult(activities);
    }

    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }

    public DetectedActivity getMostProbableActivity() {
        return probableActivities.get(0);
    }
}
