/*
 * Checks the parkings map screen opened from Home. After sign-in and a granted location
 * permission, the map must show one marker per receiver with the camera framing them all, and a
 * refresh must redraw them. A marker's info window then opens navigation to that marker. The map
 * arrives through getMapAsync, so the callback stores it in a one-element array that the wait
 * condition and later steps read.
 */
package com.miberex.token.map;

import android.Manifest;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.miberex.token.AppTestBase;
import com.miberex.token.R;
import com.miberex.token.activities.HomeActivity_;
import com.miberex.token.activities.ParkingsActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: Home -> parkings map: GET /receivers -> a marker per receiver; refresh; info window -> navigation. */
public class ParkingsMapTest extends AppTestBase {

    @Test
    public void markerPerReceiverRefreshAndNavigation() {
        signIn();
        // The permission is granted before Home opens the map, so the screen runs with location
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        home.findViewById(R.id.parkings).performClick();
        ParkingsActivity_ screen = launch(nextStarted());
        // A lambda can only capture effectively final locals, so the array holds the map that the
        // callback sets later.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Four markers, one per receiver the server returns, with "City Mall Gate" placed first.
        waitFor("a marker per receiver", () -> map[0] != null && map[0].getMarkers().size() == 4);
        Marker mall = map[0].getMarkers().get(0);
        assertEquals("City Mall Gate", mall.getTitle());
        // The camera zooms to the bounds of all markers.
        LatLngBounds bounds = map[0].getCameraBounds();
        for (Marker marker : map[0].getMarkers()) {
            LatLng at = marker.getPosition();
            assertTrue(at + " in view", bounds.southwest.latitude <= at.latitude && at.latitude <= bounds.northeast.latitude
                    && bounds.southwest.longitude <= at.longitude && at.longitude <= bounds.northeast.longitude);
        }

        // Clearing first means the four markers after refresh can only come from a new load.
        map[0].clear();
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        waitFor("the markers again", () -> map[0].getMarkers().size() == 4);

        // A locale that writes decimals with a comma leaves the query as it is.
        Locale.setDefault(Locale.GERMANY);
        map[0].clickInfoWindow(mall);
        Intent navigation = nextStarted();
        assertEquals("google.navigation:q=29.375900,47.977400", navigation.getDataString());
        // The Intent names the maps app's package, so navigation does not open a chooser.
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
    }
}
