/*
 * Moves a GoogleMap camera either to a point at a given zoom, 14 by default, or to fit bounds with
 * padding.
 */
package com.miberex.token.util;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapUtils {
    private static final float DEFAULT_MAP_ZOOM = 14.0f;

    public static void zoomTo(GoogleMap googleMap, Location location) {
        // Only latitude and longitude are used; the altitude and bearing of the Location are
        // dropped.
        zoomTo(googleMap, new LatLng(location.getLatitude(), location.getLongitude()));
    }

    public static void zoomTo(GoogleMap googleMap, LatLng latLng) {
        zoomTo(googleMap, latLng, DEFAULT_MAP_ZOOM);
    }

    public static void zoomTo(GoogleMap googleMap, LatLng latLng, float zoomValue) {
        try {
            // A one-millisecond duration makes the move nearly instant, and no completion callback
            // is passed.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomValue), 1, null);
        } catch (java.lang.IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    public static void zoomTo(GoogleMap googleMap, LatLngBounds bounds, int padding) {
        try {
            // The bounds update can throw IllegalStateException before the map has been laid out;
            // it is caught and printed.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        } catch (java.lang.IllegalStateException ise) {
            ise.printStackTrace();
        }
    }
}
