/*
 * Map screen that shows parking receivers as markers. Once the map is ready, initMap runs behind
 * an ACCESS_FINE_LOCATION check: it enables the my-location layer, starts the app services and
 * loads receivers through ParkingsManager, and the refresh menu item reloads them the same way.
 * Loaded receivers that have a location become titled markers, and the camera zooms to fit them
 * all. Tapping a marker's info window opens turn-by-turn navigation to that marker in Google Maps.
 */
package com.miberex.token.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.fragments.dialog.OptionsDialog;
import com.miberex.token.geofence.GeofenceLocationManager;
import com.miberex.token.parkings.ParkingsManager;
import com.miberex.token.parkings.ParkingsManagerContract;
import com.miberex.token.util.MapUtils;
import com.miberex.token.util.SnackbarCreator;
import com.miberex.token.util.ToolbarUtils;
import com.miberex.token.volley.model.Receiver;

import java.util.Collection;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Acts as the map's info-window listener, which initMap sets.
 */
@EActivity(R.layout.activity_parkings)
@OptionsMenu(R.menu.refresh_menu)
@RuntimePermissions
public class ParkingsActivity extends BaseActivity implements GoogleMap.OnInfoWindowClickListener {

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @FragmentById(R.id.map)
    protected MapFragment mapFragment;

    /**
     * Created in afterViewInit and cleared in onDestroy; refreshParkings uses it, so it must be
     * set before initMap or a refresh runs.
     */
    private ParkingsManagerContract parkingsManager;

    @AfterViews
    protected void afterViewInit() {
        ToolbarUtils.setDisplayHomeAsUpEnabled(this, toolbar, R.drawable.ic_back_button);
        // Permission is checked only once the map exists, because initMap needs the GoogleMap to
        // turn on its location layer.
        mapFragment.getMapAsync(googleMap -> {
            ParkingsActivityPermissionsDispatcher.initMapWithPermissionCheck(ParkingsActivity.this, googleMap);
        });
        parkingsManager = new ParkingsManager(this);
    }

    @OptionsItem(R.id.action_refresh)
    protected void actionRefreshClicked() {
        refreshParkings();
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    void initMap(final GoogleMap googleMap) {
        googleMap.setOnInfoWindowClickListener(this);
        // The my-location layer needs location permission, which is why this method runs only
        // after the check grants it.
        googleMap.setMyLocationEnabled(true);
        // Returning true consumes the click, so the map's own centering is skipped and the camera
        // moves to the location from the app's location client instead; a null location leaves the
        // camera where it is.
        googleMap.setOnMyLocationButtonClickListener(() -> {
            centerMapOnMyLocation(googleMap,
                    GeofenceLocationManager.Companion.getLocationClientInstance().getCurrentLocation());
            return true;
        });
        App.runServices();

        // The first load happens here, after permission is granted; until then the map shows no
        // markers.
        refreshParkings();
    }

    @Override
    protected void onDestroy() {
        parkingsManager.clear();
        super.onDestroy();
    }

    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    void showRationaleForLocation(final PermissionRequest request) {
        // OK moves on to the system prompt; cancel leaves the map without its location layer and
        // without markers, since initMap does not run.
        new OptionsDialog().message(getString(R.string.permission_location_desc))
                .okListener(view -> request.proceed())
                .cancelListener(view -> request.cancel())
                .show(getFragmentManager());
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    void showNeverAskAgainLocation() {
        SnackbarCreator.showSnackbarWithSettings(this, R.string.permission_location_ask_enable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OptionsItem(android.R.id.home)
    protected void backButtonClicked() {
        onBackPressed();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Each %f prints the coordinate with six decimal places and a point, whatever the locale.
        Uri navUri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f", marker.getPosition().latitude, marker.getPosition().longitude));
        Intent navIntent = new Intent(android.content.Intent.ACTION_VIEW, navUri);
        // Limited to the Google Maps app package, so the navigation URI is not offered to other
        // apps.
        navIntent.setPackage("com.google.android.apps.maps");
        startActivity(navIntent);
    }

    private void centerMapOnMyLocation(GoogleMap googleMap, Location currentLocation) {
        if (currentLocation != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 13));
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition
                    .Builder()
                    .target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                    .zoom(14)
                    .build()));
        }
    }

    private void refreshParkings() {
        // The loaded receivers are passed to initMapMarkers as the callback result.
        parkingsManager.getAllReceivers(true, true, this::initMapMarkers);
    }

    /**
     * An empty result returns early and keeps the markers already on the map, because
     * updateMarkers, which clears them, is never reached.
     */
    private void initMapMarkers(Collection<Receiver> parkingData) {
        // Gets the map again because this runs from the manager's callback, which has no GoogleMap
        // of its own.
        mapFragment.getMapAsync(googleMap -> {
            if (parkingData.size() == 0) {
                return;
            }
            updateMarkers(googleMap, parkingData);
        });
    }

    private void updateMarkers(GoogleMap googleMap, Collection<Receiver> parkingData) {
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        // Clears the old markers first, so a refresh replaces them instead of adding duplicates.
        googleMap.clear();

        boolean hasMarkers = false;
        for (Receiver parking : parkingData) {
            com.miberex.token.volley.model.Location parkingLocation = parking.getLocation();
            // Receivers without a location are skipped: three receivers with one missing a
            // location give two markers and bounds around those two.
            if (parkingLocation != null) {
                LatLng latLng = new LatLng(parkingLocation.getLat(), parkingLocation.getLng());
                googleMap.addMarker(new MarkerOptions().position(latLng)
                        .title(parking.getName()));
                boundBuilder.include(latLng);
                hasMarkers = true;
            }
        }

        // Bounds can only be built from at least one point
        if (!hasMarkers) {
            return;
        }

        // getDimension returns pixels as a float, which is truncated here to the int padding kept
        // around the bounds, so the outermost markers are not drawn on the map's edge.
        int margin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        MapUtils.zoomTo(googleMap, boundBuilder.build(), margin);
    }

}
