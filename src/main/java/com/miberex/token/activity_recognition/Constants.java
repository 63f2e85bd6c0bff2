/*
 * Shared keys and settings for activity recognition, plus a lookup from a detected activity type
 * to a display string.
 */
package com.miberex.token.activity_recognition;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.location.DetectedActivity;
import com.miberex.token.R;

public class Constants {
    /**
     * Prefix for the extra and action names below, so the service and the receiver build identical
     * keys.
     */
    public static final String PACKAGE_NAME = "com.google.android.gms.location.activityrecognition";

    /**
     * Requests an update every 1000 ms, which is one second.
     */
    public static final long DETECTION_INTERVAL_IN_MILLISECONDS = 1000;
    protected static final int MONITORED_ACTIVITIES[] = {
            DetectedActivity.STILL,
            DetectedActivity.ON_FOOT,
            DetectedActivity.WALKING,
            DetectedActivity.RUNNING,
            DetectedActivity.ON_BICYCLE,
            DetectedActivity.IN_VEHICLE,
            DetectedActivity.TILTING,
            DetectedActivity.UNKNOWN
    };

    /**
     * Key under which the service stores the most probable DetectedActivity and the receiver reads
     * it back.
     */
    public static final String ACTIVITY_EXTRA = PACKAGE_NAME + ".ACTIVITY_EXTRA";

    public static final String BROADCAST_ACTION = PACKAGE_NAME + ".BROADCAST_ACTION";


    /**
     * Returns a human readable String corresponding to a detected activity type.
     */
    public static String getActivityString(Context context, int detectedActivityType) {
        Resources resources = context.getResources();
        // Each of the eight types in MONITORED_ACTIVITIES maps to its own string resource. Any
        // other type, for example 99, goes to unidentifiable_activity with 99 as its format
        // argument.
        switch (detectedActivityType) {
            case DetectedActivity.ON_BICYCLE:
                return resources.getString(R.string.on_bicycle);
            case DetectedActivity.ON_FOOT:
                return resources.getString(R.string.on_foot);
            case DetectedActivity.RUNNING:
                return resources.getString(R.string.running);
            case DetectedActivity.IN_VEHICLE:
                return resources.getString(R.string.in_vehicle);
            case DetectedActivity.STILL:
                return resources.getString(R.string.still);
            case DetectedActivity.TILTING:
                return resources.getString(R.string.tilting);
            case DetectedActivity.WALKING:
                return resources.getString(R.string.walking);
            case DetectedActivity.UNKNOWN:
                return resources.getString(R.string.unknown);
            default:
                return resources.getString(R.string.unidentifiable_activity, detectedActivityType);
        }
    }

}
