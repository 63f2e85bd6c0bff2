/*
 * Routes ParkingsActivity's map setup through a fine-location permission check built on the
 * PermissionsDispatcher library. initMapWithPermissionCheck takes one of three paths: it runs
 * initMap at once, shows the activity's rationale, or asks the system. The activity then feeds its
 * permission result to onRequestPermissionsResult. That method either grants the stored pending
 * request or shows the never-ask-again message. The pending request is kept in a static field
 * between these two calls.
 */
package com.miberex.token.activities;

import android.support.v4.app.ActivityCompat;

import com.google.android.gms.maps.GoogleMap;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ParkingsActivityPermissionsDispatcher {
    private static final int REQUEST_INITMAP = 3;

    private static final String[] PERMISSION_INITMAP = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

    /**
     * Set only when the permission is missing, and cleared after every REQUEST_INITMAP result,
     * granted or not. Because it is static, only one pending request is held at a time, whichever
     * activity instance made it.
     */
    private static GrantableRequest PENDING_INITMAP;

    private ParkingsActivityPermissionsDispatcher() {
    }

    static void initMapWithPermissionCheck(ParkingsActivity target, GoogleMap googleMap) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITMAP)) {
            target.initMap(googleMap);
        } else {
            PENDING_INITMAP = new ParkingsActivityInitMapPermissionRequest(target, googleMap);
            // On the rationale path the activity receives the pending request and is expected to
            // call proceed() on it, which asks the system.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITMAP)) {
                target.showRationaleForLocation(PENDING_INITMAP);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_INITMAP, REQUEST_INITMAP);
            }
        }
    }

    static void onRequestPermissionsResult(ParkingsActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITMAP:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_INITMAP != null) {
                        PENDING_INITMAP.grant();
                    }
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITMAP)) {
                    target.showNeverAskAgainLocation();
                }
                PENDING_INITMAP=null;
                break;
            default:
                break;
        }
    }

    private static final class ParkingsActivityInitMapPermissionRequest implements GrantableRequest {
        private final GoogleMap googleMap;
        /**
         * Held weakly so that a request left in the static field does not keep a destroyed
         * activity alive; grant and proceed then return without doing anything.
         */
        private final WeakReference<ParkingsActivity> weakTarget;

        private ParkingsActivityInitMapPermissionRequest(ParkingsActivity target, GoogleMap googleMap) {
            this.weakTarget = new WeakReference<>(target);
            this.googleMap = googleMap;
        }

        @Override
        public void proceed() {
            ParkingsActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_INITMAP, REQUEST_INITMAP);
        }

        @Override
        public void grant() {
            ParkingsActivity target = weakTarget.get();
            if (target == null) return;
            target.initMap(googleMap);
        }

        @Override
        public void cancel() {
        }
    }
}
