/*
 * Routes the write-external-storage permission for AdvancedBleActivity. If the permission is
 * already held, checkStoragePermissionWithPermissionCheck runs the activity's action at once;
 * otherwise it either shows the activity's rationale with a request object or asks the system
 * directly. The system's answer reaches onRequestPermissionsResult, which the activity must
 * forward; it either reruns the action or reports a denial. The rationale's request object holds
 * the activity only weakly, so proceed or cancel does nothing once the activity is gone.
 */
package com.miberex.token.activities;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AdvancedBleActivityPermissionsDispatcher {

    /**
     * Request code sent with each system request and matched in onRequestPermissionsResult;
     * results for any other code are ignored.
     */
    private static final int REQUEST_CHECKSTORAGEPERMISSION = 0;

    private static final String[] PERMISSION_CHECKSTORAGEPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private AdvancedBleActivityPermissionsDispatcher() {
    }

    static void checkStoragePermissionWithPermissionCheck(AdvancedBleActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKSTORAGEPERMISSION)) {
            target.checkStoragePermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKSTORAGEPERMISSION)) {
                // The user's choice in the rationale arrives as proceed, which asks the system, or
                // cancel, which reports a denial.
                target.showRationaleForWriteExternal(new AdvancedBleActivityCheckStoragePermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(AdvancedBleActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHECKSTORAGEPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkStoragePermission();
                } else {
                    // After a refusal, a false rationale flag means the user chose not to be asked
                    // again; a true flag means a plain denial that may be retried.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKSTORAGEPERMISSION)) {
                        target.showNeverAskAgainWriteExternal();
                    } else {
                        target.onStorageDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class AdvancedBleActivityCheckStoragePermissionPermissionRequest implements PermissionRequest {

        /**
         * A weak reference lets the activity be collected while a rationale dialog still holds
         * this request.
         */
        private final WeakReference<AdvancedBleActivity> weakTarget;

        private AdvancedBleActivityCheckStoragePermissionPermissionRequest(AdvancedBleActivity target) {
            this.weakTarget = new WeakReference<AdvancedBleActivity>(target);
        }

        @Override
        public void proceed() {
            AdvancedBleActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CHECKSTORAGEPERMISSION, REQUEST_CHECKSTORAGEPERMISSION);
        }

        @Override
        public void cancel() {
            AdvancedBleActivity target = weakTarget.get();
            if (target == null) return;
            target.onStorageDenied();
        }
    }
}
