// Stand-in for Google Play services activity recognition (can't run here).
package com.google.android.gms.location;

import android.content.Context;

public final class ActivityRecognition {
    public static final Object API = new Object();

    private ActivityRecognition() {
    }

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
