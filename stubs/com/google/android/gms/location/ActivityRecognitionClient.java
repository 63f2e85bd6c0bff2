// Stand-in for Google Play services activity recognition (can't run here): nothing here detects
// activities, so no update is ever sent.
package com.google.android.gms.location;

import android.app.PendingIntent;

public class ActivityRecognitionClient {

    ActivityRecognitionClient() {
    }

    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
    }

    public void removeActivityUpdates(PendingIntent callbackIntent) {
    }
}
