/*
 * Runs the location-permission check for OpenGateActivity's runService. If ACCESS_FINE_LOCATION is
 * already held, runService runs at once; if a rationale is due, the activity shows it with a
 * request object that can prompt again; otherwise the system prompt is shown. The prompt's answer
 * comes back through onRequestPermissionsResult, matched by REQUEST_RUNSERVICE, and either runs
 * the service or reports a permanent denial.
 */
package com.miberex.token.activities;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class OpenGateActivityPermissionsDispatcher {
    /**
     * Request code shared by both prompt paths; results that carry any other code are ignored
     * below.
     */
    private static final int REQUEST_RUNSERVICE = 2;

    private static final String[] PERMISSION_RUNSERVICE = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    private OpenGateActivityPermissionsDispatcher() {}

    static void runServiceWithPermissionCheck(OpenGateActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_RUNSERVICE)) {
            target.runService();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_RUNSERVICE)) {
            target.showRationaleForLocation(new OpenGateActivityRunServicePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_RUNSERVICE, REQUEST_RUNSERVICE);
        }
    }

    static void onRequestPermissionsResult(OpenGateActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RUNSERVICE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.runService();
                } else {
                    // After a denial, having no rationale due means the user chose not to be asked
                    // again, so the never-ask-again handler runs; a plain denial does nothing.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_RUNSERVICE)) {
                        target.showNeverAskAgainLocation();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class OpenGateActivityRunServicePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale dialog does not keep a destroyed activity alive;
         * proceed does nothing once the activity is gone.
         */
        private final WeakReference<OpenGateActivity> weakTarget;

        private OpenGateActivityRunServicePermissionRequest(OpenGateActivity target) {this.weakTarget = new WeakReference<OpenGateActivity>(target);}

        @Override
        public void proceed() {
            OpenGateActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_RUNSERVICE, REQUEST_RUNSERVICE);
        }

        @Override
        public void cancel() {}
    }
}
