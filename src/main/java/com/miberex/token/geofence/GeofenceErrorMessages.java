/*
 * Turns a geofencing status code into localized text from string resources, with a fallback text
 * that includes the unknown code.
 */
package com.miberex.token.geofence;

import android.content.Context;

import com.miberex.token.R;

/**
 * Readable text for the error code of a geofencing event.
 */
public class GeofenceErrorMessages {

    // The status codes of the location services' geofencing API.
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;
    private static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    private static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    public static String getErrorString(Context context, int errorCode) {
        switch (errorCode) {
            case GEOFENCE_NOT_AVAILABLE:
                return context.getString(R.string.geofence_not_available);
            case GEOFENCE_TOO_MANY_GEOFENCES:
                return context.getString(R.string.geofence_too_many_geofences);
            case GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return context.getString(R.string.geofence_too_many_pending_intents);
            default:
                // Any other code lands here; the number is passed as a format argument, so the
                // text can show it.
                return context.getString(R.string.geofence_unknown_error, errorCode);
        }
    }
}
